/*
 * Shows the outcome of a gas bill payment passed in through intent extras and lets the user save
 * or share it as an image. On creation and on every resume it runs the USB debugging, root and
 * proxy checks. It then fills one of three cards: success, failed or pending. The failed and
 * pending cards also show the retailer read from the stored user model. The print button renders
 * the visible card to a PNG under external storage and asks the media scanner to index it, while
 * the share button renders the card matching the status to a JPEG in the media store and opens a
 * chooser.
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

class GasReceiptActivity : AppCompatActivity() {
    /**
     * Set only when the intent carries extras; the share listener reads it, so it must be assigned
     * before a share click.
     */
    lateinit var status: String
    lateinit var service: String
    lateinit var number: String
    lateinit var operator: String
    lateinit var datetime: String
    lateinit var transactionId: String
    lateinit var userModel: UserModel
    lateinit var amount: String
    lateinit var mobile: String
    lateinit var rechargeHistoryModal: RecentRechargeHistoryModal

    /**
     * Holds the most recent PNG written by saveBitMap; each save replaces it with a new file.
     */
    private var croppedFile: File? = null


    fun getCroppedFile(): File? {
        return croppedFile
    }

    fun setCroppedFile(croppedFile: File?) {
        this.croppedFile = croppedFile
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gas_receipt)
        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        RootDetector(packageManager).showMessageIsRootApp(this)
        ProxyChecker(this).startChecking()
        val gson = Gson()
        val str = AppPrefs.getStringPref("userModel", this)
        // The stored JSON supplies the retailer ID, name and mobile shown on the failed and
        // pending cards.
        userModel = gson.fromJson(str, UserModel::class.java)

        findViewById<Toolbar>(R.id.custToolbar).findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener {
            onBackPressed()
        }

        var bundle: Bundle? = intent.extras
        if (bundle != null) {
            // A missing extra becomes the text "null" through the string template, not a Kotlin
            // null, so these lateinit fields are always assigned here.
            service = "${bundle.getString("service")}"
            status = "${bundle.getString("status")}"
            number = "${bundle.getString("number")}"
            operator = "${bundle.getString("operator")}"
            datetime = "${bundle.getString("datetime")}"
            transactionId = "${bundle.getString("transactionId")}"
            amount = "${bundle.getString("amount")}"
            mobile = "${bundle.getString("mobile")}"

            // Only the exact strings "SUCCESS" and "FAILED" are matched; any other value,
            // including "null" from a missing extra, falls through to the pending card.
            if (status == "SUCCESS") {
                findViewById<TextView>(R.id.tvService).text = service
                findViewById<TextView>(R.id.tvNumber).text = number
                findViewById<TextView>(R.id.tvOperator).text = operator
                findViewById<TextView>(R.id.tvDate).text = datetime
                findViewById<TextView>(R.id.tvTransactionId).text = transactionId
                findViewById<TextView>(R.id.tvAmount).text = amount
                findViewById<TextView>(R.id.tvContact).text = mobile
            }else if (status == "FAILED") {
                findViewById<CardView>(R.id.cvFail).visibility = View.VISIBLE
                findViewById<CardView>(R.id.cvReceipt).visibility = View.INVISIBLE
                findViewById<CardView>(R.id.cvPending).visibility = View.INVISIBLE

                findViewById<TextView>(R.id.tvFailedRetailerId).text = "ID: "+userModel.cus_id
                findViewById<TextView>(R.id.tvFailedRetailerName).text = "Name: "+userModel.cus_name
                findViewById<TextView>(R.id.tvFailedRetailerNumber).text = "Number: "+userModel.cus_mobile

                findViewById<TextView>(R.id.tvFailedService).text = service
                findViewById<TextView>(R.id.tvFailedNumber).text = number
                findViewById<TextView>(R.id.tvFailedOperator).text = operator
                findViewById<TextView>(R.id.tvFailedDate).text = datetime
                findViewById<TextView>(R.id.tvFailedTransactionId).text = transactionId
                findViewById<TextView>(R.id.tvFailedAmount).text = amount
                findViewById<TextView>(R.id.tvContact).text = mobile
            }else{
                findViewById<CardView>(R.id.cvPending).visibility=View.VISIBLE
                findViewById<CardView>(R.id.cvFail).visibility = View.INVISIBLE
                findViewById<CardView>(R.id.cvReceipt).visibility = View.INVISIBLE

                findViewById<TextView>(R.id.tvPendingRetailerId).text = "ID: "+userModel.cus_id
                findViewById<TextView>(R.id.tvPendingRetailerName).text = "Name: "+userModel.cus_name
                findViewById<TextView>(R.id.tvPendingRetailerNumber).text = "Number: "+userModel.cus_mobile

                findViewById<TextView>(R.id.tvPendingService).text = service
                findViewById<TextView>(R.id.tvPendingNumber).text = number
                findViewById<TextView>(R.id.tvPendingOperator).text = operator
                findViewById<TextView>(R.id.tvPendingDate).text = datetime
                findViewById<TextView>(R.id.tvPendingTransactionId).text = transactionId
                findViewById<TextView>(R.id.tvPendingAmount).text = amount
            }
        }

        findViewById<TextView>(R.id.tvPrintReceipt).setOnClickListener {
            downloadImage()
        }

        findViewById<ImageView>(R.id.ivShare).setOnClickListener {
            // Chooses the card from the status string, using the same three-way split as the
            // display code above.
            if (status == "SUCCESS") {
                shareImage(findViewById<CardView>(R.id.cvReceipt))
            }else if (status == "FAILED") {
                shareImage(findViewById<CardView>(R.id.cvFail))
            }else{
                shareImage(findViewById<CardView>(R.id.cvPending))
            }
        }
    }

    /**
     * Renders the card, stores the image through MediaStore and hands the returned content URI to
     * a share chooser.
     */
    private fun shareImage(cvReceipt: CardView) {
        val b: Bitmap = getBitmapFromView(cvReceipt)
        val share = Intent(Intent.ACTION_SEND)
        share.setType("image/jpeg")
        val bytes = ByteArrayOutputStream()
        b.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        // insertImage returns the new item's URI as a string, or null when the insert fails; the
        // title carries the current time.
        val path: String? = MediaStore.Images.Media.insertImage(
            contentResolver,
            b,
            "IMG_" + Calendar.getInstance().getTime(),
            null
        )
        if (path == null) {
            Toast.makeText(this, "Oops! Image could not be shared.", Toast.LENGTH_SHORT).show()
            return
        }
        val imageUri: Uri = Uri.parse(path)
        share.putExtra(Intent.EXTRA_STREAM, imageUri)
        startActivity(Intent.createChooser(share, "Select"))
    }

    /**
     * Draws the view at its current laid-out size, so it must already be measured; a width or
     * height of zero makes createBitmap throw.
     */
    private fun getBitmapFromView(view: View): Bitmap {
        val returnedBitmap =
            Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(returnedBitmap)
        val bgDrawable = view.background
        // The background is painted first so transparent parts of the view come out over it, or
        // over white when there is none.
        if (bgDrawable != null) {
            bgDrawable.draw(canvas)
        } else {
            canvas.drawColor(Color.WHITE)
        }
        view.draw(canvas)
        return returnedBitmap
    }


    /** Captures the card that shows, as sharing does. */
    fun downloadImage(){
        val sd = this
        // Picks the first of the three cards in this order whose visibility is VISIBLE; if none is
        // visible, first throws NoSuchElementException.
        val receipt = listOf(R.id.cvReceipt, R.id.cvFail, R.id.cvPending).map { findViewById<CardView>(it) }.first { it.visibility == View.VISIBLE }
        // A null result means the file write failed, and the toast below reports that.
        val sdd = saveBitMap(sd, receipt)
        if (sdd != null) {
            Log.i("TAG", "Drawing saved to the gallery!")
            Toast.makeText(this, "Drawing saved to the gallery!", Toast.LENGTH_SHORT).show()
        } else {
            Log.i("TAG", "Oops! Image could not be saved.")
            Toast.makeText(this, "Oops! Image could not be saved.", Toast.LENGTH_SHORT).show()
        }
    }

    private fun saveBitMap(context: Context, drawView: View): File? {
        // mkdir creates only this last directory level, under the external storage root.
        val mediaStorageDir = File(Environment.getExternalStorageDirectory().path + "/SmallAds")
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdir()
        }
        // The name comes from a millisecond timestamp, so each press normally makes a new file;
        // the delete below clears one only if the same name already exists.
        croppedFile =
            File(mediaStorageDir.toString() + "/IMG_" + System.currentTimeMillis() + ".png")
        if (croppedFile!!.exists()) {
            croppedFile!!.delete()
        }
        val returnedBitmap = getBitmapFromView(drawView)
        try {
            croppedFile!!.createNewFile()
            // use closes the stream even if compress throws, and the PNG quality value has no
            // effect because the format is lossless.
            FileOutputStream(croppedFile!!).use { oStream ->
                (returnedBitmap).compress(Bitmap.CompressFormat.PNG, 100, oStream)
                oStream.flush()
            }
        } catch (e: IOException) {
            e.printStackTrace()
            Log.i("TAG", "There was an issue saving the image.")
            return null
        }
        // The scan runs only after a successful write, so the gallery indexes the finished file.
        scanGallery(context, croppedFile!!.absolutePath)
        return croppedFile
    }

    private fun scanGallery(cntx: Context, path: String) {
        try {
            MediaScannerConnection.scanFile(
                cntx, arrayOf(path), null
            ) { path, uri -> }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 123) {
            // Check USB debugging again
            UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        }
    }

    override fun onResume() {
        super.onResume()
        // Because onResume follows onCreate, these three checks run twice on first launch and
        // again each time the activity returns to the foreground.
        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        RootDetector(packageManager).showMessageIsRootApp(this)
        ProxyChecker(this).startChecking()
    }
}
