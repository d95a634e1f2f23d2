/*
 * Shows a payment receipt for a municipal tax transaction, filled from the logged-in user saved in
 * preferences and from transaction fields passed as intent extras. The status extra picks one of
 * three cards to show: success, failed or pending. The share button turns the card for that status
 * into a bitmap, inserts it into MediaStore and offers it through a send chooser. The print button
 * saves the first visible card as a PNG under external storage and asks the media scanner to index
 * it. USB debugging, root and proxy checks run in onCreate and again in every onResume.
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

class MunicipleTaxesReceiptActivity : AppCompatActivity() {
    /**
     * These seven strings are set only when the intent has extras; status then decides which card
     * is filled in onCreate and which card the share button renders.
     */
    lateinit var service: String
    lateinit var status: String
    lateinit var number: String
    lateinit var operator: String
    lateinit var datetime: String
    lateinit var transactionId: String
    lateinit var amount: String
    /**
     * Holds the file most recently written by saveBitMap; downloadImage keeps its own local result
     * of the same name.
     */
    var croppedFile: File? = null
    lateinit var rechargeHistoryModal: RecentRechargeHistoryModal
    lateinit var userModel: UserModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_municipal_taxes_receipt)
        val usbDebuggingChecker: UsbDebuggingChecker? = UsbDebuggingChecker()
        usbDebuggingChecker?.checkUsbDebuggingStatus(this@MunicipleTaxesReceiptActivity)
        //Root Checker
        val commonAppRootChecker: RootDetector? = RootDetector(packageManager)
        commonAppRootChecker?.showMessageIsRootApp(this@MunicipleTaxesReceiptActivity)
        //Proxy Checker
        val proxyChecker: ProxyChecker? = ProxyChecker(this)
        proxyChecker?.startChecking()
        val gson = Gson()
        val json: String? = AppPrefs.getStringPref("userModel", this)
        // The JSON stored under "userModel" supplies the ID, name and mobile that every card's
        // retailer header shows.
        userModel = gson.fromJson(json, UserModel::class.java)
        val toolbar = findViewById<Toolbar>(R.id.custToolbar)
        val ibBack = toolbar.findViewById<ImageView>(R.id.ivBackBtn)
        ibBack.setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.tvRetailerId).text = "ID: " + userModel.cus_id
        findViewById<TextView>(R.id.tvRetailerName).text = "Name: " + userModel.cus_name
        findViewById<TextView>(R.id.tvRetailerNumber).text = "Number: " + userModel.cus_mobile

        val bundle = intent.extras
        if (bundle != null) {
            // getString returns null for a missing key, and Kotlin's toString on null gives the
            // text "null", so a missing amount shows as "₹ null".
            service = bundle.getString("service").toString()
            status = bundle.getString("status").toString()
            number = bundle.getString("number").toString()
            operator = bundle.getString("operator").toString()
            datetime = bundle.getString("datetime").toString()
            transactionId = bundle.getString("transactionId").toString()
            amount = bundle.getString("amount").toString()
            // The comparison is exact and case-sensitive, so "Success" does not match here and
            // falls through to the pending branch.
            if (status.equals("SUCCESS")) {
                findViewById<TextView>(R.id.tvService).text = service
                findViewById<TextView>(R.id.tvNumber).text = number
                findViewById<TextView>(R.id.tvOperator).text = operator
                findViewById<TextView>(R.id.tvDate).text = datetime
                findViewById<TextView>(R.id.tvTransactionId).text = transactionId
                findViewById<TextView>(R.id.tvAmount).text = "\u20B9 $amount"
            } else if (status.equals("FAILED")) {
                // FAILED uses GONE for the other two cards, so they take no layout space.
                findViewById<CardView>(R.id.cvFail).visibility = View.VISIBLE
                findViewById<CardView>(R.id.cvReceipt).visibility = View.GONE
                findViewById<CardView>(R.id.cvPending).visibility = View.GONE
                findViewById<TextView>(R.id.tvFailedRetailerId).text = "ID: " + userModel.cus_id
                findViewById<TextView>(R.id.tvFailedRetailerName).text = "Name: " + userModel.cus_name
                findViewById<TextView>(R.id.tvFailedRetailerNumber).text = "Number: " + userModel.cus_mobile
                findViewById<TextView>(R.id.tvFailedService).text = service
                findViewById<TextView>(R.id.tvFailedNumber).text = number
                findViewById<TextView>(R.id.tvFailedOperator).text = operator
                findViewById<TextView>(R.id.tvFailedDate).text = datetime
                findViewById<TextView>(R.id.tvFailedTransactionId).text = transactionId
                findViewById<TextView>(R.id.tvFailedAmount).text = "\u20B9 $amount"
            } else {
                // Every status other than SUCCESS or FAILED lands here, including "null" when the
                // extra is missing; the other cards are INVISIBLE, so they still take space, and
                // the amount is shown without the rupee sign.
                findViewById<CardView>(R.id.cvPending).visibility = View.VISIBLE
                findViewById<CardView>(R.id.cvFail).visibility = View.INVISIBLE
                findViewById<CardView>(R.id.cvReceipt).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tvPendingRetailerId).text = "ID: " + userModel.cus_id
                findViewById<TextView>(R.id.tvPendingRetailerName).text = "Name: " + userModel.cus_name
                findViewById<TextView>(R.id.tvPendingRetailerNumber).text = "Number: " + userModel.cus_mobile
                findViewById<TextView>(R.id.tvPendingService).text = service
                findViewById<TextView>(R.id.tvPendingNumber).text = number
                findViewById<TextView>(R.id.tvPendingOperator).text = operator
                findViewById<TextView>(R.id.tvPendingDate).text = datetime
                findViewById<TextView>(R.id.tvPendingTransactionId).text = transactionId
                findViewById<TextView>(R.id.tvPendingAmount).text = amount
            }
        }
        findViewById<TextView>(R.id.tvPrintReceipt).setOnClickListener { downloadImage() }
        // The card to share comes from the status string again, not from which card is visible.
        findViewById<ImageView>(R.id.ivShare).setOnClickListener {
            if (status.equals("SUCCESS")) {
                val receipt = findViewById<CardView>(R.id.cvReceipt)
                shareImage(receipt)
            } else if (status.equals("FAILED")) {
                val fail = findViewById<CardView>(R.id.cvFail)
                shareImage(fail)
            } else {
                val pending = findViewById<CardView>(R.id.cvPending)
                shareImage(pending)
            }
        }
    }

    private fun shareImage(cvReceipt: CardView?) {
        // The card must already be laid out: Bitmap.createBitmap throws when width or height is
        // zero.
        val b = getBitmapFromView(cvReceipt!!)
        val share = Intent(Intent.ACTION_SEND)
        share.type = "image/jpeg"
        val bytes = ByteArrayOutputStream()
        b.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        // insertImage returns the new image's content URI as a string, or null when the insert
        // fails; on null a toast is shown and no chooser opens.
        val path: String = MediaStore.Images.Media.insertImage(contentResolver, b, "IMG_" + Calendar.getInstance().time, null) ?: run {
            Toast.makeText(this@MunicipleTaxesReceiptActivity, "Oops! Image could not be saved.", Toast.LENGTH_SHORT).show()
            return
        }
        val imageUri = Uri.parse(path)
        share.putExtra(Intent.EXTRA_STREAM, imageUri)
        startActivity(Intent.createChooser(share, "Select"))
    }

    private fun getBitmapFromView(view: View): Bitmap {
        // The bitmap matches the view's current pixel size, for example 600 by 900 for a 600x900
        // card.
        val returnedBitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(returnedBitmap)
        val bgDrawable = view.background
        // Painting the background first, or plain white when there is none, gives transparent
        // areas a solid fill, which matters because JPEG has no alpha channel.
        if (bgDrawable != null) {
            bgDrawable.draw(canvas)
        } else {
            canvas.drawColor(Color.WHITE)
        }
        view.draw(canvas)
        return returnedBitmap
    }

    //Saves the receipt card as an image and reports the result in a toast
    fun downloadImage() {
        // Cards are checked in the order receipt, fail, pending, and the first VISIBLE one is
        // used; INVISIBLE and GONE cards are skipped, and first() throws if none is visible.
        val cvReceipt = listOf(R.id.cvReceipt, R.id.cvFail, R.id.cvPending).map { findViewById<CardView>(it) }.first { it.visibility == View.VISIBLE }
        // A null result means writing the file raised an IOException.
        val croppedFile = saveBitMap(this, cvReceipt)
        if (croppedFile != null) {
            Log.i("TAG", "Drawing saved to the gallery!")
            Toast.makeText(this@MunicipleTaxesReceiptActivity, "Drawing saved to the gallery!", Toast.LENGTH_SHORT).show()
        } else {
            Log.i("TAG", "Oops! Image could not be saved.")
            Toast.makeText(this@MunicipleTaxesReceiptActivity, "Oops! Image could not be saved.", Toast.LENGTH_SHORT).show()
        }
    }

    //This method will create a bitmap from the drawView and save it to a newly created folder
    private fun saveBitMap(context: Context, drawView: View): File? {
        // The folder sits at a fixed path under external storage. mkdir creates only one level and
        // its result is not checked, so a failure here shows up later as an IOException from
        // createNewFile.
        val pictureFileDir = File(Environment.getExternalStorageDirectory().path + "/SmallAds")
        if (!pictureFileDir.exists()) {
            pictureFileDir.mkdir()
        }
        // The name comes from the current milliseconds, for example IMG_1234567890123.png. An
        // existing file with that name is removed first.
        croppedFile = File(pictureFileDir.toString() + "/IMG_" + System.currentTimeMillis() + ".png")
        if (croppedFile!!.exists()) {
            croppedFile!!.delete()
        }
        // The bitmap is built outside the try, so only file errors reach the IOException handler
        // below.
        val bitmap = getBitmapFromView(drawView) //drawView gives us a view which we draw in the canvas and convert to bitmap
        try {
            croppedFile!!.createNewFile()
            // use closes the stream even when compress or flush throws.
            FileOutputStream(croppedFile).use { ostream ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100 /*ignored for PNG*/, ostream)
                ostream.flush()
            }
        } catch (e: IOException) {
            e.printStackTrace()
            Log.i("TAG", "There was an issue saving the image.")
            return null
        }
        // The scan runs only after a successful write, so a failed save is never indexed.
        scanGallery(context, croppedFile!!.absolutePath)
        return croppedFile
    }

    //here we scan the gallery
    private fun scanGallery(cntx: Context, path: String) {
        try {
            // The scan runs asynchronously with an empty callback, so this returns before the
            // image is indexed; exceptions are only printed.
            MediaScannerConnection.scanFile(cntx, arrayOf(path), null) { path1: String?, uri: Uri? -> }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results with request code 123 rerun the USB debugging check; other results stop
        // after the super call.
        if (requestCode == 123) {
            val usbDebuggingChecker: UsbDebuggingChecker? = UsbDebuggingChecker()
            usbDebuggingChecker?.checkUsbDebuggingStatus(this@MunicipleTaxesReceiptActivity)
        }
    }

    override fun onResume() {
        // onResume also follows onCreate, so on first start each of these checks runs twice.
        super.onResume()
        //USB Debugging Checker
        val usbDebuggingChecker: UsbDebuggingChecker? = UsbDebuggingChecker()
        usbDebuggingChecker?.checkUsbDebuggingStatus(this@MunicipleTaxesReceiptActivity)
        //Root Checker
        val commonAppRootChecker: RootDetector? = RootDetector(packageManager)
        commonAppRootChecker?.showMessageIsRootApp(this@MunicipleTaxesReceiptActivity)

        //Proxy Checker
        val proxyChecker: ProxyChecker? = ProxyChecker(this)
        proxyChecker?.startChecking()
    }
}
