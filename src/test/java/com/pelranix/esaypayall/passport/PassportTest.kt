/*
 * Drives the passport service through the shared Ui helper against Backend.state in three tests.
 * The first applies for a Tatkal passport, pays, then opens the tracked application. The second
 * shows that a wallet too small for the fee leaves no record, and the third checks the
 * process-flow screen and its video link. Every test starts at the dashboard tile that menu() taps
 * after signing in, and fillApplicant() fills the applicant form.
 */
package com.pelranix.esaypayall.passport

import android.Manifest
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelranix.esaypayall.Ui
import com.pelranix.esaypayall.backend.Backend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PassportTest {
    private val ui = Ui()
    /**
     * A getter, so each read fetches account 1001 from Backend.state again rather than keeping one
     * reference.
     */
    private val acc get() = Backend.state.account("1001")!!

    private fun menu(): Ui {
        // The camera permission is granted before sign-in, so the document-upload steps run with
        // it already held.
        shadowOf(ui.app).grantPermissions(Manifest.permission.CAMERA)
        return ui.login().click("rv_passportDash")
    }

    /**
     * Fills the applicant form, picks row 1 of et_page and presses Next; the test reuses it for
     * both the rejected and the accepted Aadhaar number.
     */
    private fun fillApplicant(aadhaar: String) = ui.type("etNameOfApplicantPP", "Meera Kulkarni").type("etEmailPP", "meera@mail.example")
        .type("etContactNoPP", "9876500055").type("etAdharCardNoPP", aadhaar).pick("et_page", 1).click("btnNextPP")

    @Test fun tatkalPassportWithFiveDocumentsIsChargedThenTrackedWithDetails() {
        menu().click("tvApplyPassport").click("cb_newPassport").click("cb_tatkal_service")
        fillApplicant("12345")
        // A five-digit number is flagged on the field and the screen stays, so the second
        // fillApplicant call retypes the whole form.
        assertEquals("Enter valid Aadhaar Number", (ui.view("etAdharCardNoPP") as TextView).error)
        fillApplicant("345678901234")
        assertTrue(ui.top is UploadPassportDocumentActivity)
        ui.click("btnSubmitPP")
        assertEquals("Upload Aadhaar Card please", ui.toast())
        // Four documents go through choice 0 and the driving licence through choice 1 with an
        // image answer; both routes must count as uploaded for the submit to pass.
        for (id in listOf("ivUploadAadhaarPP", "ivUploadPanPP", "ivVoterIdPP", "ivBirthdayCertPP")) ui.click(id).choose(0).answerPick()
        ui.click("ivDrivingLicensePP").choose(1).answerPick("image").click("cb_termsConditions").click("btnSubmitPP")
        // text() is wrapped in runCatching so the wait keeps polling until the charges view
        // exists.
        assertTrue(ui.waitFor { runCatching { text("tvTitleChargesPP") }.getOrNull() != null })
        assertEquals("New Passport(Tatkal) Fees", ui.text("tvCategoryNamePP"))
        ui.click("btnOk")
        assertTrue(ui.waitFor { top is SelectPassportActivity })
        assertEquals("Passport application submitted", ui.toast())
        // The 4300 fee comes off the wallet: 5000 at the start less 4300 leaves 700.
        assertEquals(700.0, acc.wallet, 0.001)
        val app = Backend.state.records("passport_applications").single()
        assertEquals("new_passport_tatkal", app["passport_category"])
        // Row 1 of et_page is stored as "60" pages.
        assertEquals("60", app["passport_pages"])

        ui.click("tvTrackPassport")
        assertTrue(ui.waitFor { (view("rv_track_applicationPP") as RecyclerView).adapter!!.itemCount == 1 })
        ui.clickIn("rv_track_applicationPP", 0, "cv_ppDetails")
        assertTrue(ui.top is TrackApplicationDetails)
        assertEquals("Meera Kulkarni", ui.text("tvNamePP"))
        assertEquals("345678901234", ui.text("tvAadhaarNoPP"))
        // The tracked detail shows the same 4300 that was charged.
        assertEquals("Amount Paid : 4300", ui.text("tvTotalPP"))
    }

    @Test fun shortWalletRefusesThePassport() {
        acc.wallet = 1000.0
        menu().click("tvApplyPassport").click("cb_newPassport").click("cb_tatkal_service")
        fillApplicant("345678901234")
        for (id in listOf("ivUploadAadhaarPP", "ivUploadPanPP", "ivVoterIdPP", "ivBirthdayCertPP", "ivDrivingLicensePP")) ui.click(id).choose(0).answerPick()
        ui.click("cb_termsConditions").click("btnSubmitPP")
        // With 1000 in the wallet the 4300 charge is still announced, and the refusal only comes
        // after OK is pressed.
        assertTrue(ui.waitFor { runCatching { text("tvTitleChargesPP") }.getOrNull() == "₹4300 Amount will be deducted" })
        ui.click("btnOk")
        assertTrue(ui.waitFor { toast() == "Insufficient wallet balance" })
        assertTrue(ui.top is UploadPassportDocumentActivity)
        // The refusal leaves the upload screen open and writes no application.
        assertTrue(Backend.state.records("passport_applications").isEmpty())
    }

    @Test fun processFlowShowsTheStepsAndOpensTheVideo() {
        menu().click("tvProcessFlowPassport")
        assertTrue(ui.waitFor { text("tvApplicationProcessingTime").contains("Tatkal: 7 days") })
        assertTrue(ui.text("tvDocumentsToApplyForPassport").contains("Voter ID"))
        ui.click("ivBannerYoutubePf")
        assertEquals(Intent.ACTION_VIEW, ui.outside!!.intent.action)
        assertEquals("https://www.youtube.com/watch?v=passport-apply", ui.outside!!.intent.dataString)
    }
}
