/*
 * Walks the FSSAI screens from the dashboard and checks both what the UI shows and the Backend
 * records it writes. fill() enters the form used by the first two tests. The apply flow ends in a
 * ₹500 charge dialog, a stored application, and a tracking list whose rows open a details screen.
 * A short wallet stops the flow before anything is stored. The last test follows the process-flow
 * page's outside links and its back navigation.
 */
package com.pelranix.esaypayall.fssai

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelranix.esaypayall.DashboardActivity
import com.pelranix.esaypayall.Ui
import com.pelranix.esaypayall.backend.Backend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FssaiTest {
    private val ui = Ui()
    private val acc get() = Backend.state.account("1001")!!

    /**
     * Ticks the terms box as its last step. Clicking the box a second time unticks it, which the
     * second test uses to trigger the terms toast.
     */
    private fun fill() = ui.type("etNameOfApplicantFssai", "Annapurna Foods").type("etEmailFssai", "food@mail.example")
        .type("etContactNoFssai", "9876500066").click("cb_uptoTwentyLakh").type("etFssaiDescription", "Tiffin service")
        .click("cb_termsConditionsFssai")

    @Test fun licenceFromTheDashboardTileIsChargedThenTrackedWithDetails() {
        ui.login().closePopup().click("rv_fssaiDash")
        assertTrue(ui.top is SelectFssaiActivity)
        ui.click("tvApplyFssai")
        // Answering yes here makes the WhatsApp number required before the charge dialog appears.
        fill().click("cb_YesFssai").click("btnNextFssai")
        assertEquals("Please Enter WhatsApp Number", (ui.view("etWhatsAppNoFssai") as TextView).error)
        ui.type("etWhatsAppNoFssai", "9876500067").click("btnNextFssai")
        assertTrue(ui.waitFor { runCatching { text("tvTitleChargesFssai") }.getOrNull() == "₹500 Amount will be deducted" })
        ui.click("btnOkFssai")
        assertTrue(ui.waitFor { top is SelectFssaiActivity })
        assertEquals("FSSAI application submitted", ui.toast())
        assertEquals(4500.0, acc.wallet, 0.001)
        // The up-to-20-lakh option is stored with the fssai_type text checked here, and the ₹500
        // fee leaves 4500.
        assertEquals("12 lack to 20 Crore", Backend.state.records("fssai_applications").single()["fssai_type"])

        ui.click("tvTrackFssai")
        assertTrue(ui.waitFor { (view("rv_track_applicationFssai") as RecyclerView).adapter!!.itemCount == 1 })
        // The click goes to the card view inside row 0, not to the row itself.
        ui.clickIn("rv_track_applicationFssai", 0, "cv_FssaiDetails")
        assertTrue(ui.top is FssaiApplicationDetails)
        assertEquals("Annapurna Foods", ui.text("tvNameFssai"))
        assertEquals("9876500067", ui.text("tvWhatsAppNoFssai"))
        assertEquals("Amount Paid : 500", ui.text("tvTotalFssai"))
    }

    @Test fun missingTermsAndShortWalletStopTheApplication() {
        acc.wallet = 200.0
        // launch opens the apply screen directly, skipping the tile and the selection screen.
        ui.login().closePopup().launch<ApplyFssaiActivity>()
        fill().click("cb_termsConditionsFssai").click("btnNextFssai")
        assertEquals("Please Agree Terms and Conditions by Checking the Check Box", ui.toast())
        ui.click("cb_termsConditionsFssai").click("btnNextFssai")
        assertTrue(ui.waitFor { dialog != null })
        ui.click("btnOkFssai")
        assertTrue(ui.waitFor { toast() == "Insufficient wallet balance" })
        assertTrue(ui.top is ApplyFssaiActivity)
        assertTrue(Backend.state.records("fssai_applications").isEmpty())
    }

    @Test fun processFlowOpensTheVideoAndTheCertificateSite() {
        ui.login().closePopup().click("rv_fssaiDash").click("tvProcessFlowFssai")
        assertTrue(ui.waitFor { text("tvFSSAI_License_Meaning").contains("food business") })
        ui.click("ivBannerYoutubeFssai")
        assertEquals("https://www.youtube.com/watch?v=fssai-apply", ui.outside!!.intent.dataString)
        ui.click("tv_downloadFssai")
        assertEquals("https://foscos.fssai.gov.in/", ui.outside!!.intent.dataString)
        // Back from the process flow returns to the selection screen, and back again returns to
        // the dashboard.
        ui.back()
        assertTrue(ui.top is SelectFssaiActivity)
        ui.back()
        assertTrue(ui.top is DashboardActivity)
    }
}
