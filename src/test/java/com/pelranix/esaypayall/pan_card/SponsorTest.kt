/*
 * Tests sponsored links, which only prime members may open. The dashboard lists the categories,
 * and a category opens its list of links. A link's details screen sends intents out of the app to
 * apply, watch the video, share, or download the PDF. From there a member claims commission with a
 * screenshot and tracks leads. openFirstLink signs in as the prime member and reaches the first
 * link's details, while the default sign-in is refused with a toast.
 */
package com.pelranix.esaypayall.pan_card

import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import com.pelranix.esaypayall.DashboardActivity
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.Ui
import com.pelranix.esaypayall.backend.Backend
import com.pelranix.esaypayall.showpdf.PdfViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SponsorTest {
    private val ui = Ui()

    /** Signs in and closes the dashboard's notice, as a user does. */
    private fun signIn(mobile: String = "9876543210", password: String = "Asha@1234"): Ui {
        ui.login(mobile, password)
        check(ui.waitFor { ui.dialog?.findViewById<View>(R.id.ivClose) != null })
        return ui.click("ivClose")
    }

    private fun rowText(list: String, i: Int, id: String) =
        ui.row(list, i).findViewById<TextView>(ui.app.resources.getIdentifier(id, "id", ui.app.packageName)).text.toString()

    /** Signs in as the prime member and opens the first link of the first sponsored category from the dashboard. */
    private fun openFirstLink() {
        signIn("9123456780", "Ravi@1234")
        // All 3 categories must load before picking one.
        assertTrue(ui.waitFor { (view("rvSponsoredCategory") as androidx.recyclerview.widget.RecyclerView).adapter!!.itemCount == 3 })
        ui.pick("rvSponsoredCategory", 0)
        assertTrue(ui.top is SponsorLinksActivity)
        // Row 1's title proves the list has loaded, and then row 0 is opened.
        assertTrue(ui.waitFor { rowText("rvExternalLink", 1, "tvTitle") == "SBI SimplySave Card" })
        ui.pick("rvExternalLink", 0)
        assertTrue(ui.top is SponsorLinkDetailsActivity)
    }

    @Test fun categoriesAreForPrimeMembersOnly() {
        signIn()
        // A non-prime user still sees all 3 categories, but picking one stays on the dashboard.
        assertTrue(ui.waitFor { (view("rvSponsoredCategory") as androidx.recyclerview.widget.RecyclerView).adapter!!.itemCount == 3 })
        ui.pick("rvSponsoredCategory", 0)
        assertTrue(ui.top is DashboardActivity)
        assertEquals("Available Only for Prime Members", ui.toast())
    }

    @Test fun linkDetailsApplyVideoPdfAndShare() {
        openFirstLink()
        assertEquals("Axis Neo Credit Card", ui.text("tvLinkName"))
        assertEquals("Commission: ₹ 1200", ui.text("tvCommission"))
        ui.click("tvApply")
        assertEquals("https://partner.example/axis-neo?ref=esaypayall", ui.outside!!.intent.data.toString())
        ui.click("ivBannerYoutube")
        assertEquals("https://www.youtube.com/watch?v=axisneo01", ui.outside!!.intent.data.toString())
        ui.click("ivShareYoutube")
        // Share buttons wrap a send intent in a chooser, and EXTRA_INTENT holds the inner intent
        // with the text.
        val shared = ui.outside!!.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("https://www.youtube.com/watch?v=axisneo01"))
        ui.click("ivSharePdf")
        assertTrue(ui.outside!!.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            .getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(Backend.imageUrl + "docs/Axis_Neo_booklet.pdf"))
        ui.click("ivDownloadPdf")
        assertEquals("application/pdf", ui.outside!!.intent.type)
        // The gallery keeps the picture: the first image inserted into the media store gets id 1.
        val stored = Uri.parse("${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/1")
        // waitMs lets the picture be stored before the share intent is read.
        ui.waitMs(100).click("ivShare")
        val image = ui.outside!!.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Apply for the Axis Neo credit card today", image.getStringExtra(Intent.EXTRA_TEXT))
        // The shared stream is the stored gallery image, not a temporary file.
        assertEquals(stored, image.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        // Exactly one non-empty picture was saved to Ui.Gallery.
        assertTrue(Ui.Gallery.pictures.single().length() > 0)
        ui.click("rl_pdfDownload")
        assertTrue(ui.top is PdfViewActivity)
        val booklet = ui.top.intent.getStringExtra("url")!!
        assertEquals(Backend.imageUrl + "docs/Axis_Neo_booklet.pdf", booklet)
        // The first 8 bytes served at the booklet URL must be a PDF header.
        assertEquals("%PDF-1.4", String(java.net.URL(booklet).readBytes(), 0, 8))
    }

    @Test fun claimCommissionWithScreenshotThenTrackLead() {
        openFirstLink()
        ui.click("tvClaimCommission")
        assertTrue(ui.top is ClaimCommissionActivity)
        // Without a screenshot the claim is refused at once.
        ui.click("btnClaimCommission")
        assertEquals("Please upload the screenshot", ui.toast())
        // answerPick("image") answers the picker that ivClaimScreenshot opened with an image, so
        // the claim can be sent.
        ui.click("ivClaimScreenshot").answerPick("image").click("btnClaimCommission")
        assertTrue(ui.waitFor { top is SponsorLinkDetailsActivity })
        assertEquals("Commission claim submitted", ui.toast())
        val claim = Backend.state.records("commission_claims").single()
        // The claim is stored for customer 1000, the prime member signed in here, on link 11 with
        // status Pending.
        assertEquals(listOf("1000", "11", "Pending"), listOf(claim["cus_id"], claim["sclink_Id"], claim["status"]))
        // The claim screen is opened again only to reach tvTrackLeads.
        ui.click("tvClaimCommission").click("tvTrackLeads")
        assertTrue(ui.top is TrackYourLeadsActivity)
        assertTrue(ui.waitFor { rowText("rvTrackYourLeads", 0, "tvLinkName") == "Axis Neo Credit Card" })
        assertEquals("STATUS: Pending", rowText("rvTrackYourLeads", 0, "tvStatus"))
    }
}
