/*
 * Exercises fund requests and wallet transfers between accounts through Ui and Backend. The
 * retailer, account 1001, files requests recorded with account 1000 as parent, and is refused the
 * transfer tile. Signing in with the other credentials transfers from account 1000 to its single
 * downline. Each transfer is guarded by a PIN, a five-minute repeat check and the sender's
 * balance. From balances of 20000 and 5000, a transfer of 1000 leaves 19000 and 6000.
 */
package com.pelranix.esaypayall.fund_services

import android.view.View
import android.widget.EditText
import com.pelranix.esaypayall.DashboardActivity
import com.pelranix.esaypayall.Ui
import com.pelranix.esaypayall.backend.Backend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FundsTest {
    private val ui = Ui()
    private val requests get() = Backend.state.records("fund_requests")
    private fun wallet(id: String) = Backend.state.account(id)!!.wallet

    /**
     * Presses the open dialog's positive button, android.R.id.button1, then settles. The !! fails
     * if no dialog is showing.
     */
    private fun ok() { ui.dialog!!.findViewById<View>(android.R.id.button1).performClick(); ui.settle() }

    /**
     * The bank is chosen from a bottom sheet, and the chosen row's name becomes the text of the
     * bank field.
     */
    private fun requestFunds(amount: String, reference: String) {
        ui.type("etRequestAmount", amount).click("tvRequestBank")
        assertTrue(ui.waitFor { dialog is com.google.android.material.bottomsheet.BottomSheetDialog })
        ui.pick("rvBankList", 1)
        assertEquals("Bank of Baroda", ui.text("tvRequestBank"))
        ui.type("etRequestReferenceNo", reference).click("btnRequestFunds")
    }

    @Test fun requestFundsFromTheTileIsRecordedForTheUpline() {
        ui.login().click("rl_requestmoney")
        assertTrue(ui.top is RequestFundsActivity)
        requestFunds("2000", "UTR123456")
        assertTrue(ui.waitFor { top is DashboardActivity })
        assertEquals("Fund request of ₹2000.00 sent successfully", ui.toast())
        val r = requests.single()
        // The amount is stored with two decimals, and the status starts as Pending.
        assertEquals(listOf("1001", "1000", "2000.00", "Bank of Baroda", "UTR123456", "Pending"),
            listOf(r["cus_id"], r["parent_id"], r["amount"], r["bank_name"], r["reference_no"], r["status"]))
    }

    @Test fun requestNeedsAnAmountAndAFreshReference() {
        ui.login().launch<RequestFundsActivity>()
        ui.click("btnRequestFunds")
        assertEquals("Invalid Amount", (ui.view("etRequestAmount") as EditText).error)
        // Seeding a request with reference UTR1 makes the next request using that reference a
        // duplicate.
        requests.add(linkedMapOf("cus_id" to "1001", "reference_no" to "UTR1"))
        requestFunds("500", "UTR1")
        assertTrue(ui.waitFor { toast() == "This reference number has already been submitted" })
        assertTrue(ui.top is RequestFundsActivity)
    }

    @Test fun retailerCannotTransferFunds() {
        ui.login().click("rl_transferMoney")
        assertEquals("This Service is Not Available...!", ui.toast())
        assertTrue(ui.top is DashboardActivity)
    }

    /**
     * Submitting the amount opens a confirmation dialog before the PIN step. ok() accepts it, then
     * the PIN is typed and confirmed.
     */
    private fun transfer(amount: String, pin: String) {
        ui.type("etTransferAmount", amount).click("btnTransferFunds")
        ok()
        ui.type("etPin", pin).click("tvConfirmPin")
    }

    @Test fun distributorTransfersToADownlineWithPin() {
        ui.login("9123456780", "Ravi@1234").click("rl_transferMoney")
        assertTrue(ui.waitFor { top is TransferFundsActivity && (view("lvUsers") as android.widget.ListView).count == 1 })
        ui.pick("lvUsers", 0)
        assertEquals("Transfer to: Asha Patil (9876543210)", ui.text("tvSelectedUser"))
        transfer("1000", "4321")
        assertTrue(ui.waitFor { dialog?.findViewById<android.widget.TextView>(android.R.id.message)?.text ==
            "₹1000.00 transferred to Asha Patil successfully" })
        assertEquals(19000.0, wallet("1000"), 0.001)
        assertEquals(6000.0, wallet("1001"), 0.001)
        ok()
        assertTrue(ui.top is DashboardActivity)
    }

    @Test fun transferStopsOnWrongPinRepeatAndShortBalance() {
        ui.login("9123456780", "Ravi@1234").launch<TransferFundsActivity>()
        assertTrue(ui.waitFor { (view("lvUsers") as android.widget.ListView).count == 1 })
        ui.click("btnTransferFunds")
        assertEquals("Please Select User", ui.toast())
        ui.pick("lvUsers", 0)
        // The wrong PIN 1111 is refused with a toast.
        transfer("100", "1111")
        assertTrue(ui.waitFor { toast() == "Invalid PIN" })
        transfer("100", "4321")
        // The correct PIN moves 100: 20000 → 19900 for the sender.
        assertTrue(ui.waitFor { dialog?.isShowing == true && wallet("1000") == 19900.0 })
        ok()
        // Relaunching gives a fresh screen, so the same user and amount can be sent again, which
        // the five-minute check then refuses.
        ui.launch<TransferFundsActivity>()
        assertTrue(ui.waitFor { (view("lvUsers") as android.widget.ListView).count == 1 })
        ui.pick("lvUsers", 0)
        transfer("100", "4321")
        assertTrue(ui.waitFor { toast() == "Same amount was transferred to this user in the last 5 minutes. Please try later." })
        // 50000 is more than the sender's 19900 balance.
        transfer("50000", "4321")
        assertTrue(ui.waitFor { toast() == "Insufficient wallet balance" })
        // Only the first 100 moved, leaving 19900 and 5100.
        assertEquals(19900.0, wallet("1000"), 0.001)
        assertEquals(5100.0, wallet("1001"), 0.001)
    }
}
