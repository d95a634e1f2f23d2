// Part of the stand-in for the app's API server: DMT senders (remitters), beneficiaries, account checks, transfers, disputes.
package com.pelranix.esaypayall.backend

import com.pelranix.esaypayall.backend.Backend.digits
import com.pelranix.esaypayall.backend.Backend.fail
import com.pelranix.esaypayall.backend.Backend.gson
import com.pelranix.esaypayall.backend.Backend.money
import com.pelranix.esaypayall.backend.Backend.now
import com.pelranix.esaypayall.backend.Backend.ok
import com.pelranix.esaypayall.backend.Backend.state

object Dmt : Area {
    const val VERIFY_CHARGE = 3.0
    const val MAX_AMOUNT = 25000.0

    /** Paysprint-style fee: 1% of the amount, at least ₹10. */
    fun charge(amount: Double) = Math.max(10.0, Math.round(amount) / 100.0)

    private fun senders() = state.records("dmt_senders")
    private fun benes() = state.records("dmt_beneficiaries")
    private fun sender(mobile: String) = senders().firstOrNull { it["mobile"] == mobile }
    private fun nested(status: String, message: String, vararg extra: Pair<String, String>) =
        ok(linkedMapOf("status" to status, "message" to message, *extra), message)

    override val routes = mapOf<String, Handler>(
        "/dmt/checkIfDmtUserExistsPaysprint" to { p, _ ->
            val mobile = p["mobile"]
            when {
                !Regex("[6-9]\\d{9}").matches(mobile) -> fail("Invalid mobile number")
                sender(mobile) != null -> nested("SUCCESS", "Sender found")
                else -> {
                    val ref = Backend.hex(8)
                    val otp = digits(6)
                    state.otps["dmt:$mobile"] = "$ref:$otp"
                    Backend.sendSms(mobile, "$otp is your OTP to register for money transfer.")
                    nested("OTP_SENT", "Sender not registered, OTP sent to $mobile", "result" to ref)
                }
            }
        },
        "/dmt/addDmtSenderPaysprint" to { p, _ ->
            val mobile = p["senderMobileNumber"]
            when {
                state.account(p["cus_id"]) == null -> fail("Invalid customer")
                sender(mobile) != null -> nested("FAILED", "Sender already registered")
                state.otps["dmt:$mobile"] != p["stateresp"] + ":" + p["otp"] -> nested("FAILED", "Invalid OTP")
                else -> {
                    state.otps.remove("dmt:$mobile")
                    senders().add(linkedMapOf("mobile" to mobile, "first_name" to p["firstName"], "last_name" to p["lastName"],
                        "address" to p["address"], "pincode" to p["pincode"], "dob" to p["dob"], "cus_id" to p["cus_id"]))
                    nested("SUCCESS", "Sender registered successfully")
                }
            }
        },
        "/dmt/getBeneficaryPaysprint" to { p, _ ->
            val list = benes().filter { it["sender"] == p["senderMobileNumber"] }
            when {
                sender(p["senderMobileNumber"]) == null -> fail("Sender not registered")
                list.isEmpty() -> fail("No beneficiary added yet")
                else -> ok(list.map { b -> listOf("bene_id", "bankid", "bankname", "name", "accno", "ifsc").associateWith { b[it] } })
            }
        },
        "/dmt/dmtBankListPaysprint" to { _, _ -> ok(state.banks.map { mapOf("bank_id" to it["bank_id"], "bank_name" to it["bank_name"]) }) },
        "/dmt/addDmtBeneficaryPaysprint" to { p, _ ->
            val bank = state.banks.firstOrNull { it["bank_id"] == p["bankId"] }
            when {
                sender(p["senderMobileNumber"]) == null -> fail("Sender not registered")
                bank == null -> fail("Invalid bank")
                !Regex("[A-Z]{4}0[A-Z0-9]{6}").matches(p["ifscCode"].uppercase()) -> fail("Invalid IFSC code")
                !Regex("\\d{9,18}").matches(p["accountNumber"]) -> fail("Invalid account number")
                benes().any { it["sender"] == p["senderMobileNumber"] && it["accno"] == p["accountNumber"] } ->
                    fail("Beneficiary with this account already exists")
                else -> {
                    benes().add(linkedMapOf("bene_id" to state.newId(), "sender" to p["senderMobileNumber"], "name" to p["beneName"],
                        "bankid" to p["bankId"], "bankname" to bank["bank_name"]!!, "accno" to p["accountNumber"],
                        "ifsc" to p["ifscCode"].uppercase(), "address" to p["address"], "pincode" to p["pincode"], "dob" to p["dob"]))
                    ok(null, "Beneficiary added successfully")
                }
            }
        },
        "/dmt/deleteDmtBeneficaryPaysprint" to { p, _ ->
            if (benes().removeIf { it["sender"] == p["senderMobileNumber"] && it["bene_id"] == p["beneId"] }) ok(null, "Beneficiary deleted")
            else fail("Beneficiary not found")
        },
        "/aeps/getBankVerificationCharge" to { p, _ ->
            if (state.account(p["cus_id"]) == null) fail("Invalid customer") else ok(money(VERIFY_CHARGE))
        },
        "/dmt/accountValidation" to { p, _ ->
            val acc = state.account(p["cus_id"])
            val holder = state.records("bank_accounts")
                .firstOrNull { it["account"] == p["account_number"] && it["ifsc"].equals(p["ifsc_code"], true) }
            when {
                acc == null -> fail("Invalid customer")
                holder == null -> fail("Account details could not be verified")
                Backend.debitWallet(acc, VERIFY_CHARGE, "Account Verification", "SUCCESS",
                    mapOf("account_num" to p["account_number"], "ifsc" to p["ifsc_code"])) == null -> fail("Insufficient wallet balance")
                else -> ok(mapOf("status" to "SUCCESS", "api_msg" to holder["name"]), "Account verified")
            }
        },
        "/dmt/getDmtChargePaysprint" to { p, _ ->
            val amount = p["amount"].toDoubleOrNull() ?: 0.0
            when {
                state.account(p["cus_id"]) == null -> fail("Invalid customer")
                amount <= 0 || amount > MAX_AMOUNT -> fail("Amount must be between 1 and ${MAX_AMOUNT.toInt()}")
                else -> ok(money(charge(amount)))
            }
        },
        "/dmt/dmtTransactionPaysprint" to { p, _ -> transfer(p) },
        "/dmt/getDmtHistory" to { p, _ ->
            val acc = state.account(p["cus_id"])
            if (acc == null) fail("Invalid customer")
            else gson.toJson(mapOf("status" to "true", "message" to state.transactions.filter {
                it.type == "DMT" && (it.cus_id == acc.cus_id || state.account(it.cus_id)?.parent_id == acc.cus_id)
            }.reversed().map { t ->
                linkedMapOf("dmt_trnx_id" to t.id, "amount" to money(t.amount - (t.details["charge"]?.toDouble() ?: 0.0)),
                    "status" to t.status, "dmt_trnx_date" to t.datetime) + t.details.filterKeys {
                    it in listOf("imps_ref_no", "account_num", "retailer_commission", "distributor_commission", "master_commission")
                }
            }))
        },
        "/appapi/submitDmtDispute" to { p, _ ->
            val txn = state.transactions.firstOrNull { it.id == p["dmt_trnx_id"] && it.cus_id == p["cus_id"] && it.type == "DMT" }
            val disputes = state.records("dmt_disputes")
            when {
                txn == null -> fail("Transaction not found")
                disputes.any { it["dmt_trnx_id"] == txn.id && it["status"] == "Open" } -> fail("A dispute is already open for this transaction")
                else -> {
                    disputes.add(linkedMapOf("id" to state.newId(), "cus_id" to p["cus_id"], "dmt_trnx_id" to txn.id,
                        "issue" to p["issue"], "subject" to p["subject"], "status" to "Open", "datetime" to now()))
                    ok(null, "Dispute raised")
                }
            }
        },
    )

