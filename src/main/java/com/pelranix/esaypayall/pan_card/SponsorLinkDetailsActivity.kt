/*
 * Shows the details of one sponsor link passed in as a serialized SponsorLinkModel and wires each
 * button to an action on it: open the YouTube or booklet link, view the PDF in PdfViewActivity,
 * share the promo image or links, apply through Chrome, or claim commission. All of onCreate reads
 * the single sponsorLinkModel field, so the model must be unpacked from the extras before any view
 * is filled. The USB debugging, root and proxy checks run in onCreate and again in onResume, so on
 * first launch they run twice in a row. Returning with request code 123 re-runs only the USB
 * check.
 */
package com.pelranix.esaypayall.pan_card

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.authentication.ProxyChecker
import com.pelranix.esaypayall.authentication.RootDetector
import com.pelranix.esaypayall.authentication.UsbDebuggingChecker
import com.pelranix.esaypayall.model.SponsorLinkModel
import com.pelranix.esaypayall.showpdf.PdfViewActivity
import com.pelranix.esaypayall.utils.toast

import java.io.ByteArrayOutputStream
import java.util.Calendar

class SponsorLinkDetailsActivity : AppCompatActivity() {

    /**
     * Assigned only when the launching intent has extras; if it was started without them, the
     * first read at the youtube visibility line throws UninitializedPropertyAccessException.
     */
    lateinit var sponsorLinkModel: SponsorLinkModel

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sponsor_link_details)
        // Check USB debugging status
        UsbDebuggingChecker().checkUsbDebuggingStatus(this)

        // Initialize the root detector with the current package manager
        val packageManager: PackageManager = packageManager
        val rootDetector = RootDetector(packageManager)
        rootDetector.showMessageIsRootApp(this)

        val proxyChecker = ProxyChecker(this)
        proxyChecker.startChecking()
        val bundle = intent.extras
        if (bundle != null) {
            // The cast requires the caller to have stored a SponsorLinkModel under this exact key.
            sponsorLinkModel = bundle.getSerializable("sponsorLinkModel") as SponsorLinkModel
        }

        // The YouTube section is hidden when the link is null or empty, so the banner click
        // handler below is normally reachable only when a link exists.
        findViewById<LinearLayout>(R.id.ll_youtube).visibility = if (sponsorLinkModel.sc_youtube_link.isNullOrEmpty()) View.GONE else View.VISIBLE
        findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener {
            onBackPressed()
        }

        findViewById<TextView>(R.id.tvLinkName).text = sponsorLinkModel.sclink_name
        findViewById<TextView>(R.id.tvDescription).text = sponsorLinkModel.sc_info

        Glide.with(this).load(sponsorLinkModel.sc_youtube_banner_image).into(findViewById(R.id.ivBannerYoutube))
        findViewById<TextView>(R.id.tvPdfTitle).text = sponsorLinkModel.sc_pdf_name

        findViewById<ImageView>(R.id.ivBannerYoutube).setOnClickListener {

            if(sponsorLinkModel.sc_youtube_link.toString().isNullOrEmpty()){
                Toast.makeText(this, "Passport YouTube link is not available", Toast.LENGTH_SHORT).show()

            }else {
                // A plain ACTION_VIEW lets the system pick any app that handles the URL, such as
                // the YouTube app or a browser.
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(sponsorLinkModel.sc_youtube_link)
                startActivity(intent)
            }
        }

        // Visibility of the PDF section depends on sc_pdf_name, not on whether sc_booklet_pdf
        // holds a URL.
        findViewById<LinearLayout>(R.id.ll_pdf).visibility = if (sponsorLinkModel.sc_pdf_name.isNullOrEmpty()) View.GONE else View.VISIBLE

        // Opens the in-app viewer with both the full model and the booklet URL under "url".
        findViewById<RelativeLayout>(R.id.rl_pdfDownload).setOnClickListener {
            val intent = Intent(this, PdfViewActivity::class.java)

            val bundle = Bundle()
            bundle.putSerializable("sponsorLinkModel", sponsorLinkModel)
            bundle.putString("url", sponsorLinkModel.sc_booklet_pdf)
            intent.putExtras(bundle)
            startActivity(intent)
            // finish() removes this screen, so pressing back in the PDF viewer does not return
            // here.
            finish()
        }


        findViewById<ImageView>(R.id.ivDownloadPdf).setOnClickListener {
            // Check if sc_booklet_pdf is null or empty
            if (sponsorLinkModel.sc_booklet_pdf.toString().isNullOrEmpty()) {
                // Show Toast message if the link is not available
                Toast.makeText(this, "Passport YouTube link is not available", Toast.LENGTH_SHORT).show()
            } else {
                // Create the Intent to open Chrome
                val intent = Intent(Intent.ACTION_VIEW).apply {
                    // The PDF MIME type plus setPackage restricts the intent to Chrome; if Chrome
                    // is missing or cannot take it, startActivity throws and the catch below
                    // retries.
                    setDataAndType(Uri.parse(sponsorLinkModel.sc_booklet_pdf), "application/pdf")
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    setPackage("com.android.chrome")
                }

                try {
                    // Start activity if Chrome is available
                    startActivity(intent)
                } catch (e: Exception) {
                    // Handle exception if Chrome is not available or other issues
                    val intent1 = Intent(Intent.ACTION_VIEW, Uri.parse(sponsorLinkModel.sc_booklet_pdf))
                    // The fallback drops the MIME type and package so any app that views the URL
                    // may open it; this second startActivity is not guarded.
                    startActivity(intent1)
                }
            }
        }


        // Only the exact value "percent" gives a percentage, e.g. commission 5 shows "Commission:
        // 5%"; any other comm_type shows the amount after the R.string.Rupee text.
        if (sponsorLinkModel.comm_type.equals("percent")) {
            findViewById<TextView>(R.id.tvCommission).text = "Commission: " + sponsorLinkModel.commission + "%"
        } else {
            findViewById<TextView>(R.id.tvCommission).text = "Commission: ${resources.getString(R.string.Rupee)} " + sponsorLinkModel.commission
        }

        findViewById<ImageView>(R.id.ivShare).setOnClickListener {
            try {
                // This is the hidden share image that Glide fills from image_to_share further
                // down, so the capture depends on that load and on the view having been laid out.
                val iv = findViewById<ImageView>(R.id.ivSponsorLinkImageShare)
                //  Convert the iv View (XML) to Bitmap
                val b: Bitmap = getBitmapFromView(iv)

                // Image Share code
                val share = Intent(Intent.ACTION_SEND)
                share.type = "image/jpeg"

                val bytes = ByteArrayOutputStream()
                b.compress(Bitmap.CompressFormat.JPEG, 100, bytes)

                // Saves the rendered bitmap into the shared image store with a title built from
                // "IMG_" and the current time, and returns a content URI string that other apps
                // can read.
                val path = MediaStore.Images.Media.insertImage(contentResolver, b, "IMG_" + Calendar.getInstance().time, null)

                val imageUri = Uri.parse(path)
                share.putExtra(Intent.EXTRA_STREAM, imageUri)
                share.putExtra(Intent.EXTRA_TEXT, sponsorLinkModel.text_message)
                // The chooser title reads "Whats App", but the user may pick any app that accepts
                // an image share.
                startActivity(Intent.createChooser(share, "Whats App"))
            } catch (e: Exception) {
                // Any failure in capture, saving or launching, such as a zero-sized view making
                // createBitmap throw, ends here with a toast instead of a crash.
                e.printStackTrace()
                toast(this, "Something Went Wrong")
            }
        }


        findViewById<ImageView>(R.id.ivShareYoutube).setOnClickListener {
            try {
                val share = Intent(Intent.ACTION_SEND)
                share.type = "text/plain"
                share.putExtra(
                    Intent.EXTRA_TEXT,
                    "Check out out PDF to know more:\n ${sponsorLinkModel.sc_youtube_link}"
                )
                startActivity(Intent.createChooser(share, "Share Text"))
            } catch (e: Exception) {
                e.printStackTrace()
                toast(this, "Something Went Wrong")
            }
        }

        findViewById<ImageView>(R.id.ivSharePdf).setOnClickListener {
            try {
                val share = Intent(Intent.ACTION_SEND)
                share.type = "text/plain"
                share.putExtra(
                    Intent.EXTRA_TEXT,
                    "Check out out PDF to know more :\n\n ${sponsorLinkModel.sc_booklet_pdf}"
                )
                startActivity(Intent.createChooser(share, "Share Text"))
            } catch (e: Exception) {
                e.printStackTrace()
                toast(this, "Something Went Wrong")
            }
        }

        // Two separate images: sclink_image is the one shown, image_to_share is the one captured
        // for sharing.
        Glide.with(this).load(sponsorLinkModel.sclink_image).into(findViewById(R.id.ivSponsorLinkImage))
        Glide.with(this).load(sponsorLinkModel.image_to_share).into(findViewById(R.id.ivSponsorLinkImageShare))

        findViewById<TextView>(R.id.tvApply).setOnClickListener {
            // toString() turns a null sc_link into the text "null" before it reaches gotoChrome.
            gotoChrome(sponsorLinkModel.sc_link.toString())
        }


        findViewById<TextView>(R.id.tvClaimCommission).setOnClickListener {
            val bundle = Bundle()
            bundle.putSerializable("sponsorLinkModel", sponsorLinkModel)
            // The claim screen receives the whole model under the same key this screen reads.
            val intent = Intent(this, ClaimCommissionActivity::class.java)
            intent.putExtras(bundle)
            startActivity(intent)
        }
    }

    /**
     * Targets Chrome's launcher activity explicitly with the URL as data; only
     * ActivityNotFoundException, meaning Chrome is not installed, falls back to a generic view
     * intent.
     */
    private fun gotoChrome(url: String) {
        try {
            val i = Intent(Intent.ACTION_MAIN)
            i.component = ComponentName.unflattenFromString("com.android.chrome/com.android.chrome.Main")
            i.addCategory(Intent.CATEGORY_LAUNCHER)
            i.data = Uri.parse(url)
            startActivity(i)
        } catch (e: ActivityNotFoundException) {
            // Chrome is not installed
            val i = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(i)
        }
    }

    /**
     * Renders a view into an ARGB_8888 bitmap at its current pixel size, e.g. a 300x200 view needs
     * 300*200*4 = 240,000 bytes; a view not yet measured has width or height 0, which makes
     * createBitmap throw.
     */
    private fun getBitmapFromView(view: View): Bitmap {
        //Define a bitmap with the same size as the view
        val returnedBitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)

        // Bind a canvas to it
        val canvas = Canvas(returnedBitmap)

        // Get the view's background
        val bgDrawable = view.background
        // A white fill is used when there is no background so transparent areas do not turn black
        // in the JPEG.
        if (bgDrawable != null) {
            // Has background drawable, then draw it on the canvas
            bgDrawable.draw(canvas)
        } else {
            // Does not have background drawable, then draw white background on
            // the canvas
            canvas.drawColor(Color.WHITE)
        }

        // Draw the view on the canvas
        view.draw(canvas)
        return returnedBitmap
    }


    /**
     * Only request code 123 is handled; every other result is passed to the superclass and
     * otherwise ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handle result when USB debugging settings are updated
        if (requestCode == 123) {
            // Check usb debugging status
            val usbDebuggingChecker = UsbDebuggingChecker()
            // USB Debugging Check
            usbDebuggingChecker.checkUsbDebuggingStatus(this)
        }
    }

    /**
     * Re-runs all three checks each time the screen returns to the foreground, not only on
     * creation.
     */
    override fun onResume() {
        super.onResume()
        UsbDebuggingChecker().checkUsbDebuggingStatus(this)

        // Initialize the root detector with the current package manager
        val packageManager: PackageManager = packageManager
        val rootDetector = RootDetector(packageManager)
        rootDetector.showMessageIsRootApp(this)

        val proxyChecker = ProxyChecker(this)
        proxyChecker.startChecking()
    }
}
