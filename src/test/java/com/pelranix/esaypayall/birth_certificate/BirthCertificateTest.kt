/*
 * Covers the birth certificate application: opening it from the dashboard tile, filling the form,
 * attaching a file through the picker, the wallet charge and the stored record, then the report,
 * detail and invoice screens and the payment web page. openForm grants storage and camera
 * permissions and signs in before tapping the tile, and fill must run on the open form before a
 * file is attached and btnEnquire is pressed. The results are checked against Backend.state
 * records and the balance of account 1001.
 */
package com.pelranix.esaypayall.birth_certificate

import android.Manifest
import android.content.Intent
import android.webkit.WebView
import android.widget.RadioGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelranix.esaypayall.DashboardActivity
import com.pelranix.esaypayall.Ui
import com.pelranix.esaypayall.backend.Backend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BirthCertificateTest {
    private val ui = Ui()
    private val acc get() = Backend.state.account("1001")!!

    private fun openForm(): Ui {
        // Permissions are granted before login so the file picker does not stop to ask for them.
        shadowOf(ui.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ui.login()
        // The tile is tapped only once it has a click listener; a tap before that would do
        // nothing.
        assertTrue(ui.waitFor { view("rl_birthDash").hasOnClickListeners() })
        return ui.click("rl_birthDash")
    }

    private fun fill(): Ui {
        ui.type("etRegisterUserName", "Aarav Shinde")
        (ui.view("gender_rd") as RadioGroup).getChildAt(0).performClick()
        // The date is entered in year-month-day order without zero padding, and the same string
        // comes back as date_of_birth.
        ui.click("etDOB1").date("2023-8-15")
        return ui.type("etDOB2", "Fifteenth August Twenty Twenty Three").type("etPlaceOfBirth", "Sassoon Hospital")
            .type("etFatherName", "Vikas Shinde").type("etFatherAadhar", "456712340987").type("etMotherName", "Pooja Shinde")
            .type("etMotherAadhar", "456712340988").type("etVillage", "Hadapsar").type("etPost", "Hadapsar")
            .type("etTahshil", "Haveli").type("etDistrict", "Pune").type("etState", "Maharashtra").type("etPin", "411028")
    }

    @Test fun cancelledPicksKeepTheAttachedPdfAndItsType() {
        openForm()
        // The PDF is attached through the third picker choice; the two cancelled picks that follow
        // must leave it and its file type unchanged.
        fill().click("ivBirthCer").choose(2).answerPick("pdf")
        ui.click("ivBirthCer").choose(1).answerOutside(null, android.app.Activity.RESULT_CANCELED)
        ui.click("ivBirthCer").choose(0).answerOutside(null, android.app.Activity.RESULT_CANCELED)
        ui.click("btnEnquire")
        assertTrue(ui.waitFor { top is DashboardActivity })
        assertEquals("pdf", Backend.state.records("birth_certificates").single()["file_type"])
    }

    @Test fun applicationFromTheDashboardIsChargedThenReportedWithItsCertificate() {
        openForm()
        assertTrue(ui.top is BirthCertificateFormActivity)
        fill().click("btnEnquire")
        // Submitting without an attachment is refused at once with this toast; the spelling is
        // checked as it stands.
        assertEquals("Birth Certificte Image require", ui.toast())
        ui.click("ivBirthCer").choose(0).answerPick("image").click("btnEnquire")
        assertTrue(ui.waitFor { top is DashboardActivity && toast() == "Birth certificate application submitted" })
        // 50 less than the 5000 the account starts with, which is the same charge that is passed
        // as birthcer_charge later on.
        assertEquals(4950.0, acc.wallet, 0.001)
        val app = Backend.state.records("birth_certificates").single()
        // Names and places are saved in upper case.
        assertEquals("AARAV SHINDE", app["name"])
        assertEquals("MALE", app["gender"])
        assertEquals("2023-8-15", app["date_of_birth"])
        assertEquals("image", app["file_type"])

        // The report has no entry in the app's menus; it is opened directly.
        ui.launch<BirthCertificateReport>()
        assertTrue(ui.waitFor { (view("rv_birth_list") as RecyclerView).adapter!!.itemCount == 1 })
        ui.pick("rv_birth_list", 0)
        assertTrue(ui.top is BirthCertAllDetails)
        assertEquals("AARAV SHINDE", ui.text("tvName"))
        assertEquals("SASSOON HOSPITAL", ui.text("tvDOB_place_birth"))
        ui.click("ll_layoutdetails_birth15")
        assertTrue(ui.top is InvoiceActivityTwo)
        val url = shadowOf(ui.view("webView") as WebView).lastLoadedUrl
        // The invoice page loads the certificate image named after the application id, under
        // Backend.imageUrl.
        assertEquals(Backend.imageUrl + "uploads/birth/${app["id"]}.png", url)
    }

    @Test fun switchedOffServiceAndShortWalletStopTheApplication() {
        // An inactive service switch stops the tile before the form opens and leaves the dashboard
        // on top.
        acc.services["birth_certificate"] = "inactive"
        openForm()
        assertEquals("Service Inactive", ui.toast())
        assertTrue(ui.top is DashboardActivity)

        acc.services["birth_certificate"] = "active"
        acc.wallet = 20.0
        // Launching the form straight away with a charge of 50 skips the dashboard, so the 20.0
        // wallet is checked only on submit.
        ui.launch<BirthCertificateFormActivity> { putExtra("birthcer_charge", "50") }
        fill().click("ivBirthCer").choose(1).answerPick().click("btnEnquire")
        assertTrue(ui.waitFor { toast() == "Insufficient wallet balance" })
        assertTrue(ui.top is BirthCertificateFormActivity)
        // A refused application saves no record.
        assertTrue(Backend.state.records("birth_certificates").isEmpty())
    }

    @Test fun paymentPageSendsUpiLinksToTheUpiApp() {
        ui.login().launch<BirtCertWebview> { putExtra("url", "https://pay.example/birth/1002") }
        val web = ui.view("webView") as WebView
        assertEquals("https://pay.example/birth/1002", shadowOf(web).lastLoadedUrl)
        // A upi: link is handed to another app through ACTION_VIEW and not loaded in the page.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "upi://pay?pa=birth@upi&am=50")
        ui.settle()
        assertEquals(Intent.ACTION_VIEW, ui.outside!!.intent.action)
        assertEquals("upi://pay?pa=birth@upi&am=50", ui.outside!!.intent.dataString)
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "https://pay.example/birth/1002/next")
        // An ordinary https link stays inside the WebView.
        assertEquals("https://pay.example/birth/1002/next", shadowOf(web).lastLoadedUrl)
    }
}
