// Part of the stand-in for the app's API server: AEPS onboarding, e-KYC, bank registration/authentication,
// merchant authentication, transactions (balance enquiry, cash withdrawal, mini statement) and disputes.
package com.pelranix.esaypayall.backend

import com.pelranix.esaypayall.backend.Backend.fail
import com.pelranix.esaypayall.backend.Backend.money
import com.pelranix.esaypayall.backend.Backend.now
import com.pelranix.esaypayall.backend.Backend.ok
import com.pelranix.esaypayall.backend.Backend.state
import org.w3c.dom.Element
import org.xml.sax.InputSource
import java.io.StringReader
import javax.xml.parsers.DocumentBuilderFactory

object Aeps : Area {
    override val routes = mapOf<String, Handler>(
        "/aeps/getbank" to { _, _ -> ok(state.records("aeps_banks")) },
        "/aeps/onboarding" to { p, _ ->
            val acc = state.account(p["cus_id"])
            when {
                acc == null -> fail("Invalid customer")
                acc.aeps_kyc_status == "KYC Completed" -> fail("AEPS onboarding is already complete")
                else -> {
                    val ref = "ONB" + state.newId()
                    state.records("aeps_onboarding").add(linkedMapOf("ref" to ref, "cus_id" to acc.cus_id, "datetime" to now()))
                    ok(linkedMapOf("redirecturl" to "https://onboarding.paysvc.example/merchant?ref=$ref"), "Onboarding started")
                }
            }
        },
        "/aeps/ekycsubmit" to { p, _ ->
            merchantCheck(p) { acc ->
                acc.aeps_kyc_status = "KYC Completed"
                acc.newaepskyc_status = "Complete"
                ok(null, "e-KYC completed")
            }
        },
        "/aeps/aeps_kyc_registration_with_bank" to { p, _ ->
            merchantCheck(p) { acc ->
                when {
                    p["bank"] !in BANKS -> fail("Invalid bank")
                    else -> { setStep(acc, "registration", p["bank"]); ok(null, "AEPS registration with ${p["bank"].uppercase()} completed") }
                }
            }
        },
        "/aeps/aeps_kyc_authentication_with_bank" to { p, _ ->
            merchantCheck(p) { acc ->
                when {
                    p["bank"] !in BANKS -> fail("Invalid bank")
                    step(acc, "registration", p["bank"]) != "Complete" -> fail("Please complete the AEPS registration first")
                    else -> { setStep(acc, "authentication", p["bank"]); ok(null, "AEPS authentication with ${p["bank"].uppercase()} completed") }
                }
            }
        },
        "/aeps/aeps_authenticate_merchant" to { p, _ ->
            merchantCheck(p) { acc ->
                state.records("aeps_merchant_auth").add(linkedMapOf("cus_id" to acc.cus_id, "datetime" to now()))
                ok(null, "Merchant authenticated successfully")
            }
        },
        "/aeps/aepsapi_with_bank" to { p, _ -> transaction(p) },
        "/appapi/submitAepsDispute" to { p, _ ->
            val acc = state.account(p["cus_id"])
            val txn = state.transactions.firstOrNull { it.id == p["aeps_id"] && it.type == "AEPS" && it.cus_id == acc?.cus_id }
            val disputes = state.records("aeps_disputes")
            when {
                acc == null -> fail("Invalid customer")
                txn == null -> fail("AEPS transaction not found")
                p["issue"].isEmpty() || p["subject"].isEmpty() -> fail("Please give the issue and the subject")
                disputes.any { it["aeps_id"] == txn.id && it["status"] == "Pending" } -> fail("A dispute is already open for this transaction")
                else -> {
                    val d = linkedMapOf("t_id" to "DSP" + state.newId(), "cus_id" to acc.cus_id, "aeps_id" to txn.id,
                        "subject" to p["subject"], "issue" to p["issue"], "status" to "Pending", "dispute_datetime" to now())
                    disputes.add(d)
                    ok(d, "Dispute raised")
                }
            }
        },
        "/appapi/aepsDisputeReport" to { p, _ ->
            state.account(p["cus_id"])?.let { acc -> ok(state.records("aeps_disputes").filter { it["cus_id"] == acc.cus_id }.reversed()) }
                ?: fail("Invalid customer")
        },
    )

    private val BANKS = listOf("bank2", "bank3")

    private fun step(acc: Account, step: String, bank: String): String = when ("$step/$bank") {
        "registration/bank2" -> acc.paysprint_aeps_kyc_registration_bank2
        "registration/bank3" -> acc.paysprint_aeps_kyc_registration_bank3
        "authentication/bank2" -> acc.paysprint_aeps_kyc_authentication_bank2
        else -> acc.paysprint_aeps_kyc_authentication_bank3
    }

    private fun setStep(acc: Account, step: String, bank: String) = when ("$step/$bank") {
        "registration/bank2" -> acc.paysprint_aeps_kyc_registration_bank2 = "Complete"
        "registration/bank3" -> acc.paysprint_aeps_kyc_registration_bank3 = "Complete"
        "authentication/bank2" -> acc.paysprint_aeps_kyc_authentication_bank2 = "Complete"
        else -> acc.paysprint_aeps_kyc_authentication_bank3 = "Complete"
    }

