/*
 * Covers field visits: adding one with a gallery photo, the server's field checks, and the visit
 * history with its date range. Visits live in the backend's "visits" record list, which the tests
 * read directly or seed before signing in. The history screen lists no visit from an earlier day
 * until a range that covers it is chosen and Go is tapped.
 */
package com.pelranix.esaypayall.activity_visits

import android.Manifest
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.pelranix.esaypayall.Ui
import com.pelranix.esaypayall.backend.Backend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class VisitsTest {
    private val ui = Ui()
    /**
     * A getter, so each read sees the backend's current list.
     */
    private val visits get() = Backend.state.records("visits")

    /**
     * Views are looked up by resource name through getIdentifier; an unknown name gives 0,
     * findViewById then returns null, and the .text access fails.
     */
    private fun rowText(row: Int, id: String) =
        ui.row("rvVisitHistory", row).findViewById<TextView>(ui.app.resources.getIdentifier(id, "id", ui.app.packageName)).text.toString()

    /**
     * The !! fails if the list has no adapter yet.
     */
    private fun shown() = (ui.view("rvVisitHistory") as androidx.recyclerview.widget.RecyclerView).adapter!!.itemCount

    @Test fun visitWithGalleryPhotoIsSavedShownInHistoryAndViewed() {
        // Grants the camera and storage permissions before the photo chooser is used.
        shadowOf(ui.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ui.login().closePopup().click("rl_add_visit")
        assertTrue(ui.top is AddVisit)
        ui.type("etTitle", "Shop survey").type("etDiscription", "Met the owner about AEPS")
            .type("etContact", "9822001122").type("etAddress", "7 Market Yard, Pune").type("etRemark", "Call back Monday")
            .click("visitImage")
        (ui.dialog as AlertDialog).listView.performItemClick(null, 1, 1)
        // Item 1 of the chooser opens the gallery pick; settle lets the ACTION_PICK intent go out
        // before it is checked.
        ui.settle()
        assertEquals(android.content.Intent.ACTION_PICK, ui.outside!!.intent.action)
        // answerPick returns an image to the pick intent, and then the visit is submitted.
        ui.answerPick("image").click("addVisitButton")
        assertTrue(ui.waitFor { top is VisitHistory && toast() == "Visit added successfully" })

        val v = visits.single()
        assertEquals("9822001122", v["mobile_number"])
        // The saved image field is a URL the backend serves; the check requires a JPEG content
        // type and a non-empty body.
        val photo = URL(v["image"]).openConnection()
        assertEquals("image/jpeg", photo.contentType)
        assertTrue(photo.getInputStream().readBytes().isNotEmpty())

        assertTrue(ui.waitFor { shown() == 1 })
        assertEquals("Shop survey", rowText(0, "tvTitle"))
        // The row puts ": " before the remark.
        assertEquals(": Call back Monday", rowText(0, "tvRemark"))
        // Tapping the row's image opens a dialog that holds the full image view.
        ui.clickIn("rvVisitHistory", 0, "ivVisitImage")
        assertNotNull(ui.dialog!!.findViewById<View>(ui.app.resources.getIdentifier("ivDialogImage", "id", ui.app.packageName)))
        ui.back()

        // The edit screen opens filled with the row's visit.
        ui.clickIn("rvVisitHistory", 0, "updateDetails")
        assertTrue(ui.top is UpdateVisit)
        assertEquals("Shop survey", ui.text("etUpdateTitle"))
        assertEquals("Met the owner about AEPS", ui.text("etUpdateDiscription"))
        assertEquals("7 Market Yard, Pune", ui.text("etUpdateAddress"))
    }

    @Test fun serverRefusesAVisitWithoutTitleOrWithABadContact() {
        ui.login().closePopup().click("rl_add_visit")
        // Title and contact are checked by the server, so each message arrives as a toast after a
        // wait.
        ui.type("etContact", "9822001122").click("addVisitButton")
        assertTrue(ui.waitFor { toast() == "Please enter the visit title" })
        ui.type("etTitle", "Survey").type("etContact", "12345").click("addVisitButton")
        assertTrue(ui.waitFor { toast() == "Please enter a valid contact number" })
        assertTrue(ui.top is AddVisit)
        assertTrue(visits.isEmpty())
    }

    @Test fun historyShowsTodayFirstAndOtherDaysForTheChosenRange() {
        // Seeded directly into the backend with a time on an earlier day, so the default history
        // view leaves it out.
        visits.add(linkedMapOf("visit_id" to "77", "cus_id" to "1001", "title" to "Old visit", "description" to "",
            "mobile_number" to "", "address" to "", "remark" to "", "image" to "", "visit_datetime" to "2024-05-06 11:00:00", "photo" to ""))
        ui.login().closePopup().click("rl_visit_history")
        assertTrue(ui.top is VisitHistory)
        assertTrue(ui.waitFor { view("progress_bar_visit_history").visibility == View.INVISIBLE })
        assertEquals(0, shown())

        // The picked date is shown as year/month/day with slashes and without zero padding.
        ui.click("tvSelectFromDateVisit").date("2024-5-1")
        assertEquals("2024/5/1", ui.text("tvSelectFromDateVisit"))
        ui.click("btnGoVisit")
        assertTrue(ui.waitFor { shown() == 1 })
        assertEquals("Old visit", rowText(0, "tvTitle"))
        // The row shows only the date part of visit_datetime, after ": ".
        assertEquals(": 2024-05-06", rowText(0, "tvDateTime"))

        // A from-date after the to-date sends nothing and keeps the list.
        ui.click("tvSelectToDateVisit").date("2024-4-1")
        ui.click("btnGoVisit")
        // Checked at once, without a wait, because no request is made.
        assertEquals(1, shown())
    }
}
