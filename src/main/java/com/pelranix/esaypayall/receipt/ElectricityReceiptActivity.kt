/*
 * Shows the result of an electricity bill payment passed in through intent extras, picking a
 * success, failed or pending card by the status string, and lets the user share or save that card
 * as an image or download a receipt file. onCreate runs the device checks, loads the stored user
 * from preferences with Gson, fills the chosen card and wires the click listeners. The status and
 * transaction id it stores are read later by the share listener and the download URL. Sharing and
 * saving both render the visible card to a bitmap through getBitmapFromView, then either insert it
 * into MediaStore and open a chooser, or write a PNG file and ask the media scanner to index it.
 */
package com.pelranix.esaypayall.receipt

import android.annotation.SuppressLint
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView

import com.google.gson.Gson
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.authentication.ProxyChecker
import com.pelranix.esaypayall.authentication.RootDetector
import com.pelranix.esaypayall.authentication.UsbDebuggingChecker
import com.pelranix.esaypayall.model.RecentRechargeHistoryModal
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.utils.AppPrefs
import com.pelranix.esaypayall.utils.toast

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Calendar

class ElectricityReceiptActivity : AppCompatActivity() {
    /**
     * These are set only when the intent has extras; each is the extra passed through toString(),
     * so a missing key becomes the text "null" rather than a Kotlin null.
     */
    lateinit var service : String
    lateinit var status : String
    lateinit var number : String
    lateinit var operator : String
    lateinit var datetime : String
    lateinit var transactionId : String
    lateinit var amount : String
    lateinit var rechargeHistoryModal : RecentRechargeHistoryModal
    /**
     * Holds the file most recently written by saveBitMap and is replaced on each save.
     */
    var croppedFile: File? = null
    lateinit var userModel : UserModel

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_electricity_receipt)
        // The USB debugging, root and proxy checks run before any receipt data is shown, and again
        // in onResume.
        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        RootDetector(packageManager).showMessageIsRootApp(this)
        ProxyChecker(this).startChecking()
        findViewById<Toolbar>(R.id.custToolbar).findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener { onBackPressed() }

        // retrieve the stored user
        val gson = Gson()
        // The user JSON stored under the "userModel" key is mapped into UserModel; its id, name
        // and mobile fill the retailer lines on the failed and pending cards.
        val json = AppPrefs.getStringPref("userModel", this)
        userModel = gson.fromJson(json, UserModel::class.java)

        val bundle = intent.extras
        if (bundle != null){
            service = bundle.getString("service").toString()
            status = bundle.getString("status").toString()
            Log.d("CHECKING", status)
            number = bundle.getString("number").toString()
            operator = bundle.getString("operator").toString()
            datetime = bundle.getString("datetime").toString()
            transactionId = bundle.getString("transactionId").toString()
            amount = bundle.getString("amount").toString()

            // The billing unit is filled for every status, unlike the other fields, which go to
            // the card for one status only.
            findViewById<TextView>(R.id.tvBillingUnit).setText(bundle.getString("billingUnit"))

            // The comparison is exact and case-sensitive, so any other value, including "null"
            // from a missing extra, takes the pending branch. The success branch leaves card
            // visibility as the layout sets it.
            if (status == "SUCCESS"){
                findViewById<TextView>(R.id.tvService).setText(service)
                findViewById<TextView>(R.id.tvNumber).setText(number)
                findViewById<TextView>(R.id.tvOperator).setText(operator)
                findViewById<TextView>(R.id.tvDate).setText(datetime)
                findViewById<TextView>(R.id.tvTransactionId).setText(transactionId)
                findViewById<TextView>(R.id.tvAmount).setText(amount)
            }else if (status == "FAILED"){
                // INVISIBLE hides the other cards but keeps their layout space, so the cards can
                // overlap in one place.
                findViewById<CardView>(R.id.cvFail).visibility = View.VISIBLE
                findViewById<CardView>(R.id.cvReceipt).visibility = View.INVISIBLE
                findViewById<CardView>(R.id.cvPending).visibility = View.INVISIBLE

                findViewById<TextView>(R.id.tvFailedRetailerId).setText("ID: ${userModel.cus_id}")
                findViewById<TextView>(R.id.tvFailedRetailerName).setText("Name: ${userModel.cus_name}")
                findViewById<TextView>(R.id.tvFailedRetailerNumber).setText("Number: ${userModel.cus_mobile}")

                findViewById<TextView>(R.id.tvFailedService).setText(service)
                findViewById<TextView>(R.id.tvFailedNumber).setText(number)
                findViewById<TextView>(R.id.tvFailedOperator).setText(operator)
                findViewById<TextView>(R.id.tvFailedDate).setText(datetime)
                findViewById<TextView>(R.id.tvFailedTransactionId).setText(transactionId)
                findViewById<TextView>(R.id.tvFailedAmount).setText(amount)
            }else{
                findViewById<CardView>(R.id.cvPending).visibility = View.VISIBLE
                findViewById<CardView>(R.id.cvFail).visibility = View.INVISIBLE
                findViewById<CardView>(R.id.cvReceipt).visibility = View.INVISIBLE

                findViewById<TextView>(R.id.tvPendingRetailerId).setText("ID: ${userModel.cus_id}")
                findViewById<TextView>(R.id.tvPendingRetailerName).setText("Name: ${userModel.cus_name}")
                findViewById<TextView>(R.id.tvPendingRetailerNumber).setText("Number: ${userModel.cus_mobile}")

                findViewById<TextView>(R.id.tvPendingService).setText(service)
                findViewById<TextView>(R.id.tvPendingNumber).setText(number)
                findViewById<TextView>(R.id.tvPendingOperator).setText(operator)
                findViewById<TextView>(R.id.tvPendingDate).setText(datetime)
                findViewById<TextView>(R.id.tvPendingTransactionId).setText(transactionId)
                findViewById<TextView>(R.id.tvPendingAmount).setText(amount)

            }

        }

        // The transaction id is the last path segment, so the link names one receipt.
        val downloadReciptUrl = "https://payments.example/Retailer/electricitybill_receipt/${transactionId}"

        findViewById<TextView>(R.id.tvPrintReceipt).setOnClickListener {
            downloadPDF(downloadReciptUrl)
        }

        // The card to share is chosen by the same status rule as in onCreate, so the shared image
        // matches the card on screen.
        findViewById<ImageView>(R.id.ivShare).setOnClickListener {
            if (status == "SUCCESS"){
                shareImage(findViewById(R.id.cvReceipt))
            }else if (status == "FAILED"){
                shareImage(findViewById(R.id.cvFail))
            }else{
                shareImage(findViewById(R.id.cvPending))
            }

        }

    }

    private fun shareImage(cvReceipt: CardView) {
        // The card must already be laid out, because Bitmap.createBitmap throws for a zero width
        // or height.
        val b = getBitmapFromView(cvReceipt)!!

        val share = Intent(Intent.ACTION_SEND)
        share.type = "image/jpeg"
        val bytes = ByteArrayOutputStream()
        b.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        // insertImage adds the bitmap to the shared image store and returns a content URI string,
        // or null if the insert fails. The title uses the current time.
        val path = MediaStore.Images.Media.insertImage(contentResolver, b, "IMG_" + Calendar.getInstance().time, null)
        if (path == null) {
            Toast.makeText(this, "Oops! Image could not be saved.", Toast.LENGTH_SHORT).show()
            return
        }
        val imageUri = Uri.parse(path)
        share.putExtra(Intent.EXTRA_STREAM, imageUri)
        startActivity(Intent.createChooser(share, "Select"))
    }

    /**
     * A new ARGB_8888 bitmap starts fully transparent, so the view's background, or white if it
     * has none, is painted first to give an opaque image before the view draws itself.
     */
    private fun getBitmapFromView(view: View): Bitmap? {
        val returnedBitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(returnedBitmap)
        val bgDrawable = view.background
        if (bgDrawable != null) bgDrawable.draw(canvas) else canvas.drawColor(Color.WHITE)
        view.draw(canvas)
        return returnedBitmap
    }

    /**
     * The system DownloadManager fetches the URL in the background and saves it under the public
     * Downloads folder as receipt.pdf. A notification stays visible after it completes, and the
     * download may use metered or roaming networks.
     */
    private fun downloadPDF(url: String){
        val request = DownloadManager.Request(Uri.parse(url))
            .setTitle("Bill Receipt")
            .setDescription("Downloading PDF")
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setAllowedOverMetered(true)
            .setAllowedOverRoaming(true)
            .setDestinationInExternalPublicDir(
                Environment.DIRECTORY_DOWNLOADS,
                "receipt.pdf"
            )
        toast("Download Successfully")
        val downloadManager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // enqueue only queues the request and returns an id; the transfer finishes later.
        downloadManager.enqueue(request)
    }

    fun downloadImage() {
        // Cards are checked in the order receipt, failed, pending, and the first visible one is
        // saved. first() throws NoSuchElementException if none is visible.
        val b = saveBitMap(this@ElectricityReceiptActivity, listOf(R.id.cvReceipt, R.id.cvFail, R.id.cvPending).map { findViewById<CardView>(it) }.first { it.visibility == View.VISIBLE })
        if (b != null) {
            Log.i("TAG", "Drawing saved to the gallery!")
            Toast.makeText(this, "Drawing saved to the gallery!", Toast.LENGTH_SHORT).show()
        } else {
            Log.i("TAG", "Oops! Image could not be saved.")
            Toast.makeText(this, "Oops! Image could not be saved.", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Writes the view as a PNG into a SmallAds folder at the external storage root and returns the
     * file, or null if writing fails.
     */
    private fun saveBitMap(context: Context, drawView: View): File? {

        val pictureFileDir =
            File(Environment.getExternalStorageDirectory().path + "/SmallAds")

        // mkdir creates only the last folder level, which is enough because the parent is the
        // storage root.
        if (!pictureFileDir.exists()) {
            pictureFileDir.mkdir()
        }

        // The millisecond timestamp keeps names distinct between saves, for example
        // IMG_<millis>.png.
        croppedFile = File(pictureFileDir.path + "/IMG_" + System.currentTimeMillis() + ".png")

        // This removes any existing file with the same name so that createNewFile starts from an
        // empty file.
        if (croppedFile!!.exists()) {
            croppedFile!!.delete()
        }

        val bitmap = getBitmapFromView(drawView)!!
        try {
            croppedFile!!.createNewFile()
            // use closes the stream even when compress or flush throws. PNG is lossless, so the
            // quality value 100 has no effect.
            FileOutputStream(croppedFile!!).use { oStream ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, oStream)
                oStream.flush()
            }
        } catch (e: IOException) {
            e.printStackTrace()
            Log.i("TAG", "There was an issue saving the image.")
            // A null return is what makes downloadImage show the failure toast.
            return null
        }
        // Scanning registers the new file with the media store so that gallery apps can list it.
        scanGallery(context, croppedFile!!.absolutePath)
        return croppedFile
    }


    /**
     * Refresh the gallery to the latest
     */
    private fun scanGallery(cntx: Context, path: String) {
        try {
            // The completion callback does nothing, so the scan runs without waiting for it or
            // reporting its result.
            MediaScannerConnection.scanFile(cntx, arrayOf(path), null
            ) { _, _ ->
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results for request code 123 repeat the USB debugging check; other results are
        // passed to super and nothing more.
        if (requestCode == 123) {
            UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        }
    }

    override fun onResume() {
        super.onResume()
        // The checks run again each time the activity returns to the foreground, so settings
        // changed while it was in the background are checked again.
        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        RootDetector(packageManager).showMessageIsRootApp(this)
        ProxyChecker(this).startChecking()
    }
}
