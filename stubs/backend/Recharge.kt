// Part of the stand-in for the app's API server: operators, circles, plans and offers, PIN check, recharges, bill fetch and payment, recharge history.
package com.pelranix.esaypayall.backend

import com.pelranix.esaypayall.backend.Backend.credentialsMatch
import com.pelranix.esaypayall.backend.Backend.debitWallet
import com.pelranix.esaypayall.backend.Backend.fail
import com.pelranix.esaypayall.backend.Backend.gson
import com.pelranix.esaypayall.backend.Backend.money
import com.pelranix.esaypayall.backend.Backend.ok
import com.pelranix.esaypayall.backend.Backend.state
import java.text.SimpleDateFormat

object Recharge : Area {
    /** The record type of each operator type; every recharge and bill payment is a transaction of one of these. */
    val types = linkedMapOf(
        "mobile" to "Mobile Recharge", "postpaid" to "Postpaid Bill", "dth" to "DTH Recharge",
        "electricity" to "Electricity Bill", "landline" to "Landline Bill", "gas" to "Gas Bill", "cylinder" to "LPG Cylinder",
        "fastag" to "FASTag Recharge", "insurance" to "Insurance Premium", "loan_repayment" to "Loan Repayment",
        "water" to "Water Bill", "cable_tv" to "Cable TV", "housing_society" to "Housing Society", "municipal_tax" to "Municipal Tax")

    /** Same number, amount and operator again within this time counts as a repeat. */
    const val REPEAT_MS = 5 * 60 * 1000L

