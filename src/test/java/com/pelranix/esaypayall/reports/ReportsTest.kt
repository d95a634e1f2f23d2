/*
 * Checks the earnings, analytics, day book and recharge history reports against transactions
 * written straight into Backend.state. The recharges(), dmt() and aeps() helpers date each record
 * a number of days before today, so expected dates and month names are computed with the same
 * cal() and day() helpers. openReport() reaches a report through the dashboard, page() finds its
 * fragment, figures() reads the summary fields, and search() drives the date pickers and Go button
 * and returns the list rows as text. Monthly expectations branch on sameMonth2, because records
 * from two days ago fall in the current month only from the 3rd on.
 */
package com.pelranix.esaypayall.reports

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.PieChart
import com.google.android.material.tabs.TabLayout
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.Ui
import com.pelranix.esaypayall.backend.Backend
import com.pelranix.esaypayall.backend.Txn
import com.pelranix.esaypayall.reports.recharge_reports.AllRechargeReportsActivity
import com.pelranix.esaypayall.reports.recharge_reports.DayBookActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ReportsTest {
    private val ui = Ui()
    private val fmt = SimpleDateFormat("yyyy-MM-dd")

    private fun cal(daysAgo: Int) = Calendar.getInstance().apply { add(Calendar.DATE, -daysAgo) }
    private fun day(daysAgo: Int) = fmt.format(cal(daysAgo).time)
    /**
     * Compares the yyyy-MM prefixes of two days ago and today; false on the 1st and 2nd of a
     * month.
     */
    private val sameMonth2 get() = day(2).take(7) == day(0).take(7)

    /** A transaction recorded as the service areas record theirs, dated [daysAgo] days back. */
    private fun txn(type: String, amount: Double, daysAgo: Int, status: String = "SUCCESS", cus: String = "1001", details: Map<String, String> = mapOf()) {
        // Each record gets an id of "T" plus newId() and the fixed time 10:15:00 on its day.
        Backend.state.transactions += Txn().also {
            it.id = "T" + Backend.state.newId(); it.cus_id = cus; it.type = type; it.amount = amount; it.status = status
            it.datetime = day(daysAgo) + " 10:15:00"; it.details.putAll(details)
        }
    }

    /** Recharges: commission is the stand-in's 2 % rule. */
    private fun recharges() {
        // For customer 1001 the successful recharges are 350 in two records today, 400 two days
        // ago and 300 forty days ago. The failed 50 and customer 1000's 80 must be left out. At 2
        // %, these give 7.00, 8.00 and 6.00.
        val rc = { type: String, amount: Double, daysAgo: Int, number: String, status: String, cus: String ->
            txn(type, amount, daysAgo, status, cus, mapOf("number" to number, "operatorname" to "Airtel"))
        }
        rc("Mobile Recharge", 100.0, 0, "9812345678", "SUCCESS", "1001")
        rc("DTH Recharge", 250.0, 0, "3012345678", "SUCCESS", "1001")
        rc("Mobile Recharge", 50.0, 0, "9800000001", "FAILED", "1001")
        rc("Mobile Recharge", 80.0, 0, "9800000002", "SUCCESS", "1000")
        rc("Electricity Bill", 400.0, 2, "EL12345", "SUCCESS", "1001")
        rc("Mobile Recharge", 300.0, 40, "9800000003", "SUCCESS", "1001")
    }

    /** DMT: the wallet is debited amount + fee; the retailer's share of the fee is recorded. */
    private fun dmt() {
        // Reports show the business as amount minus charge (1010 − 10 = 1000, 2020 − 20 = 2000)
        // and the commission from retailer_commission. The separate DMT Commission record is not
        // counted as a transfer.
        txn("DMT", 1010.0, 0, details = mapOf("charge" to "10.00", "retailer_commission" to "4.00"))
        txn("DMT", 2020.0, 2, details = mapOf("charge" to "20.00", "retailer_commission" to "8.00"))
        txn("DMT Commission", 4.0, 0)
    }

    /** AEPS: withdrawals earn the stand-in's 0.5 % rule, a balance enquiry moves nothing. */
    private fun aeps() {
        // At 0.5 %, 2000 gives 10.00 and 1000 gives 5.00. The 0.0 enquiry still counts as a
        // transaction, so today has two, while the failed 500 counts nowhere.
        txn("AEPS", 2000.0, 0)
        txn("AEPS", 0.0, 0)
        txn("AEPS", 1000.0, 2)
        txn("AEPS", 500.0, 0, "FAILED")
    }

    private fun openReport(tile: String, tab: Int): Ui {
        ui.login().click("cvViewReport").click(tile)
        if (tab > 0) {
            // Each report names its tab layout differently, so the id that resolves on the open
            // screen is used. runCatching is needed because ui.view throws for an id the screen
            // lacks.
            val tabs = listOf("tabLayout_recharge", "tabLayout_dmt", "tabLayout_aeps").first { runCatching { ui.view(it) }.isSuccess }
            (ui.view(tabs) as TabLayout).getTabAt(tab)!!.select()
            ui.settle()
        }
        return ui
    }

    private inline fun <reified F : Fragment> page(): View =
        (ui.top as AppCompatActivity).supportFragmentManager.fragments.first { it is F }.requireView()

    private fun id(name: String) = ui.app.resources.getIdentifier(name, "id", ui.app.packageName)

    /** Sets a date through the field's picker, as a person does. */
    private fun pickDate(field: TextView, daysAgo: Int) {
        field.performClick()
        val c = cal(daysAgo)
        // Calendar months count from 0, hence the + 1. The string is unpadded, so the 5th of March
        // passes month 3 and day 5.
        ui.date("${c[Calendar.YEAR]}-${c[Calendar.MONTH] + 1}-${c[Calendar.DAY_OF_MONTH]}")
    }

    /** Picks the range on [page] (fields and button by id suffix) and presses Go; returns the list's rows as text. */
    private fun search(page: View, suffix: String, fromDaysAgo: Int, toDaysAgo: Int, go: String = "btnGo_$suffix"): List<String> {
        pickDate(page.findViewById(id("tvSelectFromDate_$suffix")), fromDaysAgo)
        pickDate(page.findViewById(id("tvSelectToDate_$suffix")), toDaysAgo)
        page.findViewById<View>(id(go)).performClick()
        // The first RecyclerView in the page's tree, in depth-first order.
        val list = page.all().filterIsInstance<RecyclerView>().first()
        // The wait's result is ignored: a search that finds nothing still returns an empty list
        // once the 1500 wait runs out.
        ui.waitFor(1500) { (list.adapter?.itemCount ?: 0) > 0 }
        return rows(list)
    }

    /**
     * Lists this view, then every descendant depth-first, parents before children.
     */
    private fun View.all(): List<View> = listOf(this) + ((this as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: listOf())

    private fun rows(list: RecyclerView): List<String> {
        val n = list.adapter?.itemCount ?: 0
        // Off screen the list has no size and binds no rows. It is therefore measured at 1080 wide
        // and at most 4000 high and laid out, so each position has the view holder that the !!
        // below needs.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return (0 until n).map { i ->
            val row = list.findViewHolderForAdapterPosition(i)!!.itemView
            // Views a row lacks are dropped by mapNotNull, so a daily row reads "<date> 8.00" and
            // a weekly one "<start> <end> 15.00".
            listOf("earn_text1", "earn_endDate", "earn_text2").mapNotNull { row.findViewById<TextView>(id(it))?.text }.joinToString(" ")
        }
    }

    private fun figures(page: View, vararg ids: String): List<String> = ids.map { page.findViewById<TextView>(id(it)).text.toString() }

    @Test fun rechargeDailyEarningsFromTheDashboard() {
        recharges()
        openReport("tvRechargeEarning", 0)
        val page = page<RechargeDailyReport>()
        val ids = arrayOf("earn_trans_bal_recharge", "earn_buss_bal_recharge", "earn_commis_bal_recharge")
        assertTrue(ui.waitFor { figures(page, *ids)[0].isNotEmpty() })
        // Only today's successful recharges of customer 1001 count: 100 + 250 = 350, and 2 % is
        // 7.000.
        assertEquals(listOf("2", "₹ 350.000", "₹ 7.000"), figures(page, *ids))
        // Days without earnings give no row, so only two days ago (8.00) and today (7.00) appear,
        // oldest first.
        assertEquals(listOf("${day(2)} 8.00", "${day(0)} 7.00"), search(page, "recharge", 3, 0))
    }

    @Test fun rechargeWeeklyEarnings() {
        recharges()
        val page = openReport("tvRechargeEarning", 1).let { page<RechargeWeeklyReports>() }
        val ids = arrayOf("earn_trans_bal_rechargeW", "earn_buss_bal_rechargeW", "earn_commis_bal_rechargeW")
        assertTrue(ui.waitFor { figures(page, *ids)[0].isNotEmpty() })
        // The current week holds today's 350 and the 400 of two days ago: 3 records, 750 and
        // 15.000.
        assertEquals(listOf("3", "₹ 750.000", "₹ 15.000"), figures(page, *ids))
        // Weeks count from the from-date; weeks without earnings are left out
        assertEquals(listOf("${day(41)} ${day(35)} 6.00", "${day(6)} ${day(0)} 15.00"), search(page, "rechargeW", 41, 0))
    }

    @Test fun rechargeMonthlyEarnings() {
        recharges()
        val page = openReport("tvRechargeEarning", 2).let { page<RechargeMonthlyReport>() }
        val ids = arrayOf("earn_trans_bal_rechargeM", "earn_buss_bal_rechargeM", "earn_commis_bal_rechargeM")
        assertTrue(ui.waitFor { figures(page, *ids)[0].isNotEmpty() })
        // When sameMonth2 holds, the 400 and its 8.00 commission join today's figures.
        assertEquals(if (sameMonth2) listOf("3", "₹ 750.000", "₹ 15.000") else listOf("2", "₹ 350.000", "₹ 7.000"), figures(page, *ids))
        val month = { d: Int -> SimpleDateFormat("MMMM yyyy", Locale.ENGLISH).format(cal(d).time) }
        // Only the first and last rows are compared, because the 400 of two days ago may form a
        // month row of its own between them.
        assertEquals(listOf("${month(40)} 6.00", "${month(0)} ${if (sameMonth2) "15.00" else "7.00"}"), search(page, "rechargeM", 40, 0).let { listOf(it.first(), it.last()) })
    }

    @Test fun dmtDailyEarnings() {
        dmt()
        val page = openReport("tvDmtEarning", 0).let { page<DmtDailyReport>() }
        val ids = arrayOf("earn_trans_bal_dmt", "earn_buss_bal_dmt", "earn_commis_bal_dmt", "earn_charge_bal_dmt")
        assertTrue(ui.waitFor { figures(page, *ids)[0].isNotEmpty() })
        // One transfer today: business 1010 − 10 = 1000, commission 4 and charge 10.
        assertEquals(listOf("1", "₹ 1000.000", "₹ 4.000", "₹ 10.000"), figures(page, *ids))
        assertEquals(listOf("${day(2)} 8.00", "${day(0)} 4.00"), search(page, "dmt", 2, 0))
    }

    @Test fun dmtWeeklyEarnings() {
        dmt()
        val page = openReport("tvDmtEarning", 1).let { page<DmtWeeklyReports>() }
        val ids = arrayOf("earn_trans_bal_dmtWeek", "earn_buss_bal_dmtWeek", "earn_commis_bal_dmtWeek", "earn_charge_bal_dmtWeek")
        assertTrue(ui.waitFor { figures(page, *ids)[0].isNotEmpty() })
        // Both transfers lie in the current week: 1000 + 2000 business, 4 + 8 commission, 10 + 20
        // charges.
        assertEquals(listOf("2", "₹ 3000.000", "₹ 12.000", "₹ 30.000"), figures(page, *ids))
        assertEquals(listOf("${day(6)} ${day(0)} 12.00"), search(page, "dmtWeek", 6, 0))
    }

    @Test fun dmtMonthlyEarnings() {
        dmt()
        val page = openReport("tvDmtEarning", 2).let { page<DmtMonthlyReports>() }
        val ids = arrayOf("earn_trans_bal_dmtMonth", "earn_commis_bal_dmtMonth", "earn_charge_bal_dmtMonth")
        assertTrue(ui.waitFor { figures(page, *ids)[0].isNotEmpty() })
        assertEquals(if (sameMonth2) listOf("2", "₹ 12.000", "₹ 30.000") else listOf("1", "₹ 4.000", "₹ 10.000"), figures(page, *ids))
        val month = SimpleDateFormat("MMMM yyyy", Locale.ENGLISH).format(cal(0).time)
        assertEquals("$month ${if (sameMonth2) "12.00" else "4.00"}", search(page, "dmtMonth", 2, 0).last())
    }

    @Test fun aepsDailyEarnings() {
        aeps()
        val page = openReport("tvAepsEarning", 0).let { page<AepsDailyReport>() }
        val ids = arrayOf("earn_trans_bal", "earn_buss_bal", "earn_commis_bal", "Aeps_r")
        assertTrue(ui.waitFor { figures(page, *ids)[0].isNotEmpty() })
        // The 2000 withdrawal and the 0.0 enquiry make "2", with 2000 of business and 0.5 % of it
        // as commission.
        assertEquals(listOf("2", "₹ 2000.000", "₹ 10.000", "₹ 0.000"), figures(page, *ids))
        // The AEPS pages share the Go button btnGo_aeps, so it is passed in place of the default
        // built from the suffix.
        assertEquals(listOf("${day(2)} 5.00", "${day(0)} 10.00"), search(page, "aeps_daily", 2, 0, go = "btnGo_aeps"))
    }

    @Test fun aListArrivingAfterTheReportIsLeftIsDropped() {
        aeps()
        val page = openReport("tvAepsEarning", 0).let { page<AepsDailyReport>() }
        pickDate(page.findViewById(id("tvSelectFromDate_aeps_daily")), 2)
        pickDate(page.findViewById(id("tvSelectToDate_aeps_daily")), 0)
        // Held directly because its view will be null, which page() would not allow.
        val daily = (ui.top as AppCompatActivity).supportFragmentManager.fragments.filterIsInstance<AepsDailyReport>().single()
        page.findViewById<View>(id("btnGo_aeps")).performClick()
        // The third tab is two pages away, so the daily page's view goes before the reply comes.
        (ui.view("viewPager_aeps") as androidx.viewpager.widget.ViewPager).setCurrentItem(2, false)
        assertNull(daily.view)
        ui.waitMs(1500)
        // Passes when the reply has landed on the missing view and the report screen is still on
        // top.
        assertTrue(ui.top is AepsEarningReportActivity)
    }

    @Test fun aepsWeeklyEarnings() {
        aeps()
        val page = openReport("tvAepsEarning", 1).let { page<AepsWeeklyReports>() }
        val ids = arrayOf("earn_trans_bal_week", "earn_buss_bal_Week", "earn_commis_bal_week")
        assertTrue(ui.waitFor { figures(page, *ids)[0].isNotEmpty() })
        assertEquals(listOf("3", "₹ 3000.000", "₹ 15.000"), figures(page, *ids))
        assertEquals(listOf("${day(6)} ${day(0)} 15.00"), search(page, "aeps_week", 6, 0, go = "btnGo_aeps"))
    }

    @Test fun aepsMonthlyEarnings() {
        aeps()
        val page = openReport("tvAepsEarning", 2).let { page<AepsMonthlyReports>() }
        val ids = arrayOf("earn_trans_bal_month", "earn_commis_bal_month")
        assertTrue(ui.waitFor { figures(page, *ids)[0].isNotEmpty() })
        assertEquals(if (sameMonth2) listOf("3", "₹ 15.000") else listOf("2", "₹ 10.000"), figures(page, *ids))
        val month = SimpleDateFormat("MMMM yyyy", Locale.ENGLISH).format(cal(0).time)
        assertEquals("$month ${if (sameMonth2) "15.00" else "10.00"}", search(page, "aepsMonthly", 2, 0).last())
    }

    @Test fun earningListsIgnoreAnInvertedRangeAndReportAnEmptyOne() {
        aeps()
        val page = openReport("tvAepsEarning", 0).let { page<AepsDailyReport>() }
        // From today back to two days ago is inverted: no search runs, the list gets no adapter
        // and no rows come back.
        assertEquals(listOf<String>(), search(page, "aeps_daily", 0, 2, go = "btnGo_aeps"))
        assertNull(page.findViewById<RecyclerView>(id("recycle_aeps_daily")).adapter)
        // A valid range without records gives no rows and a toast naming the dates.
        assertEquals(listOf<String>(), search(page, "aeps_daily", 30, 20, go = "btnGo_aeps"))
        assertEquals("No earnings found from ${day(30)} to ${day(20)}", ui.toast())
    }

    @Test fun weeklyAnalyticsCharts() {
        recharges(); dmt(); aeps()
        txn("AEPS", 700.5, 3)
        openReport("tvAnalytics", 0)
        assertTrue(ui.waitFor { (ui.view("barChart") as BarChart).data != null && (ui.view("pieChart") as PieChart).data != null })
        val pie = (ui.view("pieChart") as PieChart).data!!.dataSet.entries.associate { it.label to it.value }
        // AEPS is 2000 + 0 + 1000 + 700.5. DMT is business without charges, excluding the
        // commission record. Recharge is 100 + 250 + 400, without the record from forty days back.
        assertEquals(mapOf("AEPS" to 3700.5f, "DMT" to 3000f, "Recharge" to 750f), pie)
        assertEquals(listOf("₹ 3700.50", "₹ 3000.00", "₹ 750.00"), listOf("tvAepsAmount", "tvDmtAmount", "tvRechargeAmount").map { ui.text(it) })
        val bars = (ui.view("barChart") as BarChart).data!!.dataSets[0].entries.associate { it.x.toInt() to it.y }
        // Bars are keyed 0 to 6, from Calendar.DAY_OF_WEEK's 1 for Sunday to 7 for Saturday.
        val weekday = { d: Int -> cal(d)[Calendar.DAY_OF_WEEK] - 1 }
        assertEquals(350f + 1000f + 2000f, bars[weekday(0)])
        assertEquals(400f + 2000f + 1000f, bars[weekday(2)])
        assertEquals(700.5f, bars[weekday(3)])
        // Yesterday has no records, yet its bar exists with 0.
        assertEquals(0f, bars[weekday(1)])
    }

    @Test fun dayBookFromTheDrawer() {
        recharges(); dmt()
        ui.login().click("rl_daybook")
        assertTrue(ui.top is DayBookActivity)
        assertTrue(ui.waitFor { rows("rvDayBook").isNotEmpty() })
        // Today's successful records of customer 1001 are grouped by type. The failed 50 and
        // customer 1000's 80 are absent, and DMT shows the full debit of 1010.
        assertEquals(listOf("Mobile Recharge|Transactions : 1|Amount : 100.00", "DTH Recharge|Transactions : 1|Amount : 250.00",
            "DMT|Transactions : 1|Amount : 1010.00", "DMT Commission|Transactions : 1|Amount : 4.00"), rows("rvDayBook"))
        pickDate(ui.view("tvDayBookDate") as TextView, 2)
        // Two days ago holds the Electricity Bill and the 2020 DMT.
        assertTrue(ui.waitFor { rows("rvDayBook").size == 2 })
        assertEquals("Electricity Bill|Transactions : 1|Amount : 400.00", rows("rvDayBook")[0])
        pickDate(ui.view("tvDayBookDate") as TextView, 5)
        assertTrue(ui.waitFor { rows("rvDayBook").isEmpty() })
        assertEquals("No transactions on ${day(5)}", ui.toast())
    }

    @Test fun allRechargeReportsByDateAndNumber() {
        recharges()
        ui.login().launch<AllRechargeReportsActivity>()
        // The default range shows today's three recharges, the failed one included.
        assertTrue(ui.waitFor { rows("rvRechargeHistory").size == 3 })
        assertTrue(rows("rvRechargeHistory").any { it.contains("Amount : 50.00") && it.contains("FAILED") })
        pickDate(ui.view("tvFromDate") as TextView, 45)
        ui.click("btnGo")
        // Starting 45 days back adds the 400 bill and the 300 from forty days ago, five in all.
        assertTrue(ui.waitFor { rows("rvRechargeHistory").size == 5 })
        ui.click("btnSearch")
        assertEquals("Invalid Number", (ui.view("etSearchNumber") as TextView).error.toString())
        ui.type("etSearchNumber", "9812345678").click("btnSearch")
        assertTrue(ui.waitFor { rows("rvRechargeHistory").size == 1 })
        assertTrue(rows("rvRechargeHistory")[0].startsWith("9812345678|Airtel|Amount : 100.00|SUCCESS"))
    }

    /** The rows of a screen's list, each as its texts joined by "|". */
    private fun rows(listId: String): List<String> {
        val list = ui.view(listId) as RecyclerView
        return (0 until (list.adapter?.itemCount ?: 0)).map { i ->
            ui.row(listId, i).all().filterIsInstance<TextView>().joinToString("|") { it.text }
        }
    }
}
