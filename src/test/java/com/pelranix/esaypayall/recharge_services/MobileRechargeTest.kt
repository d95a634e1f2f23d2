/*
 * Drives the Mobile recharge screen end to end under Robolectric through the shared Ui helper, and
 * checks both the screens and the Backend.state records behind them. Each test first calls open(),
 * which signs in, waits for the dashboard's service statuses and arrives at a wallet of 5000.00.
 * Prepaid tests then go through recharge(), which waits for each dialog before typing into it.
 * Wallet figures are checked as the amount debited plus a credit of 2 % of it, so 199 leaves
 * 4801.00 + 3.98.
 */
package com.pelranix.esaypayall.recharge_services

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.pelranix.esaypayall.DashboardActivity
import com.pelranix.esaypayall.Ui
import com.pelranix.esaypayall.backend.Backend
import com.pelranix.esaypayall.scratchcard.NewScratchCardActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MobileRechargeTest {
    private val ui = Ui()
    /**
     * A getter, not a stored value, so each read looks up account 1001 again and sees the balance
     * after the latest step. The !! fails the test at once if the account is absent.
     */
    private val acc get() = Backend.state.account("1001")!!

    /**
     * Presses the dialog's positive button and lets queued work run, so the next step sees the
     * screen the dialog leads to.
     */
    private fun ok() { ui.dialog!!.findViewById<View>(android.R.id.button1).performClick(); ui.settle() }

    private fun message() = ui.dialog!!.findViewById<TextView>(android.R.id.message).text.toString()

    /** Signs in and opens Mobile recharge from its dashboard tile, once the service switches are in. */
    private fun open() {
        ui.login()
        assertTrue(ui.waitFor { (top as DashboardActivity).let { it.mobile_prepaid_status == "active" && it.pan_kyc_status == "valid" } })
        ui.click("rl_mobileRecharge")
        assertTrue(ui.top is MobileRechargeActivity)
        assertTrue(ui.waitFor { text("tvWalletBalance").endsWith("5000.00") })
    }

    /** Number (its operator is looked up), amount, recharge, PIN; waits for the status dialog. */
    private fun recharge(number: String, amount: String, pin: String = "1234") {
        ui.type("etMobileNumberPrepaid", number)
        // Typing the number starts the operator lookup. Waiting for "Airtel" keeps the amount from
        // being entered before the lookup fills the field.
        assertTrue(ui.waitFor { text("tvChooseOperator") == "Airtel" })
        ui.type("etAmountPrepaid", amount).click("cvRechargePrepaidBtn")
        assertTrue(ui.waitFor { dialog?.findViewById<View>(com.pelranix.esaypayall.R.id.etPin) != null })
        ui.type("etPin", pin).click("tvConfirmPin")
        // Returns once a message dialog is up, whatever its outcome, so callers read message() to
        // tell a success from a refusal.
        assertTrue(ui.waitFor { dialog?.findViewById<View>(android.R.id.message) != null })
    }

    @Test fun prepaidRechargeFromTheDashboardDebitsTheWalletAndOpensTheScratchCard() {
        open()
        recharge("9876501234", "199")
        assertEquals("Recharge of Rs 199.00 for 9876501234 is successful", message())
        // 4801.0 is 5000 − 199, and 3.98 is 2 % of 199 credited back. The scratch card below
        // receives the same 3.98 as its reward.
        assertEquals(4801.0 + 3.98, acc.wallet, 0.001)
        val t = Backend.state.transactions.last { it.type == "Mobile Recharge" }
        // The operator is stored as the code "AT", while the screen shows "Airtel".
        assertEquals(listOf("Mobile Recharge", "SUCCESS", "9876501234", "AT"), listOf(t.type, t.status, t.details["number"], t.details["operator"]))
        ok()
        assertTrue(ui.top is NewScratchCardActivity)
        assertEquals("199", ui.top.intent.getStringExtra("amount"))
        assertEquals("3.98", ui.top.intent.getStringExtra("reward_amount"))
    }

    @Test fun repeatWrongPinAndShortBalanceStopTheRecharge() {
        open()
        recharge("9876501234", "199")
        ok(); ui.back()
        // There is no PIN step here: the same number and amount again raise a duplicate warning
        // straight after the button.
        ui.type("etMobileNumberPrepaid", "9876501234").type("etAmountPrepaid", "199").click("cvRechargePrepaidBtn")
        assertTrue(ui.waitFor { dialog?.findViewById<View>(android.R.id.message) != null })
        assertTrue(message().startsWith("Same recharge of Rs 199.00 for 9876501234 was done at "))
        ok()
        recharge("9876501234", "149", pin = "9999")
        assertEquals("Invalid PIN", message())
        ok()
        // Set on the account directly so 149 exceeds the wallet. The PIN is correct, so the
        // balance is the only reason left.
        acc.wallet = 100.0
        recharge("9876501234", "149")
        assertEquals("Insufficient wallet balance", message())
        ok()
        assertTrue(ui.top is MobileRechargeActivity)
        assertEquals(100.0, acc.wallet, 0.001)
        // Only the first recharge produced a record; the duplicate, wrong-PIN and short-balance
        // attempts left none.
        assertEquals(1, Backend.state.transactions.count { it.type == "Mobile Recharge" })
        ui.back()   // the dashboard's news marquee runs forever: the step must still end
        assertTrue(ui.top is DashboardActivity)
    }

    @Test fun browsePlansByOperatorAndCircleFillsTheAmount() {
        open()
        ui.click("cvBrowsePlans")
        assertEquals("Invalid Operator", (ui.view("tvChooseOperator") as EditText).error)
        // Without an operator the plans button sets an error and opens nothing. Index 0 of the
        // operators is picked, then the circle list is filtered by "maha" before its first row is
        // taken.
        ui.click("tvChooseOperator").pick("rvspinner", 0)
        ui.click("etCircle").type("etSearchCircle", "maha").pick("rvCircleList", 0)
        assertEquals("Maharashtra", ui.text("etCircle"))
        ui.click("cvBrowsePlans")
        assertTrue(ui.waitFor { dialog?.findViewById<View>(com.pelranix.esaypayall.R.id.tvCombo) != null })
        ui.pick("rvOffers", 0)
        assertEquals("500", ui.text("etAmountPrepaid"))
        ui.click("cvBrowsePlans")
        assertTrue(ui.waitFor { dialog?.findViewById<View>(com.pelranix.esaypayall.R.id.tvCombo) != null })
        // The SMS tab has no plans, so only a toast appears, and the dialog stays open for the
        // combo tab.
        ui.click("tvSms")
        assertEquals("No Plans Available", ui.toast())
        ui.click("tvCombo").pick("rvOffers", 0)
        assertEquals("299", ui.text("etAmountPrepaid"))
    }

    @Test fun rOffersForTheNumberFillTheAmount() {
        open()
        ui.click("cvOffer")
        assertEquals("Invalid Mobile", (ui.view("etMobileNumberPrepaid") as EditText).error)
        ui.type("etMobileNumberPrepaid", "9876501234")
        assertTrue(ui.waitFor { text("tvChooseOperator") == "Airtel" })
        ui.click("cvOffer")
        assertTrue(ui.waitFor { dialog?.findViewById<View>(com.pelranix.esaypayall.R.id.rvOffers) != null })
        ui.pick("rvOffers", 0)
        assertEquals("179", ui.text("etAmountPrepaid"))
    }

    @Test fun postpaidBillIsPaidFromItsTab() {
        open()
        ui.type("etMobileNumberPostpaid", "7021004455").type("etAmountPostpaid", "649").click("btnPayPostpaid")
        // Number and amount are filled, so the missing operator is what stops the payment. Index 1
        // of the list is "Jio Postpaid".
        assertEquals("Invalid Operator", (ui.view("etOperatorPostpaid") as EditText).error)
        ui.click("etOperatorPostpaid").pick("rvspinner", 1)
        assertEquals("Jio Postpaid", ui.text("etOperatorPostpaid"))
        ui.click("btnPayPostpaid")
        assertTrue(ui.waitFor { dialog?.findViewById<View>(com.pelranix.esaypayall.R.id.etPin) != null })
        ui.type("etPin", "1234").click("tvConfirmPin")
        assertTrue(ui.waitFor { dialog?.findViewById<View>(android.R.id.message) != null })
        assertEquals("Recharge of Rs 649.00 for 7021004455 is successful", message())
        // 5000 − 649 = 4351, plus 12.98, which is 2 % of 649; the amount field is cleared
        // afterwards.
        assertEquals(4351.0 + 12.98, acc.wallet, 0.001)
        assertEquals("Postpaid Bill", Backend.state.transactions.last { it.amount == 649.0 }.type)
        assertEquals("", ui.text("etAmountPostpaid"))
    }
}
