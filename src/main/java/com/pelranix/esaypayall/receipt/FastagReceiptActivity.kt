/*
 * Shows the outcome of a FASTag recharge as one of three cards (receipt, failed or pending),
 * chosen by the "status" extra and filled from the intent extras plus the user profile stored as
 * JSON in AppPrefs. The same card can then be shared as a JPEG through a chooser, or saved as a
 * PNG under external storage and registered with the media scanner. Both paths turn the card into
 * a bitmap with getBitmapFromView. The USB debugging, root and proxy checks run in onCreate and
 * again in every onResume.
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

class FastagReceiptActivity : AppCompatActivity() {
    /**
     * Parsed in onCreate from the "userModel" preference; the failed and pending cards read
     * cus_id, cus_name and cus_mobile from it.
     */
    lateinit var userModel: UserModel
    /**
     * Holds the file written by the most recent successful or attempted saveBitMap call.
     */
    var croppedFile: File? = null
    lateinit var service:String
    /**
     * Like the other lateinit strings, this is set only when the intent has extras; the share
     * click handler reads it, so it must be initialised before that click.
     */
    lateinit var status:String
    lateinit var number:String
    lateinit var operator:String
    lateinit var datetime:String
    lateinit var transactionId:String
    lateinit var amount:String
    lateinit var rechargeHistoryModal: RecentRechargeHistoryModal
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fastag_receipt)

        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        RootDetector(packageManager).showMessageIsRootApp(this)
        ProxyChecker(this).startChecking()

        val gson = Gson()
        val json = AppPrefs.getStringPref("userModel", this)
        userModel = gson.fromJson(json, UserModel::class.java)

        val toolbar=findViewById<Toolbar>(R.id.custToolbar)
        toolbar.findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener {
            onBackPressed()
        }
        val bundle=intent.extras
        if (bundle!=null)
        {
            // getString returns null for a missing key, and calling toString on that null gives
            // the text "null", so absent extras show up literally as "null".
            service=bundle.getString("service").toString()
            status=bundle.getString("status").toString()
            number=bundle.getString("number").toString()
            operator=bundle.getString("operator").toString()
            datetime=bundle.getString("datetime").toString()
            transactionId=bundle.getString("transactionId").toString()
            amount=bundle.getString("amount").toString()
            // Only the exact strings "SUCCESS" and "FAILED" are matched; any other value,
            // including "null", falls through to the pending card.
            if (status=="SUCCESS")
            {
                findViewById<TextView>(R.id.tvService).text=service
                findViewById<TextView>(R.id.tvNumber).text=number
                findViewById<TextView>(R.id.tvOperator).text=operator
                findViewById<TextView>(R.id.tvDate).text=datetime
                findViewById<TextView>(R.id.tvTransactionId).text=transactionId
                findViewById<TextView>(R.id.tvAmount).text="₹ $amount"
            }
            else if (status=="FAILED")
            {
                // The receipt and pending cards are set to GONE here so that downloadImage, which
                // picks the first VISIBLE card, selects the failed card.
                findViewById<CardView>(R.id.cvFail).visibility=View.VISIBLE
                findViewById<CardView>(R.id.cvReceipt).visibility=View.GONE
                findViewById<CardView>(R.id.cvPending).visibility=View.GONE
                findViewById<TextView>(R.id.tvFailedRetailerId).text="ID: "+userModel.cus_id
                findViewById<TextView>(R.id.tvFailedRetailerName).text="Name: "+userModel.cus_name
                findViewById<TextView>(R.id.tvFailedRetailerNumber).text="Number: "+userModel.cus_mobile
                findViewById<TextView>(R.id.tvFailedService).text=service
                findViewById<TextView>(R.id.tvFailedNumber).text=number
                findViewById<TextView>(R.id.tvFailedOperator).text=operator
                findViewById<TextView>(R.id.tvFailedDate).text=datetime
                findViewById<TextView>(R.id.tvFailedTransactionId).text=transactionId
                findViewById<TextView>(R.id.tvFailedAmount).text="₹ $amount"
            }
            else
            {
                // The other two cards become INVISIBLE rather than GONE, which keeps their layout
                // space while still leaving the pending card as the only VISIBLE one.
                findViewById<CardView>(R.id.cvPending).visibility=View.VISIBLE
                findViewById<CardView>(R.id.cvFail).visibility=View.INVISIBLE
                findViewById<CardView>(R.id.cvReceipt).visibility=View.INVISIBLE
                findViewById<TextView>(R.id.tvPendingRetailerId).text="ID: "+userModel.cus_id
                findViewById<TextView>(R.id.tvPendingRetailerName).text="Name: "+userModel.cus_name
                findViewById<TextView>(R.id.tvPendingRetailerNumber).text="Number: "+userModel.cus_mobile
                findViewById<TextView>(R.id.tvPendingService).text=service
                findViewById<TextView>(R.id.tvPendingNumber).text=number
                findViewById<TextView>(R.id.tvPendingOperator).text=operator
                findViewById<TextView>(R.id.tvPendingDate).text=datetime
                findViewById<TextView>(R.id.tvPendingTransactionId).text=transactionId
                // Unlike the other two cards, this amount has no "₹ " prefix.
                findViewById<TextView>(R.id.tvPendingAmount).text=amount
            }
        }
        findViewById<TextView>(R.id.tvPrintReceipt).setOnClickListener {
            downloadImage()
        }
        // The card to share is chosen from status again, using the same three-way match as the
        // display logic above.
        findViewById<ImageView>(R.id.ivShare).setOnClickListener {
            if (status=="SUCCESS")
            {
                val cvReceipt=findViewById<CardView>(R.id.cvReceipt)
                shareImage(cvReceipt)
            }
            else if(status=="FAILED")
            {
                val cvReceipt=findViewById<CardView>(R.id.cvFail)
                shareImage(cvReceipt)
            }
            else
            {
                val cvReceipt=findViewById<CardView>(R.id.cvPending)
                shareImage(cvReceipt)
            }
        }
    }
    /**
     * Captures the card, inserts it into the MediaStore image collection under a title made of
     * "IMG_" and the current time, and shares the resulting content URI with an ACTION_SEND
     * chooser.
     */
    private fun shareImage(cvReceipt: CardView) {
        val b= getBitmapFromView(cvReceipt)
        val share=Intent(Intent.ACTION_SEND)
        share.type="image/jpeg"
        val bytes= ByteArrayOutputStream()
        b.compress(Bitmap.CompressFormat.JPEG,100,bytes)
        // insertImage returns the new image's URI as a string, or null on failure; that null case
        // ends the method with a toast and nothing is shared.
        val path=MediaStore.Images.Media.insertImage(contentResolver,b,"IMG_"+ Calendar.getInstance().time, null)
        if (path == null) {
            Toast.makeText(this,"Oops! Image could not be saved.",Toast.LENGTH_SHORT).show()
            return
        }
        val imageUri=Uri.parse(path)
        share.putExtra(Intent.EXTRA_STREAM,imageUri)
        startActivity(Intent.createChooser(share,"Select"))
    }
    /**
     * Renders the view at its current width and height. A view that has not been laid out has
     * width 0, and createBitmap throws an IllegalArgumentException for a zero size.
     */
    private fun getBitmapFromView(view: View): Bitmap {
        val returnedBitmap =
            Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(returnedBitmap)
        val bgDrawable = view.background
        // Painting the view's own background first, or white when it has none, gives transparent
        // areas an opaque backdrop before the view draws over it.
        if (bgDrawable != null) bgDrawable.draw(canvas) else canvas.drawColor(
            Color.WHITE
        )
        view.draw(canvas)
        return returnedBitmap
    }
    fun downloadImage() {
        val context = this
        // Checks receipt, then failed, then pending, and takes the first card whose visibility is
        // VISIBLE; first throws NoSuchElementException if none of them is.
        val cvReceipt = listOf(R.id.cvReceipt, R.id.cvFail, R.id.cvPending).map { findViewById<CardView>(it) }.first { it.visibility == View.VISIBLE }
        // A non-null return from saveBitMap means the PNG was written.
        if (saveBitMap(context, cvReceipt) != null) {
            Log.i("TAG", "Drawing saved to the gallery!")
            Toast.makeText(this,"Drawing saved to the gallery!",Toast.LENGTH_SHORT).show()
        } else {
            Log.i("TAG", "Oops! Image could not be saved.")
            Toast.makeText(this,"Oops! Image could not be saved.",Toast.LENGTH_SHORT).show()
        }
    }

    private fun saveBitMap(context: Context, drawView: View): File? {
        // mkdir creates only this last directory level, so the external storage root must already
        // exist.
        val pictureFileDir = File(Environment.getExternalStorageDirectory().path + "/SmallAds")
        if (!pictureFileDir.exists()) {
            pictureFileDir.mkdir()
        }
        val fileName =
            Environment.getExternalStorageDirectory().path + "/SmallAds/IMG_" + System.currentTimeMillis() + ".png"
        croppedFile = File(fileName)
        if (croppedFile!!.exists()) {
            croppedFile!!.delete()
        }
        val bitmap = getBitmapFromView(drawView)
        try {
            croppedFile!!.createNewFile()
            FileOutputStream(croppedFile).use { ostream ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream)
                ostream.flush()
            }
        } catch (e: IOException) {
            e.printStackTrace()
            Log.i("TAG", "There was an issue saving the image.")
            return null
        }
        // The scan runs only after the stream is closed by use, so the scanner sees the complete
        // PNG.
        scanGallery(context, croppedFile!!.absolutePath)
        return croppedFile
    }

    /**
     * Asks the media scanner to index the file so it appears in gallery apps; the completion
     * callback is empty and any exception is only printed.
     */
    private fun scanGallery(cntx: Context, path: String) {
        try {
            MediaScannerConnection.scanFile(
                cntx, arrayOf(path), null
            ) { path, uri -> }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results carrying request code 123 trigger a fresh USB debugging check; all other
        // results are ignored here.
        if (requestCode == 123)
            UsbDebuggingChecker().checkUsbDebuggingStatus(this)
    }
    override fun onResume() {
        // onResume runs after onCreate and after every return to the foreground, so the three
        // checks are repeated each time the activity becomes visible again.
        super.onResume()
        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        RootDetector(packageManager).showMessageIsRootApp(this)
        ProxyChecker(this).startChecking()
    }
}
