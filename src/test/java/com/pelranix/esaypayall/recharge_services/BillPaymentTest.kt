/*
 * Runs each bill and recharge screen through fetch, payment and PIN to its receipt or outcome
 * dialog, against Backend.state. tile() enters from the dashboard, and operator() picks from the
 * operator list once it has loaded. pay() goes from the Recharge button through the proceed dialog
 * and the PIN dialog, and receipt() checks the receipt screen against the newest transaction.
 * Account 1001 starts each test with 5000 in the wallet, so each wallet assertion is 5000 less the
 * amounts charged.
 */
package com.pelranix.esaypayall.recharge_services

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.pelranix.esaypayall.DashboardActivity
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.Ui
import com.pelranix.esaypayall.backend.Backend
import com.pelranix.esaypayall.receipt.CableTvReceiptActivity
import com.pelranix.esaypayall.receipt.ElectricityReceiptActivity
import com.pelranix.esaypayall.receipt.FastagReceiptActivity
import com.pelranix.esaypayall.receipt.GasReceiptActivity
import com.pelranix.esaypayall.receipt.HousingSocietyReceiptActivity
import com.pelranix.esaypayall.receipt.InsuranceReceiptActivity
import com.pelranix.esaypayall.receipt.MunicipleTaxesReceiptActivity
import com.pelranix.esaypayall.receipt.WaterReceiptActivity
import com.pelranix.esaypayall.reports.recharge_reports.AllRechargeReportsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BillPaymentTest {
    private val ui = Ui()
    /**
     * Both getters read Backend.state on each use, so last is the newest transaction at the moment
     * of the check.
     */
    private val acc get() = Backend.state.account("1001")!!
    private val last get() = Backend.state.transactions.last()

    /**
     * Presses the dialog's positive button and settles.
     */
    private fun ok() { ui.dialog!!.findViewById<View>(android.R.id.button1).performClick(); ui.settle() }

    /**
     * Throws if no dialog is showing, so it is called only where a dialog is expected.
     */
    private fun message() = ui.dialog!!.findViewById<TextView>(android.R.id.message).text.toString()

    /**
     * Waits until the current dialog contains the view; this is how the PIN dialog and the
     * fetched-bill dialogs are detected.
     */
    private fun showing(id: Int) = ui.waitFor { dialog?.findViewById<View>(id) != null }

    /** Signs in and taps a dashboard tile once the service switches are in. */
    private fun tile(id: String) {
        ui.login()
        // Waits for dth_status "active" and pan_kyc_status "valid" before tapping, so the
        // dashboard has taken in the service switches.
        assertTrue(ui.waitFor { (top as DashboardActivity).let { it.dth_status == "active" && it.pan_kyc_status == "valid" } })
        ui.click(id)
    }

    /** Picks the operator row once the list is in. */
    private fun operator(row: Int) {
        // Waits for the progress bar to go away, so the operator list has loaded before it is
        // opened.
        assertTrue(ui.waitFor { top.findViewById<View>(R.id.progress_bar).visibility != View.VISIBLE })
        ui.click("tvOperatorNameRec").pick("rvspinner", row)
    }

    /** Recharge, the "Proceed" question, the PIN; waits for the next screen or dialog. */
    private fun pay(pin: String = "1234") {
        // Keeps the paying screen so the wait below can tell whether a new screen opened.
        val screen = ui.top
        ui.click("btnRecharge")
        ok()
        assertTrue(showing(R.id.etPin))
        ui.type("etPin", pin).click("tvConfirmPin")
        // Ends when another screen is on top, as with a receipt, or when the paying screen's
        // progress bar is hidden, as after a refusal or an outcome dialog.
        assertTrue(ui.waitFor { top !== screen || screen.findViewById<View>(R.id.progress_bar).visibility != View.VISIBLE })
    }

    private fun receipt(cls: Class<out Activity>, number: String, amount: String) {
        assertEquals(cls, ui.top.javaClass)
        // The amount text is compared without its "₹ " prefix, and the transaction id must match
        // the newest transaction.
        assertEquals(listOf(number, amount, last.id), listOf(ui.text("tvNumber"), ui.text("tvAmount").removePrefix("₹ "), ui.text("tvTransactionId")))
        assertEquals(View.VISIBLE, ui.view("cvReceipt").visibility)
    }

    @Test fun dthRechargeFromItsTileOpensTheReceipt() {
        tile("rl_dthRecharge")
        operator(0)
        ui.click("btnRecharge")
        // Pressing Recharge with the form empty flags the amount field.
        assertEquals("Invalid Amount", (ui.view("etAmount") as EditText).error)
        ui.type("etNumber", "1122334455").type("etAmount", "350")
        pay()
        receipt(CableTvReceiptActivity::class.java, "1122334455", "350")
        assertEquals(listOf("DTH", "Tata Play"), listOf(ui.text("tvService"), ui.text("tvOperator")))
        // 5000 less 350 leaves 4650.
        assertEquals(4650.0, acc.wallet, 0.001)
        assertEquals("DTH Recharge", last.type)
    }

    @Test fun electricityBillIsFetchedThenPaid() {
        tile("rl_electricity")
        // Fetching with no number flags the number field.
        ui.click("btnViewDetails")
        assertEquals("Invalid Number", (ui.view("etNumber") as EditText).error)
        ui.type("etNumber", "170011223344")
        operator(0)
        ui.click("btnViewDetails")
        assertTrue(showing(R.id.btnPay))
        assertEquals("Customer Name : Suresh Pawar", ui.text("tvConsumerName"))
        ui.click("btnPay")
        // The fetched bill amount is filled into etAmount.
        assertEquals("1240.00", ui.text("etAmount"))
        ui.type("etBillingUnit", "312")
        pay()
        receipt(ElectricityReceiptActivity::class.java, "170011223344", "1240.00")
        assertEquals("312", ui.text("tvBillingUnit"))
        // 5000 less 1240 leaves 3760.
        assertEquals(3760.0, acc.wallet, 0.001)
        assertEquals("Electricity Bill", last.type)
        ui.back().click("rl_electricity")
        ui.type("etNumber", "170011223344")
        operator(0)
        ui.click("btnViewDetails")
        // Once paid, the same consumer number has no bill due on a second fetch.
        assertTrue(ui.waitFor { toast() == "No bill due for 170011223344" })
    }

    @Test fun landlineWithTheOperatorDownGivesTheFailedReceiptAndKeepsTheMoney() {
        // Marking the BSL operator down makes the landline payment fail.
        Backend.state.operators.first { it["opcodenew"] == "BSL" }["op_status"] = "down"
        tile("rl_landlineRecharge")
        operator(0)
        ui.type("etNumber", "02024567890").type("etAmount", "589")
        pay()
        // A failed landline payment opens ElectricityReceiptActivity with its failure card, and
        // the wallet stays at 5000.
        assertEquals(ElectricityReceiptActivity::class.java, ui.top.javaClass)
        assertEquals(View.VISIBLE, ui.view("cvFail").visibility)
        assertEquals(listOf("Landline", "02024567890", "ID: 1001"), listOf(ui.text("tvFailedService"), ui.text("tvFailedNumber"), ui.text("tvFailedRetailerId")))
        assertEquals(5000.0, acc.wallet, 0.001)
        assertEquals(listOf("Landline Bill", "FAILED"), listOf(last.type, last.status))
    }

    @Test fun wrongPinAndRepeatedPaymentAreRefused() {
        tile("rl_dthRecharge")
        operator(0)
        ui.type("etNumber", "1122334455").type("etAmount", "350")
        // A wrong PIN is refused with a toast; the same screen then pays with the right PIN.
        pay(pin = "0000")
        assertEquals("Invalid PIN", ui.toast())
        pay()
        ui.back()
        ui.click("rl_dthRecharge")
        operator(0)
        ui.type("etNumber", "1122334455").type("etAmount", "350")
        // The same number and amount from a fresh screen gives the duplicate warning, and the
        // wallet shows only the one 350 charge.
        pay()
        assertEquals("Attention!", ui.text("alertTitle"))
        assertTrue(message().startsWith("Same recharge of Rs 350.00 for 1122334455"))
        assertEquals(4650.0, acc.wallet, 0.001)
    }

    @Test fun lpgBookingIsFetchedThenPaid() {
        tile("rl_lpggas")
        ui.type("etGasNumber", "7700112233")
        operator(0)
        ui.click("btnViewDetails")
        assertTrue(showing(R.id.tvLpgId))
        assertEquals("Customer Name : Lata More", ui.text("tvConsumerName"))
        ui.click("btnPay")
        assertEquals("903.50", ui.text("etAmount"))
        pay()
        receipt(GasReceiptActivity::class.java, "7700112233", "903.50")
        // 5000 less 903.50 leaves 4096.5.
        assertEquals(listOf("LPG Cylinder", 4096.5), listOf(last.type, acc.wallet))
    }

    @Test fun fastagNeedsItsDetailsFirstAndTheStatusLeadsToTheReports() {
        tile("rl_fasttag")
        ui.type("etFastagNumber", "MH12AB1234").type("etAmount", "500")
        operator(0)
        // Paying without fetching first ends in a dialog whose OK leads to the recharge reports.
        pay()
        assertEquals("Please fetch the FASTag details first", message())
        ok()
        assertTrue(ui.top is AllRechargeReportsActivity)
        ui.back().click("rl_fasttag")
        ui.type("etFastagNumber", "MH12AB1234")
        operator(0)
        ui.click("btnViewDetails")
        assertTrue(showing(R.id.btnPay))
        // The fetched details state a minimum recharge of 100; the 500 is typed by hand.
        assertEquals("Min Recharge : 100", ui.text("tvConsumerRecharge"))
        ui.click("btnPay").type("etAmount", "500")
        pay()
        assertEquals("Recharge of Rs 500.00 for MH12AB1234 is successful", message())
        // 5000 less 500 leaves 4500.
        assertEquals(listOf("FASTag Recharge", 4500.0), listOf(last.type, acc.wallet))
        ok()
        assertTrue(ui.top is AllRechargeReportsActivity)
        // The report list holds one row, so the refused first attempt does not appear there.
        assertTrue(ui.waitFor { view("rvRechargeHistory").let { it as androidx.recyclerview.widget.RecyclerView }.adapter!!.itemCount == 1 })
        ui.pick("rvRechargeHistory", 0)
        assertEquals("MH12AB1234", ui.text("tvRechargeNumber"))
        assertEquals("Transaction ID : ${last.id}", ui.text("tvRechargeTxnId"))
    }

    @Test fun insurancePremiumIsFetchedThenPaid() {
        tile("rl_insurance")
        ui.type("etFastagNumber", "912345678")
        operator(0)
        ui.click("btnViewDetails")
        assertTrue(showing(R.id.tvFastag))
        assertEquals(listOf("Customer Name : Sunita Kale", "Due Amount: 2450.00"), listOf(ui.text("tvConsumerName"), ui.text("tvFastag")))
        ui.click("btnPay").type("etAmount", "2450")
        pay()
        receipt(InsuranceReceiptActivity::class.java, "912345678", "2450")
        // 5000 less 2450 leaves 2550.
        assertEquals(listOf("Insurance Premium", 2550.0), listOf(last.type, acc.wallet))
    }

    @Test fun loanEmiIsFetchedThenPaid() {
        tile("rl_loan")
        ui.type("etFastagNumber", "LN4455667788")
        operator(0)
        ui.click("btnViewDetails")
        assertTrue(showing(R.id.btnPay))
        assertEquals("Customer Name : Vikas Patil", ui.text("tvConsumerName"))
        ui.click("btnPay")
        assertEquals("2150.00", ui.text("etAmount"))
        ui.type("etMobileNo", "9822001122")
        pay()
        receipt(FastagReceiptActivity::class.java, "LN4455667788", "2150.00")
        assertEquals("Loan Repayment", ui.text("tvService"))
        // The typed mobile number is stored in the transaction details under mobile_number; 5000
        // less 2150 leaves 2850.
        assertEquals(listOf("Loan Repayment", "9822001122", 2850.0), listOf(last.type, last.details["mobile_number"], acc.wallet))
    }

    /** Cable TV, housing society, municipal tax and water: no screen opens these, so they are launched as a caller would. */
    @Test fun theScreensWithoutAnEntryPayTheirBills() {
        ui.login()
        val cases = listOf(
            Triple(CableTVRechargeActivity::class.java, "etTVNumber", CableTvReceiptActivity::class.java) to "Cable TV",
            Triple(HousingSocietyRechargeActivity::class.java, "etHousingNumber", HousingSocietyReceiptActivity::class.java) to "Housing Society",
            Triple(MunicipalTaxesRechargeActivity::class.java, "etMunicipalNumber", MunicipleTaxesReceiptActivity::class.java) to "Municipal Tax",
            Triple(WaterRechargeActivity::class.java, "etWaterNumber", WaterReceiptActivity::class.java) to "Water Bill")
        // The running expected wallet: each of the four bills takes 100, giving 4900, 4800, 4700
        // and 4600.
        var wallet = 5000.0
        for ((c, type) in cases) {
            ui.launch(android.content.Intent(ui.app, c.first))
            ui.type(c.second, "C100200")
            operator(0)
            ui.type("etAmount", "100")
            pay()
            // Each case checks its own receipt class with the same number and an amount of 100.
            receipt(c.third, "C100200", "100")
            wallet -= 100
            assertEquals(listOf(type, wallet), listOf(last.type, acc.wallet))
        }
    }
}