    private fun transfer(p: Params): String {
        val acc = state.account(p["cus_id"]) ?: return fail("Invalid customer")
        val bene = benes().firstOrNull { it["sender"] == p["senderMobileNumber"] && it["bene_id"] == p["beneId"] }
            ?: return fail("Beneficiary not found")
        val amount = p["amount"].toDoubleOrNull() ?: 0.0
        if (amount <= 0 || amount > MAX_AMOUNT) return fail("Amount must be between 1 and ${MAX_AMOUNT.toInt()}")
        if (p["txnType"] !in listOf("IMPS", "NEFT")) return fail("Invalid transfer mode")
        val fee = charge(amount)
        val utr = digits(12)
        val txn = Backend.debitWallet(acc, amount + fee, "DMT", "SUCCESS", linkedMapOf(
            "imps_ref_no" to utr, "account_num" to bene["accno"]!!, "ifsc" to bene["ifsc"]!!, "bank_name" to bene["bankname"]!!,
            "bene_name" to bene["name"]!!, "sender" to p["senderMobileNumber"], "mode" to p["txnType"], "charge" to money(fee),
            "retailer_commission" to money(fee * 0.4), "distributor_commission" to money(fee * 0.1), "master_commission" to money(fee * 0.05)))
            ?: return fail("Insufficient wallet balance")
        Backend.debitWallet(acc, -fee * 0.4, "DMT Commission", "SUCCESS", mapOf("dmt_trnx_id" to txn.id))
        state.account(acc.parent_id)?.let { Backend.debitWallet(it, -fee * 0.1, "DMT Commission", "SUCCESS", mapOf("dmt_trnx_id" to txn.id)) }
        return ok(mapOf("status" to "SUCCESS", "message" to "₹${money(amount)} sent to ${bene["name"]}, UTR $utr"), "Transaction processed")
    }
}
