/*
 * Checks that the support screen loads its text from the backend. Clearing the backend's sessions
 * makes the next request show Backend.EXPIRED as a toast.
 */
package com.pelranix.esaypayall.navigation_activities

import com.pelranix.esaypayall.Ui
import com.pelranix.esaypayall.backend.Backend
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SupportTest {
    private val ui = Ui()

    @Test fun drawerSupportRowShowsTheSupportDetails() {
        ui.login().closePopup().click("rl_support")
        assertTrue(ui.top is SupportActivity)
        assertTrue(ui.waitFor { text("tvSupportDescription").startsWith("Customer support\nCall 020-41234567") })
    }

    @Test fun anExpiredSessionIsReported() {
        ui.login().closePopup()
        // Clearing every session after login makes the next backend call find none.
        Backend.state.sessions.clear()
        ui.click("rl_support")
        assertTrue(ui.waitFor { toast() == Backend.EXPIRED })
    }
}
