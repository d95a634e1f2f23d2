// Part of the stand-in for the app's API server: payout bank accounts, their documents, and payouts of the AEPS balance to a bank or the main wallet.
package com.pelranix.esaypayall.backend

import com.pelranix.esaypayall.backend.Backend.fail
import com.pelranix.esaypayall.backend.Backend.money
import com.pelranix.esaypayall.backend.Backend.ok
import com.pelranix.esaypayall.backend.Backend.state
import java.util.Base64
import javax.imageio.ImageIO

object Payout : Area {
    override val routes = mapOf<String, Handler>(
        "/aeps/getPayoutBankList" to { _, _ -> ok(state.banks.map { mapOf("bank_id" to it["bank_id"], "bank_name" to it["bank_name"]) }) },
        "/aeps/getPayoutAccountList" to { p, _ ->
            val acc = state.account(p["cus_id"])
            if (acc == null) fail("Invalid customer")
            else ok(mapOf("result_data" to accounts().filter { it["cus_id"] == acc.cus_id && it["merchantcode"] == p["merchantCode"] }))
        },
        "/aeps/addPayoutAccount" to { p, _ -> addAccount(p) },
        "/aeps/uploadPayoutBankDocs" to { p, _ ->
            val bene = accounts().firstOrNull { it["beneid"] == p["bene_id"] && it["cus_id"] == p["cus_id"] }
            when {
                bene == null -> fail("Payout account not found")
                !isImage(p["passbook"]) || !isImage(p["panimage"]) -> fail("Please upload clear images of the passbook and the PAN card")
                else -> {
                    state.records("payout_docs").add(linkedMapOf("beneid" to bene["beneid"]!!, "passbook" to p["passbook"], "panimage" to p["panimage"]))
                    bene["verified"] = "1"
                    bene["status"] = "Verified"
                    ok(null, "Documents uploaded, your account is verified")
                }
            }
        },
        "/aeps/getPayoutDetails" to { p, _ ->
            state.account(p["cus_id"])?.let { ok(listOf(mapOf("cus_id" to it.cus_id, "aeps_balance" to money(it.aeps_balance)))) }
                ?: fail("Invalid customer")
        },
        "/aeps/getCharge" to { p, _ ->
            val acc = state.account(p["cus_id"])
            val amount = p["amount"].toDoubleOrNull() ?: 0.0
            when {
                acc == null -> fail("Invalid customer")
                amount <= 0 -> fail("Invalid amount")
                amount + charge() > acc.aeps_balance + 1e-9 -> fail("Insufficient AEPS balance")
                else -> ok(money(charge()))
            }
        },
        "/aeps/submitPayoutPaysprint" to { p, _ -> toBank(p) },
        "/aeps/submitPayout" to { p, _ ->
            val acc = state.account(p["cus_id"])
            val amount = p["amount"].toDoubleOrNull() ?: 0.0
            when {
                acc == null -> fail("Invalid customer")
                p["type"] != "payoutToWallet" || amount <= 0 -> fail("Invalid amount")
                amount > acc.aeps_balance + 1e-9 -> fail("Insufficient AEPS balance")
                else -> {
                    acc.aeps_balance = Math.round((acc.aeps_balance - amount) * 100) / 100.0
                    Backend.debitWallet(acc, -amount, "AEPS Payout", "Success", mapOf("type" to "payoutToWallet"))
                    record(acc, amount, "payoutToWallet", "SUCCESS", mapOf())
                    ok(null, "₹${money(amount)} moved to your main wallet")
                }
            }
        },
        "/aeps/payoutHistory" to { p, _ ->
            val list = state.records("payouts").filter { it["cus_id"] == p["cus_id"] }.reversed()
            if (list.isEmpty()) fail("No payouts yet") else ok(list)
        },
    )

    private fun accounts() = state.records("payout_accounts")

    private fun charge() = state.settings["payout_charge"]?.toDoubleOrNull() ?: 0.0

    private fun isImage(base64: String) =
        runCatching { ImageIO.read(Base64.getMimeDecoder().decode(base64).inputStream()) != null }.getOrDefault(false)

    private fun nested(status: String, message: String, vararg extra: Pair<String, String>) =
        ok(linkedMapOf("status" to status, "message" to message, *extra))

    private fun addAccount(p: Params): String {
        val acc = state.account(p["cus_id"]) ?: return fail("Invalid customer")
        val bank = state.banks.firstOrNull { it["bank_id"] == p["bankId"] }
        val ifsc = p["ifscCode"].uppercase()
        return when {
            p["merchantCode"] != "FP" + acc.cus_mobile -> nested("FAILED", "Invalid merchant code")
            bank == null -> nested("FAILED", "Please select a valid bank")
            !Regex("\\d{9,18}").matches(p["bankAccountNumber"]) -> nested("FAILED", "Invalid account number")
            !Regex("[A-Z]{4}0[A-Z0-9]{6}").matches(ifsc) -> nested("FAILED", "Invalid IFSC code")
            accounts().any { it["cus_id"] == acc.cus_id && it["account"] == p["bankAccountNumber"] } ->
                nested("FAILED", "This account is already added")
            else -> {
                val id = state.newId()
                accounts().add(linkedMapOf("beneid" to id, "cus_id" to acc.cus_id, "merchantcode" to p["merchantCode"],
                    "bankname" to bank["bank_name"]!!, "account" to p["bankAccountNumber"], "ifsc" to ifsc, "name" to p["bankUserName"],
                    "account_type" to "SAVINGS", "verified" to "0", "status" to "Pending"))
                nested("SUCCESS", "Account added successfully. Please upload Supportive documents to verify it", "bene_id" to id)
            }
        }
    }

    private fun toBank(p: Params): String {
        val acc = state.account(p["cus_id"]) ?: return fail("Invalid customer")
        val bene = accounts().firstOrNull { it["beneid"] == p["bene_id"] && it["cus_id"] == acc.cus_id }
        val amount = p["amount"].toDoubleOrNull() ?: 0.0
        return when {
            bene == null || bene["verified"] != "1" -> nested("FAILED", "This account is not verified")
            p["type"] !in listOf("NEFT", "IMPS") -> nested("FAILED", "Invalid transfer mode")
            amount <= 0 -> nested("FAILED", "Invalid amount")
            amount + charge() > acc.aeps_balance + 1e-9 -> nested("FAILED", "Insufficient AEPS balance")
            else -> {
                acc.aeps_balance = Math.round((acc.aeps_balance - amount - charge()) * 100) / 100.0
                val ref = record(acc, amount, "payoutToBank", "SUCCESS", mapOf("mode" to p["type"], "charge" to money(charge()),
                    "bank_name" to bene["bankname"]!!, "account_number" to bene["account"]!!, "ifsc_code" to bene["ifsc"]!!))
                nested("SUCCESS", "${p["type"]} payout of ₹${money(amount)} to A/c ${bene["account"]} is successful (Ref $ref)")
            }
        }
    }

    private fun record(acc: Account, amount: Double, type: String, status: String, extra: Map<String, String>): String {
        val ref = "PO" + state.newId()
        state.records("payouts").add(linkedMapOf("ref" to ref, "cus_id" to acc.cus_id, "amount" to money(amount), "type" to type,
            "status" to status, "date" to Backend.now()).also { it.putAll(extra) })
        return ref
    }
}
