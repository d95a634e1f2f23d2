/*
 * Drives the merchant signup flow from the login screen through Aadhaar OTP and PAN checks to the
 * register button, and checks both the screens and the accounts, SMS messages and orders kept in
 * the shared Backend.state. Every test starts at LoginActivity. openRegister, verifyAadhaar and
 * fill must run in that order, because each one types into RegisterActivity only after the step
 * before has brought it up. Tests that change Backend.state.settings do so before launching, so
 * the register screen sees the new values when it loads.
 */
package com.pelranix.esaypayall.authentication

import android.view.View
import com.pelranix.esaypayall.Ui
import com.pelranix.esaypayall.backend.Backend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RegisterTest {
    private val ui = Ui()
    /**
     * Takes the first run of six digits from the text of the newest SMS. The !! throws if that
     * message holds no six-digit code, so it may be read only after the app has asked for an OTP.
     */
    private val lastSmsCode get() = Regex("\\d{6}").find(Backend.state.sms.last().second)!!.value

    private fun openRegister() {
        ui.launch<LoginActivity>()
        // The click is repeated inside the condition, so the test keeps tapping until
        // RegisterActivity is on top.
        assertTrue(ui.waitFor { click("btnRegister"); top is RegisterActivity })
        // Waits until the package radio is hidden and the progress bar is gone, so no later typing
        // races the settings reply.
        assertTrue(ui.waitFor { view("rbB2b").visibility == View.GONE && view("progress_bar").visibility != View.VISIBLE })
    }

    /**
     * The otp lambda lets a test turn the real SMS code into a wrong one; by default it passes the
     * code through unchanged.
     */
    private fun verifyAadhaar(aadhaar: String = "456789012345", otp: (String) -> String = { it }) {
        ui.type("etAadhaarNumber", aadhaar).click("btnVerifyAadhaar")
        // The OTP field belongs to a dialog, so the test waits for that dialog before typing the
        // code.
        assertTrue(ui.waitFor { dialog?.findViewById<View>(com.pelranix.esaypayall.R.id.etOtp) != null })
        ui.type("etOtp", otp(lastSmsCode)).click("tvConfirmOtp")
    }

    private fun fill(mobile: String = "9012345678") {
        ui.type("etMerchantName", "Meena Joshi").type("etMerchantMobile", mobile)
            .type("etMerchantEmail", "meena.joshi@example.com").type("etAddress", "7 Market Yard, Pune")
    }

    @Test fun freeSignupWithAadhaarOtpAndPan() {
        openRegister()
        verifyAadhaar()
        assertTrue(ui.waitFor { toast() == "Aadhaar verified successfully" })
        assertEquals(View.VISIBLE, ui.view("tvAadhaarVerified").visibility)
        // Once verified, the Aadhaar field is locked so the verified number cannot be edited.
        assertTrue(!ui.view("etAadhaarNumber").isEnabled)
        ui.type("etPanCardNumber", "CDEPJ3456K").click("btnVerifyPan")
        assertTrue(ui.waitFor { toast() == "PAN verified successfully" && view("tvPanVerified").visibility == View.VISIBLE })
        fill()
        ui.type("etReferralNumber", "9876543210").click("btnRegister")
        assertTrue(ui.waitFor { top is LoginActivity })
        assertTrue(ui.toast()!!.startsWith("Registration successful"))
        val acc = Backend.state.account("9012345678")!!
        assertEquals("456789012345", acc.aadhaar_number)
        assertEquals("CDEPJ3456K", acc.pan_number)
        // The parent_id asserted here matches the account id that later tests fetch with the
        // mobile 9876543210 typed as the referral number.
        assertEquals("1001", acc.parent_id)
        assertEquals("b_2_b", acc.customer_signup_as)
        // The account's generated password is only checked by finding it inside the last SMS sent.
        assertTrue(Backend.state.sms.last().second.contains(acc.password))
    }

    @Test fun signupRefusesUnverifiedOrTakenDetails() {
        openRegister()
        fill()
        ui.click("btnRegister")
        // Registering before any check is refused by a toast that appears at once, so no waitFor
        // is needed, and PAN is asked for before Aadhaar.
        assertEquals("Please Complete PAN Verification", ui.toast())
        ui.type("etPanCardNumber", "ABCPP1234F").click("btnVerifyPan")
        assertTrue(ui.waitFor { toast() == "PAN number already registered" })
        // PAN ABCPP1234F already belongs to a seeded account; CDEPJ3456K is free.
        ui.type("etPanCardNumber", "CDEPJ3456K").click("btnVerifyPan")
        assertTrue(ui.waitFor { view("tvPanVerified").visibility == View.VISIBLE })
        ui.click("btnRegister")
        assertEquals("Please Complete Aadhaar Verification", ui.toast())
        // Maps the real code to a different six-digit value: "000000" becomes "111111" and any
        // other code becomes "000000", so the OTP never matches.
        verifyAadhaar { if (it == "000000") "111111" else "000000" }
        assertTrue(ui.waitFor { toast() == "Invalid OTP" })
        assertEquals(View.GONE, ui.view("tvAadhaarVerified").visibility)
        verifyAadhaar()
        assertTrue(ui.waitFor { view("tvAadhaarVerified").visibility == View.VISIBLE })
        fill(mobile = "9123456780")
        ui.click("btnRegister")
        assertTrue(ui.waitFor { toast() == "Mobile number already registered" })
        assertTrue(ui.top is RegisterActivity)
        // Still two accounts after every refusal, so none of the rejected attempts saved anything.
        assertEquals(2, Backend.state.accounts.size)
    }

    @Test fun paidPackageMustBeChosenThenOpensTheUnpaidPaymentStep() {
        // Turning the B2B signup fee on is what makes the priced package radio appear.
        Backend.state.settings["b_2_b_signup_fee_status"] = "1"
        ui.launch<LoginActivity>()
        assertTrue(ui.waitFor { click("btnRegister"); top is RegisterActivity })
        assertTrue(ui.waitFor { text("rbB2b") == "B2B (Rs. 499)" && view("rbB2b").visibility == View.VISIBLE })
        assertEquals(View.GONE, ui.view("rbB2bp").visibility)
        verifyAadhaar()
        ui.type("etPanCardNumber", "CDEPJ3456K").click("btnVerifyPan")
        assertTrue(ui.waitFor { view("tvPanVerified").visibility == View.VISIBLE && view("tvAadhaarVerified").visibility == View.VISIBLE })
        fill()
        ui.click("btnRegister")
        // With a fee due, signup is blocked until a package is chosen.
        assertEquals("Select Package", ui.toast())
        ui.click("rbB2b").click("btnRegister")
        assertTrue(ui.waitFor { Backend.state.records("signup_orders").isNotEmpty() })
        assertEquals("499.00", Backend.state.records("signup_orders")[0]["amount"])
        // the order opens the payment step; with no UPI app on the phone it stays unpaid, so nothing is registered
        assertTrue(ui.waitFor { runCatching { text("tvRemaining") }.getOrNull() == "Redirecting to Payment Gateway for Amount:- 499" })
        ui.click("rlGooglePay")
        assertEquals("GOOGLE PAY App is not installed.\nDo you want to install the app?",
            ui.dialog!!.findViewById<android.widget.TextView>(android.R.id.message).text.toString())
        assertTrue(ui.top is RegisterActivity)
        assertEquals(null, Backend.state.account("9012345678"))
    }

    @Test fun closedSignupLeavesRegisterButtonInert() {
        Backend.state.settings["signup_status"] = "0"
        ui.launch<LoginActivity>()
        assertTrue(ui.waitFor { toast() == "Registration is closed at the moment" })
        ui.click("btnRegister")
        assertTrue(ui.top is LoginActivity)
        // Nothing was started outside the app.
        assertNull(ui.outside)
    }
}
