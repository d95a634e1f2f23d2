/*
 * Shows a receipt for one transaction passed in through intent extras and lets the user share or
 * save the receipt as an image. onCreate runs three device checks, loads the stored user from
 * preferences and fills one of three cards (success, failed or pending) based on the status extra.
 * Sharing and saving both render a card to a bitmap through getBitmapFromView. Sharing inserts the
 * bitmap into MediaStore and opens a chooser, while saving writes a PNG under external storage and
 * asks the media scanner to index it. The same device checks run again in onResume.
 */
package com.pelranix.esaypayall.receipt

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

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Calendar

class InsuranceReceiptActivity : AppCompatActivity() {
    lateinit var rechargeHistoryModal: RecentRechargeHistoryModal
    /**
     * Holds the most recent file written by saveBitMap and is replaced on every save.
     */
    var croppedFile: File? = null
    lateinit var userModel: UserModel
    /**
     * These fields are set from the intent extras in onCreate. The status field decides which card
     * onCreate fills and which card the share button renders.
     */
    lateinit var service: String
    lateinit var status: String
    lateinit var number: String
    lateinit var operator: String
    lateinit var transactionId: String
    lateinit var amount: String
    lateinit var datetime: String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_insurance_receipt)
        // These checks run before any content is filled. onResume repeats them each time the
        // activity returns to the foreground.
        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        RootDetector(packageManager).showMessageIsRootApp(this)
        ProxyChecker(this).startChecking()
        val gson = Gson()
        // The user is stored as a JSON string under "userModel" and parsed with Gson. Its cus_id,
        // cus_name and cus_mobile fill the retailer lines on the failed and pending cards.
        val json = AppPrefs.getStringPref("userModel", this)
        userModel = gson.fromJson(json, UserModel::class.java)
        val toolbar = findViewById<Toolbar>(R.id.custToolbar)
        toolbar.findViewById<ImageView>(R.id.ivBackBtn)
            .setOnClickListener {
                onBackPressed()
            }
        val bundle = intent.extras
        if (bundle != null) {
            // getString returns null for a missing key, and toString() turns that null into the
            // text "null", so each field always gets a non-null string.
            service = bundle!!.getString("service").toString()
            status = bundle!!.getString("status").toString()
            number = bundle!!.getString("number").toString()
            operator = bundle!!.getString("operator").toString()
            datetime = bundle!!.getString("datetime").toString()
            transactionId = bundle!!.getString("transactionId").toString()
            amount = bundle!!.getString("amount").toString()
            // The comparison is exact and case-sensitive, so "success" falls through to the
            // pending branch. This branch leaves card visibility as the layout sets it.
            if (status == "SUCCESS") {
                findViewById<TextView>(R.id.tvService).text = service
                findViewById<TextView>(R.id.tvNumber).text = number
                findViewById<TextView>(R.id.tvOperator).text = operator
                findViewById<TextView>(R.id.tvDate).text = datetime
                findViewById<TextView>(R.id.tvTransactionId).text = transactionId
                // The success and failed amounts get a rupee prefix, but the pending amount is
                // shown bare.
                findViewById<TextView>(R.id.tvAmount).text = "₹ " + amount
            } else if (status == "FAILED") {
                findViewById<CardView>(R.id.cvFail).setVisibility(View.VISIBLE)
                findViewById<CardView>(R.id.cvReceipt).setVisibility(View.GONE)
                findViewById<CardView>(R.id.cvPending).setVisibility(View.GONE)
                findViewById<TextView>(R.id.tvFailedRetailerId).setText("ID: " + userModel.cus_id)
                findViewById<TextView>(R.id.tvFailedRetailerName).setText("Name: " + userModel.cus_name)
                findViewById<TextView>(R.id.tvFailedRetailerNumber).setText(
                    "Number: " + userModel.cus_mobile
                )
                findViewById<TextView>(R.id.tvFailedService).setText((service))
                findViewById<TextView>(R.id.tvFailedNumber).setText((number))
                findViewById<TextView>(R.id.tvFailedOperator).setText(operator)
                findViewById<TextView>(R.id.tvFailedDate).setText((datetime))
                findViewById<TextView>(R.id.tvFailedTransactionId).setText((transactionId))
                findViewById<TextView>(R.id.tvFailedAmount).setText("₹ " + amount)
            } else {
                // Any status other than the two exact values shows the pending card, including a
                // missing extra that arrived as "null". The other cards are set INVISIBLE rather
                // than GONE, so they still take up layout space.
                findViewById<CardView>(R.id.cvPending).setVisibility(View.VISIBLE)
                findViewById<CardView>(R.id.cvFail).setVisibility(View.INVISIBLE)
                findViewById<CardView>(R.id.cvReceipt).setVisibility(View.INVISIBLE)
                findViewById<TextView>(R.id.tvPendingRetailerId).setText(
                    "ID: " + userModel.cus_id
                )
                findViewById<TextView>(R.id.tvPendingRetailerName).setText(
                    "Name: " + userModel.cus_name
                )
                findViewById<TextView>(R.id.tvPendingRetailerNumber).setText(
                    "Number: " + userModel.cus_mobile
                )
                findViewById<TextView>(R.id.tvPendingService).text = service
                findViewById<TextView>(R.id.tvPendingNumber).text = number
                findViewById<TextView>(R.id.tvPendingOperator).text = operator
                findViewById<TextView>(R.id.tvPendingDate).text = datetime
                findViewById<TextView>(R.id.tvPendingTransactionId).text = transactionId
                findViewById<TextView>(R.id.tvPendingAmount).text = amount
            }
        }
        // Saving picks its card by visibility, while sharing picks its card by status.
        findViewById<TextView>(R.id.tvPrintReceipt).setOnClickListener {
            downloadImage()
        }
        findViewById<ImageView>(R.id.ivShare).setOnClickListener {
            // Uses the same status test as onCreate, so the shared card matches the card that was
            // filled.
            if (status == "SUCCESS") {
                val cvReceipt = findViewById<CardView>(R.id.cvReceipt)
                shareImage(cvReceipt)
            } else if (status == "FAILED") {
                val cvReceipt = findViewById<CardView>(R.id.cvFail)
                shareImage(cvReceipt)
            } else {
                val cvReceipt = findViewById<CardView>(R.id.cvPending)
                shareImage(cvReceipt)
            }
        }
    }

    private fun shareImage(cvReceipt: CardView) {
        var b: Bitmap? = null
        b = getBitmapFromView(cvReceipt)
        val share = Intent(Intent.ACTION_SEND)
        share.type = "image/jpeg"
        val bytes = ByteArrayOutputStream()
        // Compresses at full JPEG quality into an in-memory buffer.
        b!!.compress(
            Bitmap.CompressFormat.JPEG,
            100,
            bytes
        )

        // The title is "IMG_" plus the current time's Date text. insertImage returns a content URI
        // string, or null when the insert fails.
        val path = MediaStore.Images.Media.insertImage(
            contentResolver,
            b,
            "IMG_" + Calendar.getInstance().time,
            null
        )
        // On a failed insert, the method shows a toast and returns before any chooser opens.
        if (path == null) {
            Toast.makeText(this, "Oops! Image could not be saved.", Toast.LENGTH_SHORT).show()
            return
        }
        val imageUri = Uri.parse(path)
        // The parsed content URI is attached as the shared stream, and the chooser is titled
        // "Select".
        share.putExtra(Intent.EXTRA_STREAM, imageUri)
        startActivity(Intent.createChooser(share, "Select"))
    }

    /**
     * The bitmap uses the view's current width and height. Both must be above zero, which means
     * the view has been laid out, or createBitmap throws.
     */
    private fun getBitmapFromView(view: View): Bitmap {
        val returnedBitmap =
            Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(returnedBitmap)
        val bgDrawable = view.background
        // The background is painted first, or white when the view has none, so transparent areas
        // of the card come out white instead of empty.
        if (bgDrawable != null) bgDrawable.draw(canvas) else canvas.drawColor(Color.WHITE)
        view.draw(canvas)
        return returnedBitmap
    }

    fun downloadImage() {
        // Saves the card that shows, as sharing does.
        if (saveBitMap(this, listOf(R.id.cvReceipt, R.id.cvFail, R.id.cvPending).map { findViewById<CardView>(it) }.first { it.visibility == View.VISIBLE }) != null) {
            Log.i("TAG", "Drawing saved to the gallery!")
            Toast.makeText(this, "Drawing saved to the gallery!", Toast.LENGTH_SHORT).show()
        } else {
            Log.i("TAG", "Oops! Image could not be saved.")
            Toast.makeText(this, "Oops! Image could not be saved.", Toast.LENGTH_SHORT).show()
        }
    }

    private fun saveBitMap(context: Context?, drawView: View): File? {
        // The folder sits directly under the external storage root. mkdir creates only this last
        // level.
        val pictureFileDir = File(
            Environment.getExternalStorageDirectory().path + "/SmallAds"
        )
        if (!pictureFileDir.exists()) {
            pictureFileDir.mkdir()
        }
        // The name is "IMG_" plus the current millisecond count with a .png extension, so two
        // saves in the same millisecond would share a name.
        croppedFile =
            File(pictureFileDir.path + "/IMG_" + System.currentTimeMillis() + ".png")
        // Any existing file with that name is removed so createNewFile starts from an empty file.
        if (croppedFile!!.exists()) {
            croppedFile!!.delete()
        }
        val drawingCache: Bitmap
        // The bitmap is captured before the try, so only file I/O failures are caught, logged and
        // reported as a null result.
        drawingCache = getBitmapFromView(drawView)
        try {
            croppedFile!!.createNewFile()
            // use closes the stream even if compress or flush throws.
            FileOutputStream(croppedFile).use { oStream ->
                drawingCache!!.compress(
                    Bitmap.CompressFormat.PNG,
                    100,
                    oStream
                ) // Notice "PNG" - it saves losslessly
                oStream.flush()
            }
        } catch (e: IOException) {
            e.printStackTrace()
            Log.i("TAG", "There was an issue saving the image.")
            return null
        }

        // Make the saved file visible in the gallery
        scanGallery(context, croppedFile!!.absolutePath)
        return croppedFile
    }

    /**
     * Requests a media scan of the single path with no MIME type and ignores the callback. Any
     * exception is printed and swallowed, so a scan problem never changes saveBitMap's result.
     */
    private fun scanGallery(cntx: Context?, path: String?) {
        try {
            MediaScannerConnection.scanFile(
                cntx, arrayOf<String?>(path), null
            ) { p1, p2 -> }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // When a result comes back with request code 123, only the USB debugging check runs again.
        if (requestCode == 123) {
            UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        }
    }

    /**
     * Repeats the three checks from onCreate each time the activity resumes, including after
     * returning from the share chooser.
     */
    override fun onResume() {
        super.onResume()
        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        RootDetector(packageManager).showMessageIsRootApp(this)
        ProxyChecker(this).startChecking()
    }
}
