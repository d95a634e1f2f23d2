/*
 * Covers sign-in and session handling: splash routing from stored preferences, the intro slides,
 * captcha, password and authenticator checks, password reset by SMS OTP, logout, and the forced
 * return to login when the server ends a session. Tests set the backend's account and session
 * state directly. They then check both the screen reached and what AppPrefs stores, such as
 * isLogin, token and userModel. Server refusals come as toasts or dialogs and are waited for,
 * while field errors appear at once.
 */
package com.pelranix.esaypayall.authentication

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.pelranix.esaypayall.DashboardActivity
import com.pelranix.esaypayall.Ui
import com.pelranix.esaypayall.backend.Auth
import com.pelranix.esaypayall.backend.Backend
import com.pelranix.esaypayall.utils.AppPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthTest {
    private val ui = Ui()
    private val asha get() = Backend.state.account("1001")!!
    /**
     * Casts the top activity on each access and throws if another screen is on top.
     */
    private val login get() = ui.top as LoginActivity

    /**
     * button1 is the dialog's positive button; settle runs the work the click posts.
     */
    private fun ok() { ui.dialog!!.findViewById<View>(android.R.id.button1).performClick(); ui.settle() }

    /**
     * Waits until the screen holds a captcha word, which it gets from the server.
     */
    private fun openLogin() = ui.launch<LoginActivity>().also { assertTrue(ui.waitFor { login.captcha_word.isNotEmpty() }) }

    private fun submit(mobile: String, password: String, captcha: String? = null) {
        ui.type("etLoginMobile", mobile).type("etLoginPassword", password)
        // With no captcha given, the helper fills the field; a given value is typed as it is, for
        // the invalid cases.
        if (captcha == null) ui.typeCaptcha("etCaptcha") else ui.type("etCaptcha", captcha)
        ui.click("btnLogin")
    }

    @Test fun splashRoutesByStoredState() {
        ui.launch()
        assertTrue(ui.top is SplashScreenActivity)
        assertTrue(ui.waitFor { top is IntroSliderActivity })
        ui.click("tvSkip")
        assertTrue(ui.top is LoginActivity)   // the login screen sets IS_FIRST_TIME_USER
        // After the first run the splash goes straight to login and skips the intro.
        ui.restart()
        assertTrue(ui.waitFor { top is LoginActivity })
        ui.login()
        ui.restart()
        assertTrue(ui.top is SplashScreenActivity)
        assertTrue(ui.waitFor { top is DashboardActivity })
        // A stored fingerprint preference makes the splash open the fingerprint screen instead of
        // the dashboard.
        AppPrefs.putBooleanPref("isFingerPrintEnabled", true, ui.app)
        ui.restart()
        assertTrue(ui.waitFor { top is FingerPrintReaderActivity })
        ui.click("btnUsePassword")
        assertTrue(ui.top is LoginActivity)
    }

    @Test fun introSlidesLeadToLogin() {
        ui.launch<IntroSliderActivity>()
        val intro = ui.top
        assertEquals("Next", ui.text("tvNext"))
        // Two Next taps reach the last slide, where the button reads Get Started and Skip is gone.
        ui.click("tvNext").click("tvNext")
        assertEquals("Get Started", ui.text("tvNext"))
        assertEquals(View.GONE, ui.view("tvSkip").visibility)
        ui.click("tvNext")
        assertTrue(ui.top is LoginActivity)
        assertTrue(intro.isFinishing)
    }

    @Test fun captchaLoadsAndRefreshes() {
        openLogin()
        val first = login.captcha_word
        // The word shown is the last value in the backend's captcha map.
        assertEquals(Backend.state.captchas.values.last(), first)
        assertEquals(View.VISIBLE, ui.view("ivRefresh").visibility)
        ui.click("ivRefresh")
        // The wait needs both a new word and the refresh icon visible again.
        assertTrue(ui.waitFor { login.captcha_word != first && view("ivRefresh").visibility == View.VISIBLE })
        assertTrue(ui.waitFor { (view("ivCaptcha") as ImageView).drawable != null })
    }

    @Test fun loginOpensDashboard() {
        ui.login()
        assertTrue(AppPrefs.getBooleanPref("isLogin", ui.app))
        val token = AppPrefs.getStringPref("token", ui.app)
        assertEquals("1001", Backend.state.sessions[token]!!.cusId)
        assertTrue(AppPrefs.getStringPref("userModel", ui.app).contains("9876543210"))
    }

    @Test fun loginChecksFieldsCaptchaAndPassword() {
        openLogin()
        submit("12345", "x")
        // A five-digit mobile number fails on the screen with the app's error_mobile_number
        // string.
        assertEquals(ui.app.getString(com.pelranix.esaypayall.R.string.error_mobile_number), (ui.view("etLoginMobile") as EditText).error)
        submit("9876543210", "Asha@1234", "123")
        // A three-character captcha fails on the screen; the six-digit wrong one below is chosen
        // to differ from the real word and is refused by the server.
        assertNotNull((ui.view("etCaptcha") as EditText).error)
        submit("9876543210", "Asha@1234", "000000".takeIf { it != login.captcha_word } ?: "111111")
        assertTrue(ui.waitFor { toast() == "Invalid Captcha" })
        ui.click("ivRefresh")
        assertTrue(ui.waitFor { view("ivRefresh").visibility == View.VISIBLE })
        submit("9876543210", "wrong-pass")
        assertTrue(ui.waitFor { toast() == "Invalid mobile number or password" })
        assertTrue(ui.top is LoginActivity)
        // A refused login leaves isLogin false.
        assertFalse(AppPrefs.getBooleanPref("isLogin", ui.app))
    }

    @Test fun authenticatorCodeGuardsLogin() {
        asha.google_authentication_status = "1"
        // Status "1" and a secret (a fixed 20-byte key in base32) turn on the authenticator step
        // for this account.
        asha.google_secret = Auth.base32(ByteArray(20) { it.toByte() })
        openLogin()
        submit("9876543210", "Asha@1234")
        assertTrue(ui.waitFor { top is VerifyGoogleAuthenticatorCodeActivity })
        // The password alone does not log in; isLogin stays false until the code is verified.
        assertFalse(AppPrefs.getBooleanPref("isLogin", ui.app))
        // Three digits fail on the screen; the wrong six-digit code below is chosen to differ from
        // the current one and is refused by the server.
        ui.type("etTotp", "123").click("btnVerify")
        assertEquals("Invalid OTP", (ui.view("etTotp") as EditText).error)
        val code = Auth.totp(asha.google_secret)
        ui.type("etTotp", if (code == "000000") "999999" else "000000").click("btnVerify")
        assertTrue(ui.waitFor { toast() == "Invalid code" })
        // The code is computed right before typing so that it falls in the current time step.
        ui.type("etTotp", Auth.totp(asha.google_secret)).click("btnVerify")
        assertTrue(ui.waitFor { top is DashboardActivity })
        assertTrue(AppPrefs.getBooleanPref("isLogin", ui.app))
    }

    @Test fun forgotPasswordResetsWithSmsOtp() {
        openLogin()
        ui.click("tvForgotPassword")
        assertTrue(ui.top is ForgotPassword)
        ui.type("etForgotMobile", "9000000001").click("btnGetOtp")
        assertTrue(ui.waitFor { toast() == "Mobile number is not registered" })
        ui.type("etForgotMobile", "9876543210").click("btnGetOtp")
        assertTrue(ui.waitFor { view("llResetPassword").visibility == View.VISIBLE })
        // The OTP is the first run of six digits in the last SMS's text.
        val otp = Regex("\\d{6}").find(Backend.state.sms.last().second)!!.value
        // The confirmation differs by one character and is caught on the screen before any
        // request.
        ui.type("etForgotOtp", otp).type("etNewPassword", "Navi@5678").type("etConfirmPassword", "Navi@567").click("btnResetPassword")
        assertEquals("Passwords do not match", (ui.view("etConfirmPassword") as EditText).error)
        ui.type("etForgotOtp", if (otp == "000000") "111111" else "000000").type("etConfirmPassword", "Navi@5678").click("btnResetPassword")
        assertTrue(ui.waitFor { toast() == "Invalid OTP" })
        ui.type("etForgotOtp", otp).click("btnResetPassword")
        assertTrue(ui.waitFor { top is LoginActivity && toast() == "Password changed successfully" })
        assertEquals("Navi@5678", asha.password)
        ui.login(password = "Navi@5678")
    }

    @Test fun logoutEndsSessionAndOpensLogin() {
        ui.login()
        val token = AppPrefs.getStringPref("token", ui.app)
        // Logout asks for confirmation before it acts.
        ui.click("rl_logOut")
        ok()
        assertTrue(ui.waitFor { top is LoginActivity })
        assertFalse(AppPrefs.getBooleanPref("isLogin", ui.app))
        assertEquals("", AppPrefs.getStringPref("userModel", ui.app))
        // The server-side session for the stored token is removed.
        assertTrue(Backend.state.sessions[token] == null)
    }

    @Test fun expiredOrLoggedOutAccountIsSentToLogin() {
        Backend.state.login_notifications.clear()
        ui.login()
        // Dropping every session makes the stored token unknown; going back from another screen
        // brings a server reply with Backend.EXPIRED.
        Backend.state.sessions.clear()
        ui.launch<ChangeLanguageActivity>().back()
        assertTrue(ui.waitFor { dialog?.findViewById<android.widget.TextView>(android.R.id.message)?.text == Backend.EXPIRED })
        ok()
        assertTrue(ui.waitFor { top is LoginActivity })
        ui.login()
        // A loggedout status brings a different message, and the session is dropped as well,
        // leaving none.
        asha.login_status = "loggedout"
        ui.launch<ChangeLanguageActivity>().back()
        assertTrue(ui.waitFor { dialog?.findViewById<android.widget.TextView>(android.R.id.message)?.text == "You are Logging Out! Contact Admin" })
        ok()
        assertTrue(ui.waitFor { top is LoginActivity })
        assertTrue(Backend.state.sessions.isEmpty())
    }
}
