/*
 * Exercises the settings screen in four parts. Local switches are written to AppPrefs, and the
 * fingerprint lock is enforced on the next start. The authenticator secret screen offers copy and
 * add actions, and the two-factor switch talks to the backend. Tests wait for progress_bar to be
 * gone before clicking, since the switches reflect the server only after loading. The acc getter
 * reads account 1001 fresh each time, so tests can set its fields directly and see what the app
 * wrote.
 */
package com.pelranix.esaypayall.navigation_activities

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import com.pelranix.esaypayall.DashboardActivity
import com.pelranix.esaypayall.Ui
import com.pelranix.esaypayall.authentication.FingerPrintReaderActivity
import com.pelranix.esaypayall.authentication.GoogleAuthenticatorActivity
import com.pelranix.esaypayall.backend.Backend
import com.pelranix.esaypayall.utils.AppPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val ui = Ui()
    /**
     * A getter rather than a stored value, so every read goes back to Backend.state and sees the
     * latest changes.
     */
    private val acc get() = Backend.state.account("1001")!!

    private fun openSettings() {
        ui.login().closePopup().click("rl_settings")
        assertTrue(ui.top is SettingsActivity)
        // Clicking before the load ends could hit switches not yet set from the server, so later
        // assertions depend on this wait.
        assertTrue(ui.waitFor { view("progress_bar").visibility == View.GONE })
    }

    @Test fun voiceAndFingerprintSwitchesAreKeptAndTheLockGuardsTheNextStart() {
        openSettings()
        // Each click flips the switch, so the second click sets the preference back to false.
        ui.click("switchAudioEnabled")
        assertTrue(AppPrefs.getBooleanPref("is_voice_setting_on", ui.app))
        ui.click("switchAudioEnabled")
        assertFalse(AppPrefs.getBooleanPref("is_voice_setting_on", ui.app))

        ui.click("switchFingerEnabled")
        assertTrue(AppPrefs.getBooleanPref("isFingerPrintEnabled", ui.app))
        // With the preference on, a restart must open the fingerprint reader, allowing up to 15000
        // ms.
        ui.restart()
        assertTrue(ui.waitFor(15000) { top is FingerPrintReaderActivity })
        // A failed read keeps the reader open with a retry message, and only a matching finger
        // reaches the dashboard.
        ui.finger(false)
        assertEquals("Fingerprint not recognised, try again", ui.text("tvFingerStatus"))
        ui.finger(true)
        assertTrue(ui.top is DashboardActivity)
    }

    @Test fun secretIsShownCopiedAndAddedThenTwoFactorIsSwitchedOnAndOff() {
        openSettings()
        ui.click("btnSecretCode")
        assertTrue(ui.top is GoogleAuthenticatorActivity)
        // Waits until the backend holds a non-empty secret and the screen shows that same value.
        assertTrue(ui.waitFor { acc.google_secret.isNotEmpty() && text("tvSecretKey") == acc.google_secret })
        ui.click("btnCopySecretKey")
        val clip = ui.app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(acc.google_secret, clip.primaryClip!!.getItemAt(0).text)
        assertEquals("Copied", ui.toast())
        ui.click("btnCopyAccountName")
        assertEquals("Asha Patil", clip.primaryClip!!.getItemAt(0).text)
        ui.click("btnTapToAdd")
        assertEquals(Intent.ACTION_VIEW, ui.outside!!.intent.action)
        // The view intent carries a TOTP URI with the account name escaped as %20 and the
        // generated secret.
        assertEquals("otpauth://totp/Asha%20Patil?secret=${acc.google_secret}&issuer=EASYPAYALL", ui.outside!!.intent.dataString)

        ui.back()
        assertTrue(ui.top is SettingsActivity)
        // The first click sets the server status to "1" and the second sets it back to "0".
        ui.click("switchAuthenticator")
        assertTrue(ui.waitFor { toast() == "Status Changed Successfully" })
        assertEquals("1", acc.google_authentication_status)
        ui.click("switchAuthenticator")
        assertTrue(ui.waitFor { acc.google_authentication_status == "0" })
    }

    @Test fun twoFactorStaysOffWithoutASecretAndTheSwitchShowsTheServerState() {
        ui.login().closePopup()
        // These fields are set after login but before settings opens, so the screen loads them as
        // the server state.
        acc.google_authentication_status = "1"
        acc.google_secret = "JBFHX9CSUMMI2IFV"
        ui.click("rl_settings")
        assertTrue(ui.waitFor { view("progress_bar").visibility == View.GONE })
        // The switch starts checked because the server status is "1".
        assertTrue((ui.view("switchAuthenticator") as android.widget.CompoundButton).isChecked)
        acc.google_authentication_status = "0"
        acc.google_secret = ""
        ui.back().click("rl_settings")
        assertTrue(ui.waitFor { view("progress_bar").visibility == View.GONE })
        // With an empty secret, the click leaves the status at "0" and shows no success toast.
        ui.click("switchAuthenticator")
        assertEquals("0", acc.google_authentication_status)
        assertNotEquals("Status Changed Successfully", ui.toast())
    }
}
