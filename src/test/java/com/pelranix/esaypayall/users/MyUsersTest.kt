/*
 * A Robolectric test that logs in with a second fixture account, waits for the rl_manageusers
 * entry to become visible and then checks the user list and its search. count reads the item count
 * of the RecyclerView's adapter. rowText finds a TextView in a given row by resolving the id name
 * at runtime through resources.getIdentifier.
 */
package com.pelranix.esaypayall.users

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelranix.esaypayall.Ui
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MyUsersTest {
    private val ui = Ui()

    private fun count() = (ui.view("rvMyUsers") as RecyclerView).adapter!!.itemCount

    private fun rowText(row: Int, id: String) =
        ui.row("rvMyUsers", row).findViewById<TextView>(ui.app.resources.getIdentifier(id, "id", ui.app.packageName)).text.toString()

    @Test fun distributorSeesAndSearchesTheUsersUnderHim() {
        ui.login("9123456780", "Ravi@1234").closePopup()
        assertTrue(ui.waitFor { view("rl_manageusers").visibility == View.VISIBLE })
        ui.click("rl_manageusers")
        assertTrue(ui.top is MyUsersActivity)
        assertTrue(ui.waitFor { count() == 1 })
        assertEquals("Asha Patil", rowText(0, "tvUserName"))
        assertEquals("₹ 5000.00", rowText(0, "tvUserBalance"))

        ui.type("etSearchUser", "xyz").click("btnSearchUser")
        // A search that matches nobody must empty the list and show tvNoUsers. Searching for part
        // of a mobile number then brings the single row back and hides tvNoUsers again.
        assertTrue(ui.waitFor { toast() == "No user matches \"xyz\"" && count() == 0 })
        assertEquals(View.VISIBLE, ui.view("tvNoUsers").visibility)
        ui.type("etSearchUser", "98765").click("btnSearchUser")
        assertTrue(ui.waitFor { count() == 1 && view("tvNoUsers").visibility == View.GONE })
        assertEquals("9876543210", rowText(0, "tvUserMobile"))
    }
}
