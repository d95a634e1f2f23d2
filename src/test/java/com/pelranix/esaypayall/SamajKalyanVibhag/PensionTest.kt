/*
 * Robolectric tests that drive the three pension schemes of the Samaj Kalyan menu through Ui as a
 * user would, then check the backend's records, the wallet, the history list and the detail
 * screen. The helpers chain in a fixed order: scheme logs in and opens a tile, personal fills the
 * first page, bank fills the bank page, and pay confirms the fee dialog. Each test builds a fresh
 * Ui, whose setup resets the backend, so records and wallet start anew.
 */
package com.pelranix.esaypayall.SamajKalyanVibhag

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelranix.esaypayall.SamajKalyanVibhag.OldAgePension.historyOldAge.OldAgePensionHistoryActivity
import com.pelranix.esaypayall.SamajKalyanVibhag.OldAgePension.historyOldAge.OldHistoryDetailsActivity
import com.pelranix.esaypayall.SamajKalyanVibhag.OldAgePension.applyOldPension.BankDetailsOldPensionActivity
import com.pelranix.esaypayall.SamajKalyanVibhag.divyangPension.SelectDivyangPensionActivity
import com.pelranix.esaypayall.SamajKalyanVibhag.divyangPension.divyangRegHistory.DivyangHistoryDetailsActivity
import com.pelranix.esaypayall.SamajKalyanVibhag.divyangPension.divyangRegHistory.DivyangRegHistoryActivity
import com.pelranix.esaypayall.SamajKalyanVibhag.widowPension.WidowPensionSelectActivity
import com.pelranix.esaypayall.SamajKalyanVibhag.widowPension.widowPensionHistory.WidowHistoryActivity
import com.pelranix.esaypayall.SamajKalyanVibhag.widowPension.widowPensionHistory.WidowPensionDetailsActivity
import com.pelranix.esaypayall.Ui
import com.pelranix.esaypayall.backend.Backend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PensionTest {
    /**
     * JUnit makes a new instance per test, so Ui's setup, including the backend reset, runs before
     * each test body.
     */
    private val ui = Ui()
    /**
     * Read anew at each use, so it reflects the current backend state; the !! fails the test if
     * account "1001" is absent.
     */
    private val acc get() = Backend.state.account("1001")!!

    /** Dashboard → Samaj Kalyan → the service tile [row]. */
    private fun scheme(row: Int): Ui {
        // Camera is granted before login so the upload steps later find it already granted.
        shadowOf(ui.app).grantPermissions(Manifest.permission.CAMERA)
        ui.login().closePopup().click("ll_SamajKalyan")
        return tile(row)
    }

    private fun tile(row: Int): Ui {
        // Waits for at least four tiles, so rows 0 to 3, which the tests use, are bound before
        // picking.
        assertTrue(ui.waitFor { top is SelectSamajKalyanActivity && (view("rvServices") as RecyclerView).adapter?.itemCount ?: 0 >= 4 })
        return ui.pick("rvServices", row)
    }

    /** Picks row [i] of a drop-down field once its list has arrived. */
    private fun drop(id: String, i: Int = 0): Ui {
        // A count above i guarantees row i exists; the message names the field whose list stayed
        // short.
        assertTrue("no list for $id", ui.waitFor { ((view(id) as AutoCompleteTextView).adapter?.count ?: 0) > i })
        return ui.pick(id, i)
    }

    /** Page 1 of every pension form; [s] is the screen's id suffix, [district] what is typed to filter the districts. */
    private fun personal(s: String, urban: Boolean = false, district: String? = null) {
        ui.type("etNameOfApplicant$s", "Shanta Gaikwad")
        // With a filter, waits for the full list, types the text and waits until exactly one
        // district matches; drop then takes row 0, so "Sat" yields "Satara".
        if (district != null) {
            assertTrue(ui.waitFor { ((view("et_District$s") as AutoCompleteTextView).adapter?.count ?: 0) > 1 })
            ui.type("et_District$s", district)
            assertTrue(ui.waitFor { (view("et_District$s") as AutoCompleteTextView).adapter.count == 1 })
        }
        // Without a filter this picks the first district, which the divyang test later sees as
        // "Pune".
        drop("et_District$s")
        // Urban takes town row 1 and ward row 0 (the widow test expects "Karad Town" and "Ward
        // 4"); rural takes row 0 of village, panchayat and block.
        if (urban) { ui.click("cb_urban_Resident$s"); drop("et_SelectTown$s", 1); drop("et_SelectWard$s") }
        else { ui.click("cb_Rural_Resident$s"); drop("et_SelectVillage$s"); drop("et_SelectGramPanchayat$s"); drop("et_SelectBlock$s") }
        ui.type("etTehsil$s", "Haveli").type("etCompleteAddress$s", "12 Temple Road").type("etDob$s", "1955-06-01")
            .click("cb_Female_$s").type("etFatherName$s", "Ramrao Gaikwad")
        // Row 1 is the category the divyang test expects back as "OBC".
        drop("et_Category$s", 1)
        ui.type("etMobileNo$s", "9876500077").click("cb_No_$s").click("btnNext$s")
    }

    private fun bank() {
        drop("etPensionBankName")
        drop("etPensionBankBranch", 1)
        // The confirmation first differs in its last digit so the mismatch error shows; only after
        // that is asserted is it corrected and the page submitted.
        ui.type("etPensionAccountNumber", "30012345678").type("etPensionConfirmAccount", "30012345679").click("btnPensionBankNext")
        assertEquals("The entered account numbers do not match.", (ui.view("etPensionConfirmAccount") as android.widget.TextView).error)
        ui.type("etPensionConfirmAccount", "30012345678").type("etPensionIfsc", "SBIN0000123")
            .type("etPensionIncomeApplication", "INC/2024/77").type("etPensionIncomeCertificate", "IC-5521").click("btnPensionBankNext")
    }

    private fun pay(submit: String, title: String) {
        ui.click(submit)
        // runCatching treats a missing title view as not yet shown, so the wait keeps polling
        // until the fee dialog appears with the given title.
        assertTrue(ui.waitFor { runCatching { text("tvTitleChargesPP") }.getOrNull() == title })
        assertEquals("Pension Application Fees", ui.text("tvCategoryNamePP"))
        ui.click("btnOk")
    }

    private fun rows(id: String) = (ui.view(id) as RecyclerView).adapter?.itemCount ?: 0

    @Test fun menuReadsMoreAndLeadsToEachScheme() {
        // Tile 3 only shows a toast and stays on the menu, so read-more and the other tiles are
        // tried from the same screen.
        scheme(3)
        assertEquals("Coming Soon", ui.toast())
        ui.click("ivReadMore")
        assertEquals(View.VISIBLE, ui.view("ll_readMore").visibility)
        assertTrue(((ui.view("ll_readMore") as ViewGroup).getChildAt(0) as TextView).text.startsWith("Samaj Kalyan Vibhag is"))
        ui.pick("rvServices", 0)
        assertTrue(ui.top is SelectDivyangPensionActivity)
        ui.back()
        tile(2)
        assertTrue(ui.top is WidowPensionSelectActivity)
        ui.back()
        assertTrue(ui.top is SelectSamajKalyanActivity)
    }

    @Test fun divyangPensionThroughThreePagesIsChargedListedAndDetailed() {
        scheme(0).click("ll_applyDw")
        personal("DP")
        drop("et_BankNameDP")
        drop("et_BankBranchDP")
        ui.type("etAccountNumberDP", "30098765432").type("etconfirmAccountDP", "30098765432").type("etIfscCodeDP", "SBIN0000456")
            .type("etIncomeApplicationDP", "INC/2024/12").type("etIncomeCertificateDP", "IC-1200")
        drop("et_DisabilityTypeDP", 1)
        ui.type("etDisabilityPercentDP", "60").type("etDisabilityCetificateNoDP", "DC-889").type("etcertificateIssueDateDP", "2020-01-10")
            .click("cb_UuidNoDP").click("btnNextDP")
        ui.click("btnSubmitDP")
        assertEquals("Please upload photograph", ui.toast())
        // Each upload opens a chooser; row 0 is taken and the pick answered with a generated
        // image.
        for (id in listOf("ivUploadPhotoDP", "ivUploadDobDP", "ivDisabityCertDP")) ui.click(id).choose(0).answerPick()
        ui.click("cb_termsConditionsDP")
        pay("btnSubmitDP", "₹100 Amount will be deducted")
        assertTrue(ui.waitFor { top is DivyangRegHistoryActivity && rows("rvDPHistory") == 1 })
        // The wallet after the ₹100 charge, compared with a 0.001 tolerance since it is a Double.
        assertEquals(4900.0, acc.wallet, 0.001)
        // single() fails the test unless exactly one record was stored.
        val app = Backend.state.records("divyang_pensions").single()
        assertEquals("Visual", app["disability_type"])
        assertEquals("OBC", app["category"])
        assertEquals("Wagholi GP", app["grampanchayat_name"])
        ui.pick("rvDPHistory", 0)
        assertTrue(ui.top is DivyangHistoryDetailsActivity)
        assertEquals("Shanta Gaikwad", ui.text("tvTitle"))
        assertEquals("Pune", ui.text("tvDistrictName"))
        assertEquals("IC-1200", ui.text("tvIncomeCertNoDP"))
    }

    @Test fun oldAgePensionGoesThroughTheBankPageAndIsListed() {
        scheme(1).click("ll_applyOP")
        personal("OP", district = "Sat")
        // Old age moves to a separate bank screen after page 1.
        assertTrue(ui.top is BankDetailsOldPensionActivity)
        bank()
        // The date-of-birth proof takes chooser row 1 here, row 0 for the photo.
        ui.click("ivUploadPhotoOP").choose(0).answerPick().click("ivUploadDobOP").choose(1).answerPick().click("cb_termsConditionsOP")
        pay("btnSubmitOP", "₹100 Amount will be deducted")
        assertTrue(ui.waitFor { top is OldAgePensionHistoryActivity && rows("rvOPHistory") == 1 })
        val app = Backend.state.records("oldage_pensions").single()
        assertEquals("IC-5521", app["income_crt_no"])
        assertEquals("Satara", app["district_name"])
        // "Deccan" is the branch that bank() picks at row 1.
        assertEquals("Deccan", app["applicant_branch_name"])
        ui.pick("rvOPHistory", 0)
        assertTrue(ui.top is OldHistoryDetailsActivity)
        assertEquals("Shanta Gaikwad", ui.text("tvTitle"))
    }

    @Test fun widowPensionInTownWithDeathCertificateIsListedWithDetails() {
        scheme(2).click("tvApplyWP")
        personal("WP", urban = true)
        bank()
        ui.click("ivUploadPhotoWP").choose(0).answerPick().click("ivUploadDobWP").choose(0).answerPick()
            .click("ivUploadDeathCertWP").choose(0).answerPick().click("cb_termsConditionsWP")
        pay("btnSubmitWP", "₹100 Amount will be deducted")
        assertTrue(ui.waitFor { top is WidowHistoryActivity && rows("rvWPHistory") == 1 })
        val app = Backend.state.records("widow_pensions").single()
        assertEquals("urban", app["resident_type"])
        assertEquals("Karad Town", app["town_name"])
        // Only the ending of the stored death certificate name is checked.
        assertTrue(app["death_crtf"]!!.endsWith("_imgDeathCert.png"))
        ui.pick("rvWPHistory", 0)
        assertTrue(ui.top is WidowPensionDetailsActivity)
        assertEquals("Ward 4", ui.text("tvWardName"))
        assertEquals("PENDING", ui.text("tvStatusDP"))
    }

    @Test fun shortWalletKeepsTheApplicationOnTheUploadPage() {
        // Set after Ui's setup has reset the backend, so the balance stays 50, below the ₹100 fee.
        acc.wallet = 50.0
        scheme(1).click("ll_applyOP")
        personal("OP")
        bank()
        ui.click("ivUploadPhotoOP").choose(0).answerPick().click("ivUploadDobOP").choose(0).answerPick().click("cb_termsConditionsOP")
        pay("btnSubmitOP", "₹100 Amount will be deducted")
        // The refused payment must leave no record and an unchanged balance, checked below.
        assertTrue(ui.waitFor { toast() == "Insufficient wallet balance" })
        assertTrue(Backend.state.records("oldage_pensions").isEmpty())
        assertEquals(50.0, acc.wallet, 0.001)
    }

    @Test fun processFlowsOpenEachSchemeVideo() {
        // a browser is installed to open the links
        for (v in listOf("divyang", "oldage", "widow")) shadowOf(ui.app.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=$v-pension")),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.android.browser"; name = "Browser" } })
        scheme(0).click("ll_process_flow")
        // Clicks again on each poll until the link's intent shows in outside with this scheme's
        // address.
        assertTrue(ui.waitFor { click("youtubeLinkDP"); outside?.intent?.dataString == "https://www.youtube.com/watch?v=divyang-pension" })
        // Two backs leave the video screen and the scheme screen, returning to the menu that
        // tile() waits for.
        ui.back().back()
        tile(1).click("ll_process_flowOP")
        assertTrue(ui.waitFor { click("youtubeLinkOP"); outside?.intent?.dataString == "https://www.youtube.com/watch?v=oldage-pension" })
        ui.back().back()
        tile(2).click("tvProcessFlowWP")
        assertTrue(ui.waitFor { click("youtubeLinkWP"); outside?.intent?.dataString == "https://www.youtube.com/watch?v=widow-pension" })
    }
}