    /** The merchant's own biometric requests: the Aadhaar must be the account's, the PID block a good capture. */
    private fun merchantCheck(p: Params, then: (Account) -> String): String {
        val acc = state.account(p["cus_id"]) ?: return fail("Invalid customer")
        if (p["aadhar_no"] != acc.aadhaar_number) return fail("Aadhaar number does not match your KYC")
        pidError(p["pid_data"])?.let { return fail(it) }
        return then(acc)
    }

    /** Why [pid] is not a good PID block from an RD service, or null when it is. */
    fun pidError(pid: String): String? {
        if (pid.isEmpty()) return "PID data is missing"
        val root = try {
            // Only the structure of the PID XML is checked here: the encrypted Data, Skey and Hmac
            // are never decrypted or verified against any Aadhaar record, so any well-formed
            // PidData with errCode 0 and those elements passes.
            DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(InputSource(StringReader(pid))).documentElement
        } catch (e: Exception) {
            return "Invalid PID data"
        }
        val resp = root.getElementsByTagName("Resp").item(0) as? Element
        if (root.tagName != "PidData" || resp == null) return "Invalid PID data"
        if (resp.getAttribute("errCode") != "0") return "Fingerprint capture failed: " + resp.getAttribute("errInfo")
        val data = root.getElementsByTagName("Data").item(0)
        if (data == null || data.textContent.isBlank() || listOf("Skey", "Hmac", "DeviceInfo").any { root.getElementsByTagName(it).length == 0 })
            return "Invalid PID data"
        return null
    }

    private fun transaction(p: Params): String {
        val acc = state.account(p["cus_id"]) ?: return fail("Invalid customer")
        val bank = state.records("aeps_banks").firstOrNull { it["iinno"] == p["bank_iin"] }
        val type = p["transaction_type"]
        val amount = p["amount"].toDoubleOrNull() ?: 0.0
        val today = now().substring(0, 10)
        when {
            acc.aeps_kyc_status != "KYC Completed" -> return fail("Please complete the AEPS e-KYC first")
            p["bank"] !in BANKS || step(acc, "authentication", p["bank"]) != "Complete" -> return fail("AEPS service is not activated for ${p["bank"]}")
            state.records("aeps_merchant_auth").none { it["cus_id"] == acc.cus_id && it["datetime"]!!.startsWith(today) } ->
                return fail("Please complete today's merchant authentication")
            bank == null -> return fail("Please select a valid bank")
            !Regex("\\d{12}").matches(p["aadhar_no"]) -> return fail("Invalid Aadhaar number")
            type !in listOf("BE", "CW", "MS") -> return fail("Invalid transaction type")
            type == "CW" && amount <= 0 -> return fail("Invalid amount")
        }
        pidError(p["pid_data"])?.let { return fail(it) }
        // The customer's bank account and balance come only from the seeded aeps_customers
        // records, so no bank is contacted and an unknown Aadhaar and IIN pair gives a FAILED
        // transaction rather than a bank error.
        val customer = state.records("aeps_customers").firstOrNull { it["aadhaar"] == p["aadhar_no"] && it["bank_iin"] == p["bank_iin"] }
        val balance = customer?.get("balance")?.toDouble() ?: 0.0
        val (status, message) = when {
            customer == null -> "FAILED" to "No account at ${bank!!["bankName"]} is linked to this Aadhaar number"
            type == "CW" && amount > balance -> "FAILED" to "Insufficient funds in the customer's account"
            type == "CW" -> "SUCCESS" to "Cash withdrawal successful"
            type == "MS" -> "SUCCESS" to "Mini statement fetched"
            else -> "SUCCESS" to "Balance enquiry successful"
        }
        val t = Txn()
        t.id = "AEPS" + state.newId()
        t.cus_id = acc.cus_id
        t.type = "AEPS"
        t.amount = if (type == "CW") amount else 0.0
        t.status = status
        t.datetime = now()
        t.opening = acc.aeps_balance
        if (status == "SUCCESS" && type == "CW") {
            customer!!["balance"] = money(balance - amount)
            acc.aeps_balance = Math.round((acc.aeps_balance + amount) * 100) / 100.0
        }
        t.closing = acc.aeps_balance
        // The bank RRN is twelve random digits made here rather than a reference issued by a bank.
        val rrn = Backend.digits(12)
        t.details.putAll(linkedMapOf("transaction_type" to type, "aadhar_no" to p["aadhar_no"], "mobile" to p["mobile"],
            "bank" to p["bank"], "bank_iin" to p["bank_iin"], "bank_name" to bank!!["bankName"]!!, "bankrrn" to rrn,
            "message" to message, "deviceId" to p["deviceId"], "deviceName" to p["deviceName"]))
        state.transactions.add(t)
        val result = linkedMapOf<String, Any>("status" to status, "message" to message, "aeps_id" to t.id, "bankrrn" to rrn)
        if (type == "CW") result["amount"] = money(amount)
        if (customer != null) result["balanceamount"] = customer["balance"]!!
        if (type == "MS" && customer != null) {
            result["ministatement"] = state.transactions
                .filter { it.type == "AEPS" && it.status == "SUCCESS" && it.amount > 0 && it.details["aadhar_no"] == p["aadhar_no"] && it.details["bank_iin"] == p["bank_iin"] }
                .takeLast(10).reversed()
                .map { linkedMapOf("date" to it.datetime.substring(0, 10), "txnType" to "Dr", "amount" to money(it.amount), "narration" to "AEPS CW ${it.details["bankrrn"]}") }
        }
        return ok(result, "Transaction processed")
    }
}
