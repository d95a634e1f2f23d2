/*
 * Drives the app through its navigation drawer under Robolectric, where each test signs in through
 * the Ui helper and then checks the screens and the in-process backend. The hamburger test waits
 * for the dashboard to show the signed-in customer before it opens the drawer, so the drawer
 * header is read only after the profile has loaded. The leaderboard test seeds wallet debits on
 * the backend before signing in. The links test checks the intent that leaves the app.
 */
package com.pelranix.esaypayall.navigation_activities

import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.pelranix.esaypayall.Ui
import com.pelranix.esaypayall.backend.Backend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DrawerScreensTest {
    /**
     * JUnit creates a new instance for each test method, so every test gets its own Ui.
     */
    private val ui = Ui()

    /**
     * Looks up the view id by its name at run time with getIdentifier, then reads the text of that
     * view inside the given row of the named list.
     */
    private fun rowText(list: String, row: Int, id: String) =
        ui.row(list, row).findViewById<TextView>(ui.app.resources.getIdentifier(id, "id", ui.app.packageName)).text.toString()

    @Test fun hamburgerOpensTheDrawerWithTheUser() {
        ui.login().closePopup()
        assertTrue(ui.waitFor { text("tvCustName") == "Asha Patil" })
        ui.click("ivHamburgerBtn")
        val drawer = ui.view("mDrawerLayout") as DrawerLayout
        // Each frame's draw moves the sliding drawer on; here the test draws the frames.
        assertTrue(ui.waitFor { drawer.computeScroll(); drawer.isDrawerOpen(GravityCompat.START) })
        assertEquals("9876543210", ui.text("tvCustMobile"))
    }

    @Test fun leaderboardRanksThisMonthsSuccessfulBusiness() {
        val s = Backend.state
        // Only successful debits should count. Account 1000 has 700 and account 1001 has 300,
        // while the failed 900 on 1001 would give it 1200 and put it first if it were counted.
        Backend.debitWallet(s.account("1000")!!, 700.0, "Recharge", "Success", mapOf())
        Backend.debitWallet(s.account("1001")!!, 300.0, "Recharge", "Success", mapOf())
        Backend.debitWallet(s.account("1001")!!, 900.0, "Recharge", "Failed", mapOf())
        ui.login().closePopup().click("rl_leaderboard")
        assertTrue(ui.top is LeaderBoardActivity)
        // The leader shows in the header views with 700.00. The list has two rows, and row 1 is
        // rank 2 with 300.00, which proves the failed debit was left out.
        assertTrue(ui.waitFor { text("tvName") == "Ravi Kulkarni" })
        assertEquals("₹ 700.00", ui.text("tvAmount"))
        assertEquals(2, (ui.view("rvLeaderRank") as RecyclerView).adapter!!.itemCount)
        assertEquals("Asha Patil", rowText("rvLeaderRank", 1, "tvLeaderName"))
        assertEquals("2", rowText("rvLeaderRank", 1, "tvLeaderRank"))
        assertEquals("₹ 300.00", rowText("rvLeaderRank", 1, "tvAmount"))
    }

    @Test fun externalLinksListActiveLinksAndOpenInChrome() {
        ui.login().closePopup().click("rl_external_link")
        assertTrue(ui.top is ExternalLinksActivity)
        // The adapter fills from the backend asynchronously, so the test waits until both active
        // links are listed.
        assertTrue(ui.waitFor { (view("rvExternalLink") as RecyclerView).adapter!!.itemCount == 2 })
        assertEquals("GST Portal", rowText("rvExternalLink", 1, "tvTitle"))
        ui.pick("rvExternalLink", 1)
        // ui.outside holds the intent the app sent outside itself. It must target the browser
        // package and carry the portal address as data.
        val out = ui.outside!!.intent
        assertEquals("com.android.chrome", out.component!!.packageName)
        assertEquals("https://www.gst.gov.in/", out.dataString)
    }
}