    override val routes = mapOf<String, Handler>(
        "/appapi/getOperators" to { p, _ ->
            val list = state.operators.filter { it["opsertype"].equals(p["operator_type"], true) }
            if (list.isEmpty()) fail("No operators found") else ok(list)
        },
        "/appapi/getCircle" to { _, _ -> ok(state.circles) },
        "/Appapi/getoperator" to { p, _ ->
            val series = state.records("mobile_series").firstOrNull { p["mobile"].length == 10 && p["mobile"].startsWith(it["series"]!!) }
            val op = series?.let { s -> state.operators.firstOrNull { it["opcodenew"] == s["opcodenew"] } }
            if (op == null) fail("Operator not found") else ok(mapOf("0" to op))
        },
        "/appapi/rofferStateWise" to { p, _ ->
            val plans = state.records("recharge_plans").filter {
                it["operator"].equals(p["operator"], true) && (it["circle"].isNullOrEmpty() || it["circle"].equals(p["circle"], true))
            }
            if (plans.isEmpty()) fail("No Plans Available")
            else ok(mapOf("records" to plans.groupBy { it["category"] }.mapValues { e -> e.value.map { mapOf("rs" to it["rs"], "desc" to it["desc"]) } }))
        },
        "/appapi/roffer" to { p, _ ->
            val acc = state.account(p["cus_mobile"])
            val offers = state.records("recharge_plans").filter { it["operator"].equals(p["operator"], true) && it["category"] == "ROFFER" }
            when {
                acc == null || !credentialsMatch(acc, p["pin"], p["pass"]) -> fail("Invalid credentials")
                offers.isEmpty() -> fail("No offers for this number")
                else -> ok(mapOf("tel" to p["mobile"], "records" to offers.map { mapOf("rs" to it["rs"], "desc" to it["desc"]) }))
            }
        },
        "/appapi/verifyPin" to { p, _ ->
            val acc = state.account(p["mobile"])
            if (acc != null && p["pin"] == acc.pin) ok(null, "PIN verified") else fail("Invalid PIN")
        },
        "/appapi/checkIfSameRecharge" to { p, _ ->
            val acc = state.account(p["cus_id"])
            val since = System.currentTimeMillis() - REPEAT_MS
            val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val same = state.transactions.lastOrNull {
                it.cus_id == acc?.cus_id && it.type in types.values && it.status != "FAILED" && it.details["number"] == p["mobile"] &&
                    it.amount == p["amount"].toDoubleOrNull() && it.details["operator"] == p["operator_code"] && fmt.parse(it.datetime).time >= since
            }
            when {
                acc == null -> fail("Invalid customer")
                same != null -> fail("Same recharge of Rs ${money(same.amount)} for ${p["mobile"]} was done at ${same.datetime}. Please try again after 5 minutes.")
                else -> ok(null, "No same recharge found")
            }
        },
        "/Rechargeapiappespy/rechargeFromApp" to { p, _ ->
            val r = pay(p["cus_id"], p["rec_mobile"], p["amount"], p["operator"], p["userPin"], p["userPassword"], mapOf())
            if (r.error != null) gson.toJson(mapOf("status" to "false", "message" to r.error, "result" to mapOf("mess" to r.error)))
            else {
                val t = r.txn!!
                // The commission reported with an accepted recharge is credited to the wallet, as the scratch card tells
                if (t.status != "FAILED") debitWallet(state.account(t.cus_id)!!, -t.details["commission"]!!.toDouble(), "Recharge Commission", "SUCCESS", mapOf("recid" to t.id))
                val m = mapOf("mess" to r.message, "status" to t.status, "recid" to t.id, "date" to t.datetime,
                    "commission" to t.details["commission"], "commission_type" to "cashback")
                gson.toJson(mapOf("status" to (t.status != "FAILED").toString(), "message" to r.message, "result" to m))
            }
        },
        "/Rechargeapiappespy/billpayFromApp" to { p, _ ->
            val r = pay(p["cus_id"], p["mobile"], p["amount"], p["operator"], p["userPin"], p["userPassword"],
                mapOf("optional1" to p["optional1"], "mobile_number" to p["mobile_number"]))
            if (r.error != null) fail(r.error)
            else {
                val t = r.txn!!
                if (t.status == "SUCCESS") state.records("bills").removeAll { it["number"] == t.details["number"] && it["operator"] == t.details["operator"] }
                ok(mapOf("mess" to r.message, "result" to mapOf("recid" to t.id, "date" to t.datetime, "status" to t.status)), r.message)
            }
        },
        "/appapi/ElectricityInfo" to { p, _ ->
            val acc = state.account(p["cus_mobile"])
            val bill = bill(p["mobile"], p["operator"])
            when {
                acc == null || !credentialsMatch(acc, p["pin"], p["pass"]) -> fail("Invalid credentials")
                bill == null -> ok(mapOf("status" to "FAILED", "message" to "No bill due for ${p["mobile"]}"))
                else -> ok(mapOf("status" to "SUCCESS", "tel" to p["mobile"], "operator" to opName(bill),
                    "records" to listOf(mapOf("CustomerName" to bill["name"], "Billamount" to bill["amount"], "Duedate" to bill["due"]))))
            }
        },
        "/appapi/GasInfo" to { p, _ ->
            val bill = bill(p["mobile"], p["operator"])
            if (bill == null) fail("No booking found for ${p["mobile"]}")
            else ok(mapOf("tel" to p["mobile"], "operator" to opName(bill), "records" to listOf(mapOf("customerName" to bill["name"],
                "Billamount" to bill["amount"], "Netamount" to bill["amount"], "DistributorName" to bill["distributor"], "Lpg_Id" to bill["lpg_id"]))))
        },
        "/appapi/FastagInfo" to { p, _ ->
            val bill = bill(p["mobile"], p["operator_code"])
            if (bill == null) fail("No details found for ${p["mobile"]}")
            else ok(mapOf("tel" to p["mobile"], "operator" to opName(bill),
                "records" to listOf(mapOf("CustomerName" to bill["name"], "Balance" to bill["amount"], "Maxrecharge" to bill["max"]))))
        },
        "/Rechargeapiappespy/fastagbillfetch" to { p, _ ->
            val op = state.operators.firstOrNull { it["opsertype"] == "Fastag" && it["paysprint_fastag"] == p["operator"] }
            val bill = op?.let { bill(p["Carnumber"], it["opcodenew"]!!) }
            if (bill == null) fail("No FASTag found for ${p["Carnumber"]}")
            else {
                val ref = "BF" + state.newId()
                state.records("fastag_fetches").add(linkedMapOf("ref" to ref, "number" to p["Carnumber"], "operator" to op["opcodenew"]!!, "min" to bill["min"]!!))
                ok(mapOf("name" to bill["name"], "amount" to bill["amount"],
                    "bill_fetch" to mapOf("minBillAmount" to bill["min"], "maxBillAmount" to bill["max"], "ref" to ref), "response" to ref))
            }
        },
        "/Rechargeapiappespy/fastag_rechargeFromApp" to { p, _ ->
            val fetch = state.records("fastag_fetches").lastOrNull { it["ref"] == p["response"] && it["number"] == p["canumber"] }
            val amount = p["amount"].toDoubleOrNull() ?: 0.0
            when {
                fetch == null -> fail("Please fetch the FASTag details first")
                amount < fetch["min"]!!.toDouble() -> fail("Minimum recharge is Rs ${fetch["min"]}")
                else -> {
                    val r = pay(p["cus_id"], p["canumber"], p["amount"], fetch["operator"]!!, p["userPin"], p["userPassword"], mapOf())
                    if (r.error != null) fail(r.error) else ok(mapOf("status" to r.txn!!.status, "message" to r.message))
                }
            }
        },
        "/appapi/rechargeHistoryFromTo" to { p, _ ->
            history(p["cus_id"]) { it.datetime.take(10) >= p["fromDate"] && it.datetime.take(10) <= p["toDate"] }
        },
        "/appapi/rechargehistorybymobile" to { p, _ -> history(p["cus_id"]) { it.details["number"] == p["mobile"] } },
    )

