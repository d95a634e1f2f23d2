/*
 * Exercises the AEPS screens end to end under Robolectric. Dashboard tiles route to onboarding,
 * bank registration, authentication or the transaction screen, depending on the account's AEPS
 * fields. Every biometric step is answered through the Ui helper's RD capture. A transaction first
 * sends the merchant to the day's authentication; once that succeeds, backing out and proceeding
 * again goes straight to capture. Results are checked in the dialog text and in the Backend's
 * records and balances, and the helpers must run in a user's order because each one waits for the
 * screen the previous step opened.
 */
package com.pelranix.esaypayall.activities_aeps

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.pelranix.esaypayall.AepsActivity
import com.pelranix.esaypayall.AepsRegistrationActivity
import com.pelranix.esaypayall.DashboardActivity
import com.pelranix.esaypayall.Ui
import com.pelranix.esaypayall.activities_aeps.aepsfinger.MantraDeviceActivity
import com.pelranix.esaypayall.activities_aeps.aepshistory.AepsDisputeReportActivity
import com.pelranix.esaypayall.activities_aeps.aepshistory.AepsHistoryModel
import com.pelranix.esaypayall.backend.Backend
import com.pelranix.esaypayall.paysprints_aeps.PaysprintsOnboardingActivity
import com.pelranix.esaypayall.reports.recharge_reports.RaiseAepsDispute
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AepsTest {
    private val ui = Ui()
    /**
     * A getter, so each assertion sees the merchant's current balance.
     */
    private val acc get() = Backend.state.account("1001")!!
    private val MERCHANT_AADHAAR = "234567890123"
    private val CUSTOMER = "456789012345"

    /**
     * Finds the customer by Aadhaar in the backend table; first throws if there is no match, and
     * the balance comes back as its stored string, such as "7900.00".
     */
    private fun customerBalance(aadhaar: String) = Backend.state.records("aeps_customers").first { it["aadhaar"] == aadhaar }["balance"]

    private fun loginAndTap(tile: String): Ui {
        ui.login()
        // The tile is tapped only after both dashboard fields have been loaded.
        check(ui.waitFor { (top as DashboardActivity).let { it.birthCertificateStatus.isNotEmpty() && it.userwise_aeps1_status.isNotEmpty() } })
        return ui.click(tile)
    }

    /** Answers the RD service's capture intent with a PID block built from the PID options asked, then waits for the server. */
    private fun fingerprint(placed: Boolean = true): Ui {
        // placed = false stands for no finger on the sensor. The wait's result is ignored, so a
        // progress bar that stays visible shows up later as a failed check on the dialog or status
        // text.
        ui.rd(placed)
        ui.waitFor { view("progress_bar").visibility != View.VISIBLE }
        return ui
    }

    /**
     * The !! fails at once when no dialog is showing; android.R.id.message holds an AlertDialog's
     * message text.
     */
    private fun dialogText() = ui.dialog!!.findViewById<TextView>(android.R.id.message).text.toString()

    private fun okDialog() {
        (ui.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the work the button posted before the next assertion.
        ui.settle()
    }

    private fun pickBank(row: Int) {
        // The bank list comes from the server, so the chooser is opened only after it has loaded.
        check(ui.waitFor { (top as AepsTransactionActivity).bankList.isNotEmpty() })
        ui.click("tvAepsBank")
        val list = (ui.dialog as AlertDialog).listView
        // The row view is built from the adapter, so the click listener gets the view, position
        // and id of a real tap.
        list.performItemClick(list.adapter.getView(row, null, list), row, row.toLong())
        ui.settle()
    }

    /** The day's merchant authentication, through the screen the transaction screen sends to. */
    private fun authenticateMerchant(aadhaar: String = MERCHANT_AADHAAR) {
        ui.type("etAepsAadharNotrasaction", aadhaar).type("etAepsMobileNumbertransaction", "9876543210").click("btnSubmit")
        ui.click("btnCapture")
        fingerprint()
    }

    private fun transact(type: String, bankRow: Int, aadhaar: String, amount: String = "") {
        ui.click(type)
        pickBank(bankRow)
        ui.type("etAepsAadharNo", aadhaar).type("etAepsMobileNo", "9822001122")
        // Balance enquiry and mini statement pass no amount, so the amount field is not touched.
        if (amount.isNotEmpty()) ui.type("etAepsAmount", amount)
        ui.click("btnAepsProceed")
    }

    /** From the dashboard tile: a cash withdrawal asks for the day's merchant authentication first, then goes through. */
    @Test
    fun cashWithdrawalFromTileAfterMerchantAuthentication() {
        loginAndTap("rl_aeps_service1")
        assertTrue(ui.top is AepsTransactionActivity)
        // With no merchant authentication yet for the day, proceeding opens the authentication
        // screen instead of capture.
        transact("rbCashWithdrawal", 0, CUSTOMER, "500")
        assertTrue(ui.top is AepsKycAuthetication)

        authenticateMerchant()
        assertEquals("Merchant authenticated successfully", dialogText())
        okDialog()
        // Back returns to the transaction screen with its entries kept, so the next proceed
        // reaches capture directly.
        ui.back()
        assertTrue(ui.top is AepsTransactionActivity)

        ui.click("btnAepsProceed").click("btnCapture")
        fingerprint()
        // Passing dialogText() as the message shows the whole dialog text on failure. Taken with
        // the other tests, the figures imply a starting customer balance of 8400 and a merchant
        // AEPS balance of 1250: 8400 − 500 = 7900 and 1250 + 500 = 1750.
        assertTrue(dialogText(), dialogText().startsWith("Status : SUCCESS\nCash withdrawal successful\nAmount : ₹ 500.00\nBalance : ₹ 7900.00"))
        assertEquals(1750.0, acc.aeps_balance, 0.001)
        assertEquals("7900.00", customerBalance(CUSTOMER))
        okDialog()
        assertTrue(ui.top is AepsTransactionActivity)
    }

    @Test
    fun balanceEnquiryMiniStatementAndBankDeclines() {
        // Opens the transaction screen directly with bank2 and a blank customer Aadhaar, without
        // going through a tile.
        ui.login().launch<AepsTransactionActivity> { putExtra("bank", "bank2"); putExtra("cus_adharno", "") }
        ui.click("btnAepsProceed")
        assertEquals("Please Select Bank", ui.toast())
        pickBank(0)
        // An eight-digit Aadhaar is refused on the screen with a field error before any request is
        // sent.
        ui.type("etAepsAadharNo", "45678901").click("btnAepsProceed")
        assertEquals("Invalid Aadhar Number", (ui.view("etAepsAadharNo") as TextView).error)
        ui.type("etAepsAadharNo", CUSTOMER).type("etAepsMobileNo", "9822001122").click("btnAepsProceed")
        authenticateMerchant()
        okDialog()
        ui.back()

        // 9000 is more than the customer's 8400 at the first bank, so the bank declines it.
        transact("rbCashWithdrawal", 0, CUSTOMER, "9000")
        ui.click("btnCapture")
        fingerprint()
        assertTrue(dialogText().startsWith("Status : FAILED\nInsufficient funds in the customer's account"))
        okDialog()
        // At the bank in row 1, this Aadhaar has no linked account.
        transact("rbCashWithdrawal", 1, CUSTOMER, "100")
        ui.click("btnCapture")
        fingerprint()
        assertTrue(dialogText().startsWith("Status : FAILED\nNo account at Bank of Baroda is linked to this Aadhaar number"))
        okDialog()
        // Declined withdrawals leave the merchant balance at its starting 1250.
        assertEquals(1250.0, acc.aeps_balance, 0.001)

        // After a 400 withdrawal the customer has 8400 − 400 = 8000, which the enquiry reports,
        // and the merchant has 1250 + 400 = 1650.
        transact("rbCashWithdrawal", 0, CUSTOMER, "400")
        ui.click("btnCapture")
        fingerprint()
        okDialog()
        transact("rbBalanceEnquiry", 0, CUSTOMER)
        ui.click("btnCapture")
        fingerprint()
        assertTrue(dialogText().contains("Balance enquiry successful") && dialogText().contains("Balance : ₹ 8000.00"))
        okDialog()
        transact("rbMiniStatement", 0, CUSTOMER)
        ui.click("btnCapture")
        fingerprint()
        // A statement line holds a date, Dr, the amount, "AEPS CW" and a twelve-digit number, each
        // separated by two spaces.
        assertTrue(dialogText(), Regex("\n\\d{4}-\\d\\d-\\d\\d  Dr  400.00  AEPS CW \\d{12}").containsMatchIn(dialogText()))
        assertEquals(1650.0, acc.aeps_balance, 0.001)
    }

    @Test
    fun failedCaptureSendsNothing() {
        // Launching the device screen directly with the authenticate flag tests the capture step
        // on its own.
        ui.login().launch<MantraDeviceActivity> {
            putExtra("cus_id", "1001"); putExtra("aadhar_no", MERCHANT_AADHAAR); putExtra("flag", "authenticate")
        }
        ui.click("btnCapture")
        fingerprint(placed = false)
        assertEquals("Capture timed out", ui.text("tvCaptureStatus"))
        // answerOutside returns RESULT_CANCELED with no data, as when the capture app is
        // dismissed.
        ui.click("btnCapture").answerOutside(null, android.app.Activity.RESULT_CANCELED)
        assertEquals("Fingerprint not captured", ui.text("tvCaptureStatus"))
        // Neither failed capture reaches the server, so no merchant authentication is recorded.
        assertTrue(Backend.state.records("aeps_merchant_auth").isEmpty())
    }

    /** Onboarding opens the partner's page outside; the e-KYC completes the AEPS KYC. */
    @Test
    fun onboardingAndEkycFromTile() {
        // A blank AEPS KYC status makes tile 1 open onboarding instead of the transaction screen.
        Backend.state.account("1001")!!.aeps_kyc_status = ""
        loginAndTap("rl_aeps_service1")
        assertTrue(ui.top is PaysprintsOnboardingActivity)
        ui.click("btnStartOnboarding")
        // Onboarding hands off to an outside ACTION_VIEW intent whose address carries the
        // reference of the single onboarding record.
        assertTrue(ui.waitFor { outside?.intent?.action == Intent.ACTION_VIEW })
        val ref = Backend.state.records("aeps_onboarding").single()["ref"]
        assertEquals("https://onboarding.paysvc.example/merchant?ref=$ref", ui.outside!!.intent.dataString)

        ui.click("btnAepsEkyc")
        ui.type("etRegAepsAadharNO", "345678901234").type("etRegAepsMobileNumber", "9876543210").click("btnRegSubmit")
        ui.click("btnCapture")
        fingerprint()
        // An Aadhaar other than the merchant's is refused after capture, and the refusal shows in
        // the status text rather than a dialog.
        assertEquals("Aadhaar number does not match your KYC", ui.text("tvCaptureStatus"))
        ui.top.onBackPressed()
        ui.settle()
        // The mobile number typed earlier is kept, so only the Aadhaar is typed again.
        ui.type("etRegAepsAadharNO", MERCHANT_AADHAAR).click("btnRegSubmit").click("btnCapture")
        fingerprint()
        assertEquals("e-KYC completed", dialogText())
        assertEquals("KYC Completed", acc.aeps_kyc_status)
    }

    /** Tile 2's bank (bank3) is not registered: registration, then authentication, each with the merchant's fingerprint. */
    @Test
    fun bankRegistrationThenAuthenticationFromTile() {
        loginAndTap("rl_aeps_service2")
        assertTrue(ui.top is AepsActivity)
        ui.type("etAepsAadharNo2", MERCHANT_AADHAAR).click("btnSubmit")
        assertEquals("AEPS Registration ( BANK3 )", ui.text("tvCaptureTitle"))
        ui.click("btnCapture")
        fingerprint()
        assertEquals("AEPS registration with BANK3 completed", dialogText())
        assertEquals("Complete", acc.paysprint_aeps_kyc_registration_bank3)
        okDialog()
        ui.back()

        // Tile 2 opens the authentication step only after the reloaded dashboard shows the
        // registration as complete.
        check(ui.waitFor { (top as DashboardActivity).paysprint_aeps_kyc_registration_bank3 == "Complete" })
        ui.click("rl_aeps_service2")
        assertTrue(ui.top is AepsRegistrationActivity)
        ui.type("etAepsAadharNo1", MERCHANT_AADHAAR).click("btnSubmit").click("btnCapture")
        fingerprint()
        assertEquals("AEPS authentication with BANK3 completed", dialogText())
        assertEquals("Complete", acc.paysprint_aeps_kyc_authentication_bank3)
    }

    @Test
    fun raiseDisputeAndSeeItInReport() {
        ui.login().launch<AepsTransactionActivity> { putExtra("bank", "bank2") }
        // The day's merchant authentication comes first again; back, proceed and capture then
        // finish a 200 withdrawal.
        transact("rbCashWithdrawal", 0, CUSTOMER, "200")
        authenticateMerchant()
        okDialog()
        ui.back().click("btnAepsProceed").click("btnCapture")
        fingerprint()
        // last with a predicate picks the newest AEPS transaction and throws if there is none.
        val txn = Backend.state.transactions.last { it.type == "AEPS" }
        okDialog()

        ui.launch<RaiseAepsDispute> { putExtra("aepsHistory", AepsHistoryModel(txn.id)) }
        ui.click("btnRaiseDispute")
        assertEquals("Please Select an Issue", ui.toast())
        // Row 1 of the issue list fills the issue label; the issue and the subject are each
        // checked before anything is sent.
        ui.click("ll_issue").pick("rvspinner", 1)
        assertEquals("Transaction Successful but Service not received", ui.text("tvIssue"))
        ui.click("btnRaiseDispute")
        assertEquals("Please Mention Subject", (ui.view("etSubject") as TextView).error)
        ui.type("etSubject", "Customer did not get the cash").click("btnRaiseDispute")
        assertTrue(ui.waitFor { toast() == "Dispute Raised Successfully" })
        // A second dispute on the same transaction is refused even with a different issue, so the
        // report keeps one record for it.
        ui.click("ll_issue").pick("rvspinner", 0).type("etSubject", "Again").click("btnRaiseDispute")
        assertTrue(ui.waitFor { toast() == "Failed to raise dispute" })

        ui.launch<AepsDisputeReportActivity>()
        // The report loads from the server, so the test waits for the status text first.
        assertTrue(ui.waitFor { text("tvDisputeStatus") == "Status: Pending" })
        assertEquals("Transaction Successful but Service not received", ui.text("tvDisputeIssue"))
        assertEquals("Customer did not get the cash", ui.text("tvDisputeSubject"))
        assertEquals(1, Backend.state.records("aeps_disputes").count { it["aeps_id"] == txn.id })
    }
}
