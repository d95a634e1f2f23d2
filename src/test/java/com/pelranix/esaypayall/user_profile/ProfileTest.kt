/*
 * Robolectric tests for the profile screen, all starting from openProfile, which calls login and
 * closePopup, clicks ivProfileBtn, checks that ProfileActivity is on top and waits for the name to
 * appear. Each test takes the PIN or password form through a series of bad inputs, checking the
 * field error or toast each one gives, and then a good input. After the change succeeds, the test
 * reads the account back from Backend.state and compares the JSON saved under the userModel
 * preference with the tokens Backend derives from that account.
 */
package com.pelranix.esaypayall.user_profile

import android.view.View
import android.widget.EditText
import com.google.gson.Gson
import com.pelranix.esaypayall.Ui
import com.pelranix.esaypayall.backend.Backend
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.utils.AppPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    private val ui = Ui()
    /**
     * This is a getter, so every read fetches account 1001 again and sees PIN or password changes
     * made during the test. The !! turns a missing fixture account into a NullPointerException.
     */
    private val acc get() = Backend.state.account("1001")!!
    /**
     * This is also evaluated on every access: it parses the string stored under userModel in
     * AppPrefs into a UserModel, so a waitFor condition sees the latest saved value.
     */
    private val stored get() = Gson().fromJson(AppPrefs.getStringPref("userModel", ui.app), UserModel::class.java)

    /**
     * This gives null when the field shows no error. A view that is not an EditText throws
     * ClassCastException at the cast.
     */
    private fun error(id: String) = (ui.view(id) as EditText).error?.toString()

    private fun openProfile() {
        ui.login().closePopup().click("ivProfileBtn")
        assertTrue(ui.top is ProfileActivity)
        assertTrue(ui.waitFor { text("tvProfileName") == "Asha Patil" })
    }

    @Test fun profileShowsTheUserAndChangesThePinWithTheCurrentOne() {
        openProfile()
        assertEquals("9876543210", ui.text("tvProfileMobile"))
        assertEquals("asha.patil@example.com", ui.text("tvProfileEmail"))
        ui.click("btnChangePin")
        // The empty form is checked straight away, without waitFor, against the error shown on
        // etOldPin.
        assertEquals("Please Enter Pin", error("etOldPin"))
        ui.type("etOldPin", "1111").type("etNewPin", "2468").click("btnChangePin")
        assertTrue(ui.waitFor { toast() == "Current PIN is incorrect" })
        // The current PIN is now the right one, so the next failure comes from the two-digit new
        // PIN breaking the four-digit rule the toast names.
        ui.type("etOldPin", "1234").type("etNewPin", "12").click("btnChangePin")
        assertTrue(ui.waitFor { toast() == "PIN must be 4 digits" })
        // Only etNewPin is typed again, and etOldPin keeps its value from the previous step.
        ui.type("etNewPin", "2468").click("btnChangePin")
        assertTrue(ui.waitFor { toast() == "PIN changed successfully" })
        assertEquals("2468", acc.pin)
        // After success, the saved cus_pin must equal Backend.pinToken for the updated account,
        // and etOldPin must have been emptied.
        assertTrue(ui.waitFor { stored.cus_pin == Backend.pinToken(acc) && text("etOldPin").isEmpty() })
    }

    @Test fun forgottenPinIsResetWithTheSmsOtp() {
        openProfile()
        ui.click("tvForgotPin")
        assertTrue(ui.waitFor { view("etPinOtp").visibility == View.VISIBLE })
        // The last entry of Backend.state.sms is split into its recipient and its text. take(6)
        // below depends on the text starting with the six-character code.
        val (to, sms) = Backend.state.sms.last()
        assertEquals("9876543210", to)
        // A wrong code is sent first so that the Invalid OTP toast can be checked.
        ui.type("etPinOtp", "000000").type("etNewPin", "1357").click("btnResetPin")
        assertTrue(ui.waitFor { toast() == "Invalid OTP" })
        ui.type("etPinOtp", sms.take(6)).click("btnResetPin")
        // Success must also hide the OTP field again, not only show the toast.
        assertTrue(ui.waitFor { toast() == "PIN changed successfully" && view("etPinOtp").visibility == View.GONE })
        assertEquals("1357", acc.pin)
    }

    @Test fun passwordChangeNeedsTheCurrentOneAndAMatchingLongEnoughNewOne() {
        openProfile()
        // The new and confirm values differ by one character, so the mismatch error on
        // etConfirmPassword is expected at once, without waitFor.
        ui.type("etOldPassword", "Asha@1234").type("etNewPassword", "Pune@2025").type("etConfirmPassword", "Pune@2024")
            .click("btnChangePassword")
        assertEquals("Passwords do not match", error("etConfirmPassword"))
        // Confirm now matches, but the current password is wrong. etNewPassword keeps its value
        // from the previous step.
        ui.type("etOldPassword", "wrong-pass").type("etConfirmPassword", "Pune@2025").click("btnChangePassword")
        assertTrue(ui.waitFor { toast() == "Current password is incorrect" })
        // Both values are five characters, which is below the eight-character minimum the toast
        // names.
        ui.type("etOldPassword", "Asha@1234").type("etNewPassword", "Pune1").type("etConfirmPassword", "Pune1").click("btnChangePassword")
        assertTrue(ui.waitFor { toast() == "Password must be at least 8 characters" })
        ui.type("etNewPassword", "Pune@2025").type("etConfirmPassword", "Pune@2025").click("btnChangePassword")
        assertTrue(ui.waitFor { toast() == "Password changed successfully" })
        assertEquals("Pune@2025", acc.password)
        assertTrue(ui.waitFor { stored.cus_pass == Backend.passToken(acc) })
    }
}