    class Paid(val txn: Txn?, val message: String, val error: String? = null)

    /** Checks the caller, the amount and the operator, then debits the wallet as the operator's state decides. */
    private fun pay(cusId: String, number: String, amountText: String, opcode: String, pin: String, pass: String, extra: Map<String, String>): Paid {
        val acc = state.account(cusId)
        val amount = amountText.toDoubleOrNull() ?: 0.0
        val op = state.operators.firstOrNull { it["opcodenew"] == opcode }
        val type = op?.let { types[it["opsertype"]!!.lowercase()] }
        val error = when {
            acc == null || !credentialsMatch(acc, pin, pass) -> "Invalid credentials"
            number.isEmpty() -> "Invalid number"
            amount <= 0 -> "Invalid amount"
            op == null || type == null -> "Invalid operator"
            else -> null
        }
        if (error != null) return Paid(null, error, error)
        val details = linkedMapOf("number" to number, "operator" to opcode, "operatorname" to op!!["operatorname"]!!,
            "commission" to money(amount * (state.settings["recharge_commission"] ?: "0").toDouble() / 100))
        details.putAll(extra)
        // op_status: "active" (default) answers SUCCESS, "pending" keeps the money as PENDING, "down" fails and debits nothing
        val status = when (op["op_status"]) { "down" -> "FAILED"; "pending" -> "PENDING"; else -> "SUCCESS" }
        val t = debitWallet(acc!!, if (status == "FAILED") 0.0 else amount, type!!, status, details)
            ?: return Paid(null, "Insufficient wallet balance", "Insufficient wallet balance")
        t.amount = amount
        val message = when (status) {
            "SUCCESS" -> "Recharge of Rs ${money(amount)} for $number is successful"
            "PENDING" -> "Recharge of Rs ${money(amount)} for $number is pending"
            else -> "Recharge of Rs ${money(amount)} for $number failed: operator not responding"
        }
        return Paid(t, message)
    }

    private fun bill(number: String, opcode: String) = state.records("bills").firstOrNull { it["number"] == number && it["operator"] == opcode }

    private fun opName(bill: Map<String, String>) = state.operators.firstOrNull { it["opcodenew"] == bill["operator"] }?.get("operatorname") ?: ""

    private fun history(cusId: String, keep: (Txn) -> Boolean): String {
        val acc = state.account(cusId) ?: return fail("Invalid customer")
        val rows = state.transactions.filter { it.cus_id == acc.cus_id && it.type in types.values && keep(it) }.reversed().map {
            mapOf("recid" to it.id, "mobile" to it.details["number"], "operatorname" to it.details["operatorname"], "service" to it.type,
                "amount" to money(it.amount), "status" to it.status, "date" to it.datetime)
        }
        return if (rows.isEmpty()) fail("No recharge found") else ok(rows)
    }
}
