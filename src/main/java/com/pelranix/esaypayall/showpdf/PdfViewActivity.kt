/*
 * Shows a PDF downloaded from a URL passed in the launching intent, and goes back to the
 * sponsor-link details screen on back. onCreate reads the serialized sponsor model and the URL,
 * then starts RetrievePDFFromURL. Its background step opens the connection and returns a buffered
 * stream only for HTTP 200. Its UI-thread step either shows a toast for a null result or hands the
 * stream to the PDFView. The model stored in onCreate is read again by onBackPressed, so it must
 * be set before back is pressed.
 */
package com.pelranix.esaypayall.showpdf

import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.util.FitPolicy
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.model.SponsorLinkModel
import com.pelranix.esaypayall.pan_card.SponsorLinkDetailsActivity
import java.io.BufferedInputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

class PdfViewActivity : AppCompatActivity() {

    lateinit var sponsorLinkModel: SponsorLinkModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf_view)

        val extras = intent.extras
        if (extras != null) {
            sponsorLinkModel = extras.getSerializable("sponsorLinkModel") as SponsorLinkModel
            // A missing "url" extra becomes the text "null" through toString, which makes URL()
            // throw MalformedURLException, an IOException, so the screen ends at the toast.
            var url: String = extras.getString("url").toString()
            Log.d("URL", url)
            val pdfView : PDFView = findViewById(R.id.pdfView)
            openPdfFromUrl(url,pdfView)
        }
    }
    private fun openPdfFromUrl(pdfUrl: String, pdfView: PDFView) {
        RetrievePDFFromURL(pdfView).execute(pdfUrl)
    }

    // Downloads the PDF in the background and hands the stream to the viewer
    inner class RetrievePDFFromURL(private val pdfView: PDFView) :
        AsyncTask<String, Void, InputStream>() {
        /**
         * Runs off the main thread, and its return value is passed to onPostExecute.
         */
        override fun doInBackground(vararg params: String): InputStream? {

            var inputStream: InputStream? = null
            try {
                val url = URL(params[0])
                val urlConnection: HttpURLConnection = url.openConnection() as HttpURLConnection
                urlConnection.connect()
                // Any other code, for example 404 or a 302 redirect, leaves the stream null.
                if (urlConnection.responseCode == 200) {
                    inputStream = BufferedInputStream(urlConnection.inputStream)
                }
            } catch (exception: IOException) {
                exception.printStackTrace()
            }
            return inputStream
        }

        /**
         * Runs on the UI thread, so it may show a toast and touch the view directly.
         */
        override fun onPostExecute(inputStream: InputStream?) {
            if (inputStream == null) {
                Toast.makeText(this@PdfViewActivity, "Unable to load the document", Toast.LENGTH_LONG).show()
                return
            }
            // Scrolls vertically from the first page, fits each page to both width and height, and
            // snaps to one page per fling.
            pdfView.fromStream(inputStream)
                .defaultPage(0)
                .enableSwipe(true)
                .swipeHorizontal(false)
                .enableDoubletap(true)
                .pageSnap(true)
                .autoSpacing(true)
                .pageFling(true)
                .fitEachPage(true)
                .pageFitPolicy(FitPolicy.BOTH)
                .load()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // super.onBackPressed has already finished this screen, so the details screen is started
        // again with the same model to rebuild its content.
        val intent = Intent(this, SponsorLinkDetailsActivity::class.java)
        val bundle = Bundle()
        bundle.putSerializable("sponsorLinkModel", sponsorLinkModel)
        intent.putExtras(bundle)
        startActivity(intent)
        finish()
    }
}
