/*
 * Covers money transfer from the dashboard: checking the sender, registering a new sender with an
 * SMS OTP, adding, verifying and deleting beneficiaries, sending money with a PIN, and then the
 * commission history and disputes. Most tests store a sender and beneficiaries straight into
 * Backend.state records with seedSender, sign in through dmtLogin and continue on the beneficiary
 * screen. A few call the Dmt transfer route directly to create a transaction without the UI.
 * Balances are read from account 1001 and transactions from Backend.state, so each test checks
 * both what the screen shows and what the backend stored.
 */
package com.pelranix.esaypayall.dmt

import android.view.View
import com.pelranix.esaypayall.DashboardActivity
import com.pelranix.esaypayall.Ui
import com.pelranix.esaypayall.backend.Backend
import com.pelranix.esaypayall.backend.Dmt
import com.pelranix.esaypayall.backend.Params
import com.pelranix.esaypayall.reports.recharge_reports.RaiseDmtDisputeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DmtTest {
    private val ui = Ui()
    private val sender = "9812345670"
    private val senders get() = Backend.state.records("dmt_senders")
    private val benes get() = Backend.state.records("dmt_beneficiaries")
    private val wallet get() = Backend.state.account("1001")!!.wallet

    /**
     * Beneficiaries get ids starting at 501 and account numbers ending in their index, so the
     * first one is 50100234567890, the number the bank check and the transfer tests expect.
     */
    private fun seedSender(vararg names: String) {
        senders.add(linkedMapOf("mobile" to sender, "first_name" to "Kiran", "cus_id" to "1001"))
        names.forEachIndexed { i, n ->
            benes.add(linkedMapOf("bene_id" to "${501 + i}", "sender" to sender, "name" to n, "bankid" to "2",
                "bankname" to "HDFC Bank", "accno" to "5010023456789$i", "ifsc" to "HDFC0000001"))
        }
    }

    /** Presses the positive button of the showing alert or date picker. */
    private fun ok() { val d = ui.dialog!!; (d.findViewById<View>(android.R.id.button1) ?: error(d.javaClass.name + "\n" + ui.dump())).performClick(); ui.settle() }

    /**
     * The month is zero-based, as in java.util.Calendar, so (1990, 2, 5) is entered as "1990-3-5".
     */
    private fun pickDate(y: Int, m: Int, d: Int) { ui.date("$y-${m + 1}-$d") }

    private fun shows(id: String) = ui.view(id).visibility == View.VISIBLE

    /** Signs in, then checks the sender on the DMT login screen. */
    private fun dmtLogin(mobile: String = sender): Ui {
        ui.login()
        // Waits for the dashboard's DMT status and its announcement, then closes the announcement
        // before the tile is tapped.
        assertTrue(ui.waitFor { (top as DashboardActivity).dmt_status == "active" && dialog != null })
        return ui.click("ivClose").click("rl_dmt").type("etDmtMobile", mobile).click("btnDmtLogin")
    }

    private fun openBeneficiaries() {
        dmtLogin()
        assertTrue(ui.waitFor { top is DmtBeneficiaryActivity && !shows("progress_bar") })
    }

    @Test fun dashboardTileChecksSenderAndOpensBeneficiaries() {
        seedSender("Sunil Deshmukh")
        dmtLogin("12345")
        assertTrue(ui.top is DmtLoginActivity)
        // A five-digit number is rejected on the field itself without leaving the login screen.
        assertEquals("Invalid Mobile", (ui.view("etDmtMobile") as android.widget.EditText).error)
        ui.type("etDmtMobile", sender).click("btnDmtLogin")
        assertTrue(ui.waitFor { toast() == "Sender found" && top is DmtBeneficiaryActivity })
        assertTrue(ui.waitFor { text("tvReciName") == "Sunil Deshmukh" })
        assertEquals("Sender : $sender", ui.text("tvSenderMobile"))
    }

    @Test fun newSenderRegistersWithTheSmsOtp() {
        dmtLogin("9700011122")
        assertTrue(ui.waitFor { shows("cvDmtRegisterPaysprint") })
        assertEquals("9700011122", ui.text("etDmtRegMobileNumberPaysprint"))
        assertTrue(!ui.view("etDmtRegMobileNumberPaysprint").isEnabled)
        // The OTP is read from the first six characters of the last SMS, which must have gone to
        // the mobile being registered.
        val otp = Backend.state.sms.last().let { assertEquals("9700011122", it.first); it.second.take(6) }
        ui.click("btnDmtRegisterPaysprint")
        // The first empty field is the one flagged.
        assertEquals("Invalid First Name", (ui.view("etDmtRegFNamePaysprint") as android.widget.EditText).error)
        ui.type("etDmtRegFNamePaysprint", "Kiran").type("etDmtRegLNamePaysprint", "More")
            .type("etDmtRegAddressPaysprint", "5 Lake Road, Pune").type("etDmtRegPincodePaysprint", "411002")
            .type("etOtpRegPaysprint", otp).click("tvDobPaysprint")
        pickDate(1990, 2, 5)
        assertEquals("1990-3-5", ui.text("tvDobPaysprint"))
        ui.click("btnDmtRegisterPaysprint")
        assertTrue(ui.waitFor { toast() == "Sender registered successfully" && shows("cvDmtLogin") })
        assertEquals("Kiran", senders.single()["first_name"])
        assertEquals("1990-3-5", senders.single()["dob"])
        ui.click("btnDmtLogin")
        assertTrue(ui.waitFor { top is DmtBeneficiaryActivity })
        assertTrue(ui.waitFor { toast() == "No beneficiary added yet" })
    }

    @Test fun wrongOtpRegistersNothing() {
        dmtLogin("9700011122")
        assertTrue(ui.waitFor { shows("cvDmtRegisterPaysprint") })
        ui.type("etDmtRegFNamePaysprint", "Kiran").type("etDmtRegLNamePaysprint", "More")
            .type("etDmtRegAddressPaysprint", "Pune").type("etDmtRegPincodePaysprint", "411002")
            .type("etOtpRegPaysprint", "000000x").click("tvDobPaysprint")
        pickDate(1990, 2, 5)
        ui.click("btnDmtRegisterPaysprint")
        assertTrue(ui.waitFor { toast() == "Invalid OTP" })
        assertTrue(senders.isEmpty())
    }

    private fun fillBeneficiary(acc: String, ifsc: String) {
        ui.type("etBenifAccnNo", acc).type("etConfirmAccount", acc).type("etBenifIFSCNo", ifsc)
    }

    @Test fun addBeneficiaryWithBankFromTheSheet() {
        seedSender()
        openBeneficiaries()
        ui.click("btnAddBeneficiary")
        assertTrue(ui.top is AddBeneficiaryActivity)
        assertEquals(sender, ui.text("etBeneficiaryMobile"))
        ui.type("etBeneficiaryName", "Meena Joshi")
        fillBeneficiary("32165498701", "SBIN0000001")
        ui.type("etAddress", "8 Hill Road").type("etPincode", "4110")
        ui.click("etBeneficiaryBank")
        // The bank sheet loads four banks; the first is State Bank of India, stored with bankid
        // "1".
        assertTrue(ui.waitFor { (view("rvBankList") as androidx.recyclerview.widget.RecyclerView).adapter!!.itemCount == 4 })
        ui.pick("rvBankList", 0)
        assertEquals("State Bank of India", ui.text("etBeneficiaryBank"))
        ui.click("tvDOB")
        pickDate(1985, 11, 1)
        // The checks run in order: account confirmation first, then pincode (the four digits typed
        // earlier), then IFSC. The first two show field errors at once, while the IFSC one arrives
        // as a toast after waiting.
        ui.type("etConfirmAccount", "32165498700").click("btnAddBeneficiary")
        assertEquals("Invalid Bank Account", (ui.view("etConfirmAccount") as android.widget.EditText).error)
        ui.type("etConfirmAccount", "32165498701").click("btnAddBeneficiary")
        assertEquals("Invalid Pincode", (ui.view("etPincode") as android.widget.EditText).error)
        ui.type("etBenifIFSCNo", "SBIN1234").type("etPincode", "411004").click("btnAddBeneficiary")
        assertTrue(ui.waitFor { toast() == "Invalid IFSC code" })
        ui.type("etBenifIFSCNo", "SBIN0000001").click("btnAddBeneficiary")
        assertTrue(ui.waitFor { toast() == "Beneficiary Added Successfully" && top is DmtBeneficiaryActivity })
        assertTrue(ui.waitFor { text("tvReciName") == "Meena Joshi" })
        assertEquals("1", benes.single()["bankid"])
        // The picked date is stored day first: month 11 becomes 12, giving "1/12/1985".
        assertEquals("1/12/1985", benes.single()["dob"])
    }

    @Test fun verifyingAnAccountChargesTheWalletAndFillsTheName() {
        seedSender()
        openBeneficiaries()
        ui.click("btnAddBeneficiary")
        fillBeneficiary("50100234567890", "HDFC0000001")
        ui.click("tvVerifyAccountBtn")
        assertTrue(ui.waitFor { dialog != null })
        ok()
        assertTrue(ui.waitFor { text("etBeneficiaryName") == "Sunil Deshmukh" })
        // Verifying the account costs 3: 5000 goes down to 4997, and the bank's name for it fills
        // the name field.
        assertEquals(4997.0, wallet, 0.001)
        assertEquals("Account Verification", Backend.state.transactions.last().type)
        // an account the bank does not know: nothing is charged
        fillBeneficiary("11112222333", "HDFC0000001")
        ui.click("tvVerifyAccountBtn")
        assertTrue(ui.waitFor { dialog != null })
        ok()
        assertTrue(ui.waitFor { toast() == "Account details could not be verified" })
        // A failed bank check leaves the balance where it was.
        assertEquals(4997.0, wallet, 0.001)
    }

    @Test fun deleteBeneficiaryReloadsTheList() {
        seedSender("Sunil Deshmukh", "Meena Joshi")
        openBeneficiaries()
        assertEquals(2, (ui.view("rvBeneficiary") as androidx.recyclerview.widget.RecyclerView).adapter!!.itemCount)
        ui.click("btnDeleteRecipient")
        // The first beneficiary is removed and the list reloads with the one that remains.
        assertTrue(ui.waitFor { text("tvReciName") == "Meena Joshi" })
        assertEquals(listOf("Meena Joshi"), benes.map { it["name"] })
    }

    private fun startTransfer(amount: String) {
        ui.type("etdmtTransferFundsAmount", amount).click("btnTransferFunds")
    }

    @Test fun transferWithChargeAndPinShowsTheTransaction() {
        seedSender("Sunil Deshmukh")
        openBeneficiaries()
        ui.click("btnSendMoneyRecipient")
        assertTrue(ui.top is DmtTransferFundsActivity)
        assertEquals("Sunil Deshmukh", ui.text("tvRecipientName"))
        // The second spinner entry picks NEFT as the mode.
        ui.pick("spinner1", 1)
        startTransfer("1000")
        assertTrue(ui.waitFor { dialog != null })
        ok()
        ui.type("etPin", "1234").click("tvConfirmPin")
        assertTrue(ui.waitFor { top is ViewDmtTransactionActivity })
        assertTrue(ui.waitFor { text("tvAccountNumber") == "Account Number: 50100234567890" })
        assertEquals("Amount: ₹ 1000.00", ui.text("tvAmount"))
        assertEquals("Commission Received: ₹ 4.00", ui.text("tvCommissionReceived"))
        // 1000 sent plus a 10 charge is taken from the wallet and 4 commission is added back: 5000
        // − 1010 + 4 = 3994.
        assertEquals(5000.0 - 1010.0 + 4.0, wallet, 0.001)
        assertEquals(20001.0, Backend.state.account("1000")!!.wallet, 0.001)
        val t = Backend.state.transactions.first { it.type == "DMT" }
        assertEquals("NEFT", t.details["mode"])
        assertEquals("10.00", t.details["charge"])
    }

    @Test fun transferStopsOnWrongPinShortBalanceAndZeroAmount() {
        seedSender("Sunil Deshmukh")
        openBeneficiaries()
        ui.click("btnSendMoneyRecipient")
        startTransfer("0")
        assertEquals("Amount should be greater than 0", (ui.view("etdmtTransferFundsAmount") as android.widget.EditText).error)
        startTransfer("500")
        assertTrue(ui.waitFor { dialog != null })
        ok()
        ui.type("etPin", "9999").click("tvConfirmPin")
        // A wrong PIN is refused before the balance is checked.
        assertTrue(ui.waitFor { toast() == "Invalid PIN" })
        startTransfer("4995")
        assertTrue(ui.waitFor { dialog != null })
        ok()
        ui.type("etPin", "1234").click("tvConfirmPin")
        // 4995 plus the 10 charge comes to 5005, more than the 5000 wallet, so the transfer is
        // refused and nothing is recorded.
        assertTrue(ui.waitFor { toast() == "Insufficient wallet balance" })
        assertTrue(ui.top is DmtTransferFundsActivity)
        assertEquals(5000.0, wallet, 0.001)
        assertTrue(Backend.state.transactions.isEmpty())
    }

    private fun transferByServer(amount: String): String {
        val p = Params(mapOf("cus_id" to "1001", "senderMobileNumber" to sender, "beneId" to "501", "amount" to amount, "txnType" to "IMPS"))
        // Calls the backend transfer route directly, so a transaction exists without going through
        // the screens.
        Dmt.routes["/dmt/dmtTransactionPaysprint"]!!(p, mapOf())
        // Finds the transaction by its total: the amount plus the 10 charge, for example 210.0 for
        // "200".
        return Backend.state.transactions.first { it.type == "DMT" && it.amount == amount.toDouble() + 10 }.id
    }

    @Test fun commissionHistoryListsTheTransfers() {
        seedSender("Sunil Deshmukh")
        transferByServer("200")
        ui.login().launch<DmtCommissionHistoryActivity>()
        assertTrue(ui.waitFor { text("tvAmount") == "Amount: ₹ 200.00" })
        assertEquals("Status: SUCCESS", ui.text("tvStatusType"))
        assertEquals(Backend.state.transactions.first().details["imps_ref_no"], ui.text("tvTxnId"))
    }

    @Test fun raiseDisputeOnATransfer() {
        seedSender("Sunil Deshmukh")
        val id = transferByServer("300")
        val model = DmtHistoryModel(id, "", "50100234567890", "300.00", "4.00", "1.00", "0.50", "SUCCESS", "")
        ui.login().launch<RaiseDmtDisputeActivity> { putExtra("dmtHistory", model) }
        ui.click("btnRaiseDispute")
        assertEquals("Please Select an Issue", ui.toast())
        // The fourth issue in the list is the debited-but-failed one.
        ui.click("ll_issue").pick("rvspinner", 3)
        assertEquals("Transaction Failed but Money Debited", ui.text("tvIssue"))
        ui.type("etSubject", "Money not credited").click("btnRaiseDispute")
        assertTrue(ui.waitFor { toast() == "Dispute Raised Successfully" })
        val d = Backend.state.records("dmt_disputes").single()
        assertEquals(listOf(id, "Transaction Failed but Money Debited", "Money not credited"), listOf(d["dmt_trnx_id"], d["issue"], d["subject"]))
        ui.click("ll_issue").pick("rvspinner", 0).type("etSubject", "again").click("btnRaiseDispute")
        // A second dispute on the same transaction is refused.
        assertTrue(ui.waitFor { toast() == "Failed to raise dispute" })
    }
}
