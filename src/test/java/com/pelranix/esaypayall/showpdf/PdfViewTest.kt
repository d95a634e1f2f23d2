package com.pelranix.esaypayall.showpdf

import com.github.barteksc.pdfviewer.PDFView
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.Ui
import com.pelranix.esaypayall.backend.Backend
import com.pelranix.esaypayall.model.SponsorLinkModel
import com.pelranix.esaypayall.pan_card.SponsorLinkDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class PdfViewTest {
    private val ui = Ui()

    /** The native pdfium renderer does not load under Robolectric, so the test follows the job up to the viewer's load. */
    @Test fun bookletPdfIsFetchedAndHandedToTheViewerAndBackReturnsToTheLink() {
        val url = Backend.imageUrl + "docs/Axis_Neo_booklet.pdf"
        val bytes = URL(url).readBytes()
        assertEquals("%PDF-1.4", String(bytes, 0, 8))
        val model = SponsorLinkModel("Axis Neo Credit Card", "", "https://partner.example/axis-neo", "Lifetime free card", "11", "1",
            "flat", "1200", "", "", "", "", url, "Axis Neo booklet")
        ui.login().closePopup().launch<SponsorLinkDetailsActivity> { putExtra("sponsorLinkModel", model) }
        ui.click("rl_pdfDownload")
        assertTrue(ui.top is PdfViewActivity)
        val pdf = ui.top.findViewById<PDFView>(R.id.pdfView)
        // The viewer reads the fetched document into memory and hands it to pdfium's native part, which is all
        // that cannot run here: a failed fetch would end in a null stream instead.
        assertTrue(ui.waitFor { ShadowLog.getLogsForTag("PDFView").any { it.msg == "load pdf error" } })
        val error = ShadowLog.getLogsForTag("PDFView").single().throwable
        assertTrue(error is UnsatisfiedLinkError && error.message!!.contains("nativeOpenMemDocument"))

        ui.back()
        assertTrue(ui.top is SponsorLinkDetailsActivity)
        assertEquals("Axis Neo booklet", ui.text("tvPdfTitle"))
    }
}
