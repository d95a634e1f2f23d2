/*
 * Checks the payout screens reached from the dashboard's AEPS balance card. The tests cover adding
 * a bank account and verifying it with documents, refusing bad account details, listing accounts,
 * paying out to a verified account, and moving AEPS balance into the main wallet. Tests either go
 * through payoutFromDashboard or launch a screen directly after login. seedVerified writes a
 * verified beneficiary for customer 1001 straight into the payout_accounts records. The money
 * checks rely on account 1001 starting with 1250 AEPS balance and 5000 in the wallet, as the
 * refusal and wallet tests show.
 */
package com.pelranix.esaypayall.payout

import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.pelranix.esaypayall.DashboardActivity
import com.pelranix.esaypayall.Ui
import com.pelranix.esaypayall.backend.Backend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PayoutTest {
    private val ui = Ui()
    /**
     * Read through getters so each use sees the current Backend.state records and account.
     */
    private val accounts get() = Backend.state.records("payout_accounts")
    private val asha get() = Backend.state.account("1001")!!

    /**
     * Presses the dialog's positive button, then settles so the work it starts finishes before the
     * next check.
     */
    private fun ok() { ui.dialog!!.findViewById<View>(android.R.id.button1).performClick(); ui.settle() }

    /**
     * Gives null when no dialog or message view is showing, so waitFor conditions can poll it
     * before the dialog appears without throwing.
     */
    private fun message() = ui.dialog?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /** From the dashboard's AEPS balance card, picks "Payout to Bank" (0) or "Payout to Wallet" (1). */
    private fun payoutFromDashboard(choice: Int) {
        ui.login()
        // The AEPS card is tapped only after the dashboard reports a valid PAN KYC status.
        assertTrue(ui.waitFor { (top as DashboardActivity).pan_kyc_status == "valid" })
        ui.click("ll_AEPSBalance")
        // The choice list is the most recently shown AlertDialog that has a list view, and the row
        // is clicked through the list as a user tap would be.
        val list = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().last { it.listView != null }.listView
        list.performItemClick(list.getChildAt(choice), choice, 0)
        ui.settle()
    }

    private fun seedVerified() {
        // beneid 701 with verified "1" is what lets the bank flow show the Pay button and lets the
        // PayoutActivity test pass a matching model.
        accounts.add(linkedMapOf("beneid" to "701", "cus_id" to "1001", "merchantcode" to "FP9876543210", "bankname" to "HDFC Bank",
            "account" to "50100011122233", "ifsc" to "HDFC0000001", "name" to "Asha Patil", "account_type" to "SAVINGS",
            "verified" to "1", "status" to "Verified"))
    }

    @Test fun addAccountThenUploadDocumentsVerifiesIt() {
        payoutFromDashboard(0)
        assertTrue(ui.top is PayoutAccountActivity)
        ui.click("tvAddBank").click("etBankName")
        assertTrue(ui.waitFor { dialog is com.google.android.material.bottomsheet.BottomSheetDialog })
        ui.pick("rvBankList", 1)
        // The IFSC is typed in lower case; the stored row is expected to hold it in upper case.
        ui.type("etBankAccountNumber", "50100099988877").type("etBankIfscCode", "hdfc0000001")
            .type("etAccountHolderName", "Asha Patil").click("btnSubmit")
        assertTrue(ui.waitFor { top is PayoutAddDocumentsActivity })
        assertEquals("Account added successfully. Please upload Supportive documents to verify it", ui.toast())
        val bene = accounts.single()
        // A new account starts with verified "0" until its documents are uploaded.
        assertEquals(listOf("HDFC Bank", "HDFC0000001", "0"), listOf(bene["bankname"], bene["ifsc"], bene["verified"]))
        ui.click("btnUploadDocs")
        // Submitting with no images is refused, naming the passbook or cancelled cheque first.
        assertEquals("Please Upload Passbook / Cancelled Cheque", ui.toast())
        ui.click("ivPassbook").answerPick("image").click("ivPanCard").answerPick("image").click("btnUploadDocs")
        assertTrue(ui.waitFor { top is PayoutAddAccountActivity })
        assertEquals("Documents uploaded, your account is verified", ui.toast())
        // bene is the map read before the upload, so this expects the stored row itself to have
        // been updated to "1".
        assertEquals("1", bene["verified"])
        // The uploaded documents are stored against the same beneid as the account.
        assertEquals(bene["beneid"], Backend.state.records("payout_docs").single()["beneid"])
    }

    @Test fun badAccountDetailsAreRefused() {
        ui.login().launch<PayoutAddAccountActivity>()
        ui.click("btnSubmit")
        assertEquals("Please Select Bank", ui.toast())
        ui.click("etBankName")
        assertTrue(ui.waitFor { dialog is com.google.android.material.bottomsheet.BottomSheetDialog })
        ui.pick("rvBankList", 0)
        // A six-character IFSC is refused, and nothing is added to payout_accounts.
        ui.type("etBankAccountNumber", "1234567890").type("etBankIfscCode", "SBI001").type("etAccountHolderName", "Asha").click("btnSubmit")
        assertTrue(ui.waitFor { toast() == "Invalid IFSC code" })
        assertTrue(accounts.isEmpty())
    }

    @Test fun listShowsVerifiedAccountsWithPayAndSendsUnverifiedToDocuments() {
        seedVerified()
        accounts.add(linkedMapOf("beneid" to "702", "cus_id" to "1001", "merchantcode" to "FP9876543210", "bankname" to "ICICI Bank",
            "account" to "000401234567", "ifsc" to "ICIC0000001", "name" to "Asha Patil", "account_type" to "SAVINGS",
            "verified" to "0", "status" to "Pending"))
        ui.login().launch<PayoutAccountActivity>()
        assertTrue(ui.waitFor { (view("rvPayoutAccount") as androidx.recyclerview.widget.RecyclerView).adapter!!.itemCount == 2 })
        // Row 1 is the unverified 702 account; tapping it opens the documents screen with 702 as
        // the bene_id extra.
        ui.pick("rvPayoutAccount", 1)
        assertTrue(ui.top is PayoutAddDocumentsActivity)
        assertEquals("702", ui.top.intent.getStringExtra("bene_id"))
    }

    @Test fun payoutToVerifiedBankAccountMovesAepsBalance() {
        seedVerified()
        payoutFromDashboard(0)
        assertTrue(ui.waitFor { text("tvBankAccountNo") == "Account No : 50100011122233" })
        assertEquals(View.VISIBLE, ui.view("btnPay").visibility)
        ui.click("btnPay")
        assertTrue(ui.top is PayoutActivity)
        ui.type("etAmountPay", "500").pick("spinner_type", 1).click("btnSendMoneyAeps")
        // 500 with a 5.00 charge is confirmed first; the balance only moves after OK.
        assertTrue(ui.waitFor { message() == "Amount : ₹500 \nCharge :₹5.00" })
        ok()
        assertTrue(ui.waitFor { message()?.startsWith("Amount : ₹500 \nCharge :₹5.00 \nStatus :IMPS payout of ₹500.00") == true })
        // 1250 less the 500 amount and the 5.00 charge leaves 745.
        assertEquals(745.0, asha.aeps_balance, 0.001)
        ok()
        assertTrue(ui.waitFor { top is PayoutHistoryActivity && (view("lvPayoutHistory") as ListView).count == 1 })
        val row = (ui.view("lvPayoutHistory") as ListView).adapter.getItem(0) as String
        // row is passed as the failure message, so a mismatch shows the whole history line.
        assertTrue(row, row.startsWith("Amount : ₹ 500.00\nType : payoutToBank\nBank : HDFC Bank\nAccount No : 50100011122233\nStatus : SUCCESS"))
    }

    @Test fun payoutAboveAepsBalanceIsRefused() {
        seedVerified()
        ui.login().launch<PayoutActivity> { putExtra("payoutAccountModel", PayoutAccountModel("701", "FP9876543210", "HDFC Bank",
            "50100011122233", "HDFC0000001", "Asha Patil", "SAVINGS", "1", "Verified")) }
        // Zero is flagged on the field before any balance check.
        ui.type("etAmountPay", "0").click("btnSendMoneyAeps")
        assertEquals("Invalid Amount", (ui.view("etAmountPay") as android.widget.EditText).error)
        // 1248 is below the 1250 balance yet is refused and the balance stays, so the check weighs
        // more than the bare amount.
        ui.type("etAmountPay", "1248").click("btnSendMoneyAeps")
        assertTrue(ui.waitFor { toast() == "Insufficient AEPS balance" })
        assertEquals(1250.0, asha.aeps_balance, 0.001)
    }

    @Test fun payoutToWalletMovesAepsToMainWallet() {
        payoutFromDashboard(1)
        assertTrue(ui.waitFor { top is PayoutToWalletActivity && text("tvAepsWalletBalance") == "AEPS Balance : ₹ 1250.00" })
        // 2000 exceeds the 1250 AEPS balance; the refusal only comes after the confirm dialog's
        // OK.
        ui.type("etPayoutAmount", "2000").click("btnPayoutToWallet")
        ok()
        assertTrue(ui.waitFor { toast() == "Insufficient AEPS balance" })
        ui.type("etPayoutAmount", "250").click("btnPayoutToWallet")
        ok()
        assertTrue(ui.waitFor { message() == "Amount : ₹250 \nStatus :₹250.00 moved to your main wallet" })
        // 250 moves across: 1250 less 250 leaves 1000 AEPS balance, and 5000 plus 250 gives 5250
        // in the wallet.
        assertEquals(1000.0, asha.aeps_balance, 0.001)
        assertEquals(5250.0, asha.wallet, 0.001)
        ok()
        assertTrue(ui.waitFor { top is PayoutHistoryActivity && (view("lvPayoutHistory") as ListView).count == 1 })
    }
}
