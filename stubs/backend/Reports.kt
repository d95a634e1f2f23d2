// Part of the stand-in for the app's API server: recharge, DMT and AEPS earning reports, the weekly analytics and the
// day book, all built from the recorded transactions.
package com.pelranix.esaypayall.backend

import com.pelranix.esaypayall.backend.Backend.fail
import com.pelranix.esaypayall.backend.Backend.money
import com.pelranix.esaypayall.backend.Backend.ok
import com.pelranix.esaypayall.backend.Backend.state
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object Reports : Area {
    override val routes = mapOf<String, Handler>(
        "/Appapi/recharge_earning_report" to { p, _ -> summary(p, "recharge") },
        "/Appapi/dmt_earning_report" to { p, _ -> summary(p, "dmt") },
        "/Appapi/aeps_earning_report" to { p, _ -> summary(p, "aeps") },
        "/Appapi/search_daily_rec_earning_report" to { p, _ -> list(p, "recharge", ::daily) },
        "/Appapi/search_rec_weekly_earning_report" to { p, _ -> list(p, "recharge", ::weekly) },
        "/Appapi/search_rec_monthly_earning_report" to { p, _ -> list(p, "recharge", ::monthly) },
        "/Appapi/search_daily_dmt_earning_report" to { p, _ -> list(p, "dmt", ::daily) },
        "/Appapi/search_dmt_weekly_earning_report" to { p, _ -> list(p, "dmt", ::weekly) },
        "/Appapi/search_dmt_monthly_earning_report" to { p, _ -> list(p, "dmt", ::monthly) },
        "/Appapi/search_daily_aeps_earning_report" to { p, _ -> list(p, "aeps", ::daily) },
        "/Appapi/search_aeps_weekly_earning_report" to { p, _ -> list(p, "aeps", ::weekly) },
        "/Appapi/search_aeps_monthly_earning_report" to { p, _ -> list(p, "aeps", ::monthly) },
        "/appapi/showWeeklyTransactionReport" to { p, _ ->
            val acc = state.account(p["cus_id"])
            if (acc == null) fail("Invalid customer")
            else ok(listOf("AEPS" to "aeps", "DMT" to "dmt", "Recharge" to "recharge").map { (name, svc) ->
                mapOf("service" to name, "Total" to money(done(acc.cus_id, svc).filter { it.day() in lastWeek() }.sumOf { business(it) }))
            })
        },
        "/appapi/showWeekwiseDailyTransactionReport" to { p, _ ->
            val acc = state.account(p["cus_id"])
            val dayName = SimpleDateFormat("EEEE", Locale.ENGLISH)
            if (acc == null) fail("Invalid customer")
            else ok(lastWeek().map { d ->
                val amt = listOf("aeps", "dmt", "recharge").flatMap { done(acc.cus_id, it) }.filter { it.day() == d }.sumOf { business(it) }
                mapOf("Day" to dayName.format(DAY.parse(d)), "date" to d, "amt" to money(amt))
            })
        },
        "/appapi/userdaybook" to { p, _ ->
            val acc = state.account(p["cus_id"])
            val rows = state.transactions.filter { it.cus_id == acc?.cus_id && it.day() == p["date"] && it.status != "FAILED" }
                .groupBy { it.type }.map { (type, list) -> mapOf("type" to type, "cnt" to list.size.toString(), "bal" to money(list.sumOf { it.amount })) }
            when {
                acc == null -> fail("Invalid customer")
                rows.isEmpty() -> fail("No transactions on ${p["date"]}")
                else -> ok(rows)
            }
        },
    )

    private val DAY = SimpleDateFormat("yyyy-MM-dd")

    private fun Txn.day() = datetime.take(10)

    private fun service(t: Txn) = when (t.type) {
        in Recharge.types.values -> "recharge"
        "DMT" -> "dmt"
        "AEPS" -> "aeps"
        else -> null
    }

    /** The account's successful transactions of one service, oldest first. */
    private fun done(cusId: String, svc: String) =
        state.transactions.filter { it.cus_id == cusId && it.status == "SUCCESS" && service(it) == svc }.sortedBy { it.datetime }

    private fun charge(t: Txn) = t.details["charge"]?.toDoubleOrNull() ?: 0.0

    /** What the customer moved: the amount without the fee the wallet was also debited. */
    private fun business(t: Txn) = t.amount - charge(t)

    /** The commission the area recorded, else the service's percent of the business (settings "<service>_commission"). */
    private fun commission(t: Txn) = (t.details["commission"] ?: t.details["retailer_commission"])?.toDoubleOrNull()
        ?: business(t) * (state.settings["${service(t)}_commission"]?.toDoubleOrNull() ?: 0.0) / 100

    private fun today() = DAY.format(Calendar.getInstance().time)

    /** Today and the six days before it, oldest first. */
    private fun lastWeek() = (6 downTo 0).map { DAY.format(Calendar.getInstance().apply { add(Calendar.DATE, -it) }.time) }

    /** Count, business, commission and charge for today, the last seven days and this month, in every key form the screens read. */
    private fun summary(p: Params, svc: String): String {
        val acc = state.account(p["cus_id"]) ?: return fail("Invalid customer")
        val all = done(acc.cus_id, svc)
        val week = lastWeek()
        val periods = mapOf<String, (Txn) -> Boolean>("today" to { it.day() == today() }, "weekly" to { it.day() in week },
            "monthly" to { it.day().take(7) == today().take(7) })
        val result = linkedMapOf<String, Any>()
        for ((name, keep) in periods) {
            val list = all.filter(keep)
            val amt = money(list.sumOf { business(it) })
            val comm = money(list.sumOf { commission(it) })
            val charge = money(list.sumOf { charge(it) })
            result[name + "Transactions"] = listOf(mapOf("cnt" to list.size.toString()))
            result[name + "Business"] = listOf(mapOf("amt" to amt, "comm" to comm, "charge" to charge))
            result[name + "commission"] = listOf(mapOf("comm" to comm))
            result[name + "charge"] = listOf(mapOf("charge" to charge))
        }
        return ok(result)
    }

    /** The commission earned between fromDate and toDate (yyyy-MM-dd, both included), grouped by [rows]. */
    private fun list(p: Params, svc: String, rows: (String, String, List<Txn>) -> List<Map<String, String>>): String {
        val acc = state.account(p["cus_id"]) ?: return fail("Invalid customer")
        val from = p["fromDate"]
        val to = p["toDate"]
        if (runCatching { DAY.parse(from); DAY.parse(to) }.isFailure || to < from) return fail("Invalid date range")
        val found = rows(from, to, done(acc.cus_id, svc).filter { it.day() in from..to })
        return if (found.isEmpty()) fail("No earnings found from $from to $to") else ok(found)
    }

    /** Both spellings of the total: the recharge and AEPS rows read "Total", the DMT rows "total". */
    private fun row(total: Double, vararg keys: Pair<String, String>) = linkedMapOf(*keys, "Total" to money(total), "total" to money(total))

    private fun daily(from: String, to: String, list: List<Txn>) =
        list.groupBy { it.day() }.map { (d, l) -> row(l.sumOf { commission(it) }, "txn_date" to d) }

    /** Weeks of seven days counted from fromDate; weeks without earnings are left out. */
    private fun weekly(from: String, to: String, list: List<Txn>) =
        list.groupBy { Math.round((DAY.parse(it.day()).time - DAY.parse(from).time) / 86_400_000.0).toInt() / 7 }.map { (n, l) ->
            val start = Calendar.getInstance().apply { time = DAY.parse(from); add(Calendar.DATE, n * 7) }
            val end = DAY.format((start.clone() as Calendar).apply { add(Calendar.DATE, 6) }.time).let { if (it > to) to else it }
            row(l.sumOf { commission(it) }, "week_name" to "Week ${n + 1}", "start_date" to DAY.format(start.time), "end_date" to end)
        }

    private fun monthly(from: String, to: String, list: List<Txn>) =
        list.groupBy { it.day().take(7) }.map { (m, l) ->
            row(l.sumOf { commission(it) }, "month" to SimpleDateFormat("MMMM yyyy", Locale.ENGLISH).format(DAY.parse("$m-01")))
        }
}
