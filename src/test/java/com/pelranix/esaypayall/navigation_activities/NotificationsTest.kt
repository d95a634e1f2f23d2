/*
 * Checks the notification bell end to end. The dashboard badge shows the unread count, and opening
 * the list saves that count in AppPrefs and shows a banner row or a logo row. Tapping a banner
 * leaves the app with a view intent, and coming back hides the badge. A second test deletes a
 * notification by tapping its date, then checks that the list, the backend store and the saved
 * count each drop to one.
 */
package com.pelranix.esaypayall.navigation_activities

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.pelranix.esaypayall.DashboardActivity
import com.pelranix.esaypayall.Ui
import com.pelranix.esaypayall.backend.Backend
import com.pelranix.esaypayall.utils.AppPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    private val ui = Ui()

    /**
     * Item count of the notification list's adapter; callers wait on it because the list fills
     * asynchronously.
     */
    private fun count() = (ui.view("rvNotification") as RecyclerView).adapter!!.itemCount

    private fun rowView(row: Int, id: String) =
        ui.row("rvNotification", row).findViewById<View>(ui.app.resources.getIdentifier(id, "id", ui.app.packageName))

    @Test fun bellListsNotificationsClearsTheBadgeAndOpensABannerLink() {
        ui.login().closePopup()
        // The badge must be visible and read 2 before the list is ever opened.
        assertTrue(ui.waitFor { view("tv_count").visibility == View.VISIBLE && text("tv_count") == "2" })
        ui.click("ivNotification")
        assertTrue(ui.top is NotificationActivity)
        assertTrue(ui.waitFor { count() == 2 })
        assertEquals(2, AppPrefs.getIntPref("NOTIFICATION_COUNT", ui.app))
        assertEquals("Earn extra commission on DTH recharges.", (rowView(0, "tvDescription") as android.widget.TextView).text)
        // Row 0 carries a banner, while row 1 shows only its logo and has its banner set to GONE.
        assertEquals(View.VISIBLE, rowView(0, "ivBanner").visibility)
        assertEquals(View.VISIBLE, rowView(1, "ivLogo").visibility)
        assertEquals(View.GONE, rowView(1, "ivBanner").visibility)

        ui.clickIn("rvNotification", 0, "ivBanner")
        assertEquals(Intent.ACTION_VIEW, ui.outside!!.intent.action)
        assertEquals("https://paysvc.example/offers/dth", ui.outside!!.intent.dataString)

        ui.back()
        assertTrue(ui.top is DashboardActivity)
        // After returning, the badge is hidden because the count was saved when the list was
        // opened.
        assertTrue(ui.waitFor { view("tv_count").visibility == View.GONE })
    }

    @Test fun tappingTheDateDeletesTheNotificationAndReloads() {
        ui.login().closePopup().click("ivNotification")
        assertTrue(ui.waitFor { count() == 2 })
        // Tapping the date of row 1 deletes that row, so only the notification with id "2" stays
        // in the backend.
        ui.clickIn("rvNotification", 1, "tvDate")
        assertTrue(ui.waitFor { toast() == "Notification Deleted Successfully" && count() == 1 })
        assertEquals(listOf("2"), Backend.state.notifications.map { it["id"] })
        assertEquals(1, AppPrefs.getIntPref("NOTIFICATION_COUNT", ui.app))
    }
}
