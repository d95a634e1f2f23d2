/*
 * Drives the Aadhaar and PAN KYC flow through the real screens under Robolectric, against the
 * in-process Backend, whose account "1001" the tests read and change directly. Each test signs in,
 * waits for the dashboard to load its KYC status, then taps the drawer item. The screen or toast
 * that follows depends on the account's KYC fields, so the full-flow test blanks them before
 * signing in.
 */
package com.pelranix.esaypayall.aadhaar_verification

import android.view.View
import android.widget.EditText
import com.pelranix.esaypayall.DashboardActivity
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.Ui
import com.pelranix.esaypayall.backend.Backend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class KycTest {
    private val ui = Ui()

    /** Signs in and closes the dashboard's notice, as a user does. */
    private fun signIn(mobile: String = "9876543210", password: String = "Asha@1234"): Ui {
        ui.login(mobile, password)
        // check throws IllegalStateException if the notice never appears, so the test fails before
        // later taps land on the wrong window.
        check(ui.waitFor { ui.dialog?.findViewById<View>(R.id.ivClose) != null })
        return ui.click("ivClose")
    }
    /**
     * A getter, so every access re-reads the account; the !! turns a missing account into a
     * NullPointerException.
     */
    private val acc get() = Backend.state.account("1001")!!

    /** The drawer's "Aadhaar verification" item, once the dashboard has loaded. */
    private fun openKycItem() {
        // The tap happens only once the dashboard has filled its PAN KYC status from the server.
        assertTrue(ui.waitFor { (top as DashboardActivity).pan_kyc_status.isNotEmpty() })
        ui.click("rl_aadhaar_verification")
    }

    @Test fun completedKycSaysSo() {
        signIn()
        openKycItem()
        assertEquals("KYC Already Completed", ui.toast())
    }

    @Test fun aadhaarOtpThenPanCompletesKyc() {
        // With both statuses invalid and both numbers blank, the drawer item opens the Aadhaar
        // screen instead of the completed-KYC toast.
        acc.aadhar_kyc_status = "invalid"
        acc.pan_kyc_status = "invalid"
        acc.aadhaar_number = ""
        acc.pan_number = ""
        signIn()
        openKycItem()
        assertTrue(ui.top is AadhaarNumberVerificationActivity)
        // A ten-digit number is refused on the screen itself, so the field error is checked at
        // once, with no wait.
        ui.type("etAadharCardNumber", "2345678901").click("btnSendOtp")
        assertEquals("Invalid Aadhaar Number", (ui.view("etAadharCardNumber") as EditText).error?.toString())
        ui.type("etAadharCardNumber", "345678901234").click("btnSendOtp")
        assertTrue(ui.waitFor { toast() == "Aadhaar number already registered" })
        ui.type("etAadharCardNumber", "456789012345").click("btnSendOtp")
        assertTrue(ui.waitFor { ui.dialog != null })
        // The OTP is the first six characters of the message part of the last SMS the backend
        // sent; the wrong code is chosen so that it can never equal the real one.
        val otp = Backend.state.sms.last().second.take(6)
        ui.type("etOtp", if (otp == "000000") "111111" else "000000").click("tvConfirmOtp")
        assertTrue(ui.waitFor { toast() == "Invalid OTP" })
        // A rejected OTP leaves the account's Aadhaar status unchanged.
        assertEquals("invalid", acc.aadhar_kyc_status)
        ui.click("btnSendOtp")
        assertTrue(ui.waitFor { ui.dialog != null })
        ui.type("etOtp", Backend.state.sms.last().second.take(6)).click("tvConfirmOtp")
        assertTrue(ui.waitFor { top is PancardVerificationActivity })
        assertEquals("456789012345", acc.aadhaar_number)

        // A PAN that is already registered is refused by the server; a fresh one finishes KYC and
        // returns to the dashboard.
        ui.type("etPanCardNumber", "BCDPK2345G").click("btnSubmit")
        assertTrue(ui.waitFor { toast() == "PAN number already registered" })
        ui.type("etPanCardNumber", "CDEPS3456H").click("btnSubmit")
        assertTrue(ui.waitFor { top is DashboardActivity })
        assertEquals("PAN verified successfully", ui.toast())
        assertEquals(listOf("valid", "valid"), listOf(acc.aadhar_kyc_status, acc.pan_kyc_status))
    }
}
