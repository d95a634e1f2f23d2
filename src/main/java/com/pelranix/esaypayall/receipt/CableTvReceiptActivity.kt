/*
 * Shows the outcome of a cable TV payment passed in through Intent extras, and lets the user save
 * or share it as an image. onCreate reads the stored user profile and the extras, then uses the
 * status string to fill one of three cards: receipt, failed or pending. The share button and
 * downloadImage both turn a card into a bitmap with getBitmapFromView. Sharing puts the bitmap
 * into MediaStore and sends its URI through a chooser. Downloading writes a PNG under external
 * storage and asks the media scanner to index it.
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

class CableTvReceiptActivity : AppCompatActivity() {
    /**
     * Parsed from the "userModel" preference in onCreate; only the failed and pending cards read
     * its id, name and mobile fields.
     */
    lateinit var userModel: UserModel
    lateinit var status: String
    lateinit var service: String
    lateinit var number: String
    lateinit var operator: String
    lateinit var datetime: String
    lateinit var transactionId: String
    lateinit var amount: String
    lateinit var rechargeHistoryModal: RecentRechargeHistoryModal
    /**
     * Holds the file from the most recent save, and is overwritten on every download.
     */
    var croppedFile: File? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cable_tv_receipt)

        // root and usb check
        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        // The same three checks run again in onResume, so they also apply when the user comes back
        // to this screen.
        RootDetector(packageManager).showMessageIsRootApp(this@CableTvReceiptActivity)

        //vpn-proxy check
        val checker = ProxyChecker(this)
        checker.startChecking()

        val gson = Gson()
        val json = AppPrefs.getStringPref("userModel", this)
        // This must run before the status branches below, because the failed and pending branches
        // read userModel's fields.
        userModel = gson.fromJson(json, UserModel::class.java)

        val custToolbar: Toolbar = findViewById(R.id.custToolbar)
        custToolbar.findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener { onBackPressed() }

        val bundle = intent.extras
        if (bundle != null) {
            // Kotlin's toString on a null String? gives the text "null", so a missing extra shows
            // as the word null and never throws here.
            service = bundle.getString("service").toString()
            status = bundle.getString("status").toString()
            number = bundle.getString("number").toString()
            operator = bundle.getString("operator").toString()
            datetime = bundle.getString("datetime").toString()
            transactionId = bundle.getString("transactionId").toString()
            amount = bundle.getString("amount").toString()

            // The status match is exact and case-sensitive; any value other than SUCCESS or
            // FAILED, including "null", falls through to the pending card.
            if (status == "SUCCESS") {
                findViewById<TextView>(R.id.tvService).setText(service)
                findViewById<TextView>(R.id.tvNumber).setText(number)
                findViewById<TextView>(R.id.tvOperator).setText(operator)
                findViewById<TextView>(R.id.tvDate).setText(datetime)
                findViewById<TextView>(R.id.tvTransactionId).setText(transactionId)
                // For example, amount "150" displays as "₹ 150" here and on the failed card, but
                // as plain "150" on the pending card.
                findViewById<TextView>(R.id.tvAmount).setText("₹ $amount")
            } else if (status == "FAILED") {
                findViewById<CardView>(R.id.cvFail).visibility = View.VISIBLE
                findViewById<CardView>(R.id.cvReceipt).visibility = View.GONE
                findViewById<CardView>(R.id.cvPending).visibility = View.GONE

                findViewById<TextView>(R.id.tvFailedRetailerId).setText("ID: "+userModel.cus_id)
                findViewById<TextView>(R.id.tvFailedRetailerName).setText("Name: "+userModel.cus_name)
                findViewById<TextView>(R.id.tvFailedRetailerNumber).setText("Number: "+userModel.cus_mobile)
                findViewById<TextView>(R.id.tvFailedService).setText(service)
                findViewById<TextView>(R.id.tvFailedNumber).setText(number)
                findViewById<TextView>(R.id.tvFailedOperator).setText(operator)
                findViewById<TextView>(R.id.tvFailedDate).setText(datetime)
                findViewById<TextView>(R.id.tvFailedTransactionId).setText(transactionId)
                findViewById<TextView>(R.id.tvFailedAmount).setText("₹ $amount")
            } else {
                findViewById<CardView>(R.id.cvPending).visibility = View.VISIBLE
                // The other cards are made INVISIBLE rather than GONE here, but downloadImage
                // tests only for VISIBLE, so either way cvPending is the one it picks.
                findViewById<CardView>(R.id.cvFail).visibility = View.INVISIBLE
                findViewById<CardView>(R.id.cvReceipt).visibility = View.INVISIBLE

                findViewById<TextView>(R.id.tvPendingRetailerId).setText("ID: "+userModel.cus_id)
                findViewById<TextView>(R.id.tvPendingRetailerName).setText("Name: "+userModel.cus_name)
                findViewById<TextView>(R.id.tvPendingRetailerNumber).setText("Number: "+userModel.cus_mobile)
                findViewById<TextView>(R.id.tvPendingService).setText(service)
                findViewById<TextView>(R.id.tvPendingNumber).setText(number)
                findViewById<TextView>(R.id.tvPendingOperator).setText(operator)
                findViewById<TextView>(R.id.tvPendingDate).setText(datetime)
                findViewById<TextView>(R.id.tvPendingTransactionId).setText(transactionId)
                findViewById<TextView>(R.id.tvPendingAmount).setText("$amount")
            }
        }
        // Captures the card that the status made visible.
        findViewById<TextView>(R.id.tvPrintReceipt).setOnClickListener {
            downloadImage()
        }
        findViewById<ImageView>(R.id.ivShare).setOnClickListener {
            // The card is chosen by status, in the same order as the branches in onCreate, so the
            // shared image matches the card that was filled in.
            if (status == "SUCCESS")
                shareImage(findViewById<CardView>(R.id.cvReceipt))
            else if (status == "FAILED")
                shareImage(findViewById<CardView>(R.id.cvFail))
            else
                shareImage(findViewById<CardView>(R.id.cvPending))
        }
    }

    /**
     * Gets the shared image by drawing the card into a bitmap and inserting it into MediaStore,
     * then uses the returned content URI as EXTRA_STREAM.
     */
    private fun shareImage(cvReceipt: CardView) {
        val b = getBitmapFromView(cvReceipt)
        val share = Intent(Intent.ACTION_SEND)

        share.type = "image/jpeg";
        val bytes = ByteArrayOutputStream()

        b.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

        // insertImage returns the new image's content URI as a string, or null on failure; the
        // title is "IMG_" followed by the current Date's toString text.
        val path = MediaStore.Images.Media.insertImage(contentResolver, b, "IMG_" + Calendar.getInstance().time, null)
        if (path == null) {
            Toast.makeText(this, "Oops! Image could not be saved.", Toast.LENGTH_SHORT).show()
            return
        }
        val imageUri =  Uri.parse(path)
        share.putExtra(Intent.EXTRA_STREAM, imageUri);
        startActivity(Intent.createChooser(share, "Select"));
    }

    /**
     * Draws the view at its current laid-out size. A view that has not been measured has width or
     * height 0, and Bitmap.createBitmap rejects that.
     */
    private fun getBitmapFromView(view: View): Bitmap {
        //Define a bitmap with the same size as the view
        val returnedBitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        //Bind a canvas to it
        val canvas = Canvas(returnedBitmap)
        //Get the view's background
        val bgDrawable = view.background
        // Painting the background first keeps areas the view leaves transparent from staying
        // transparent in the image; white is used when no background is set.
        if (bgDrawable != null) {
            //has background drawable, then draw it on the canvas
            bgDrawable.draw(canvas)
        } else {
            //does not have background drawable, then draw white background on the canvas
            canvas.drawColor(Color.WHITE)
        }
        // draw the view on the canvas
        view.draw(canvas)
        //return the bitmap
        return returnedBitmap
    }

    fun downloadImage() {
        // Goes through the three cards in this order and takes the first VISIBLE one; first throws
        // NoSuchElementException if none of them is VISIBLE.
        val view = listOf(R.id.cvReceipt, R.id.cvFail, R.id.cvPending).map { findViewById<CardView>(it) }.first { it.visibility == View.VISIBLE }
        // A null result from saveBitMap is the only failure signal this method sees; both outcomes
        // are logged and also shown as a toast.
        if (saveBitMap(this, view) != null) {
            Log.i("TAG", "Drawing saved to the gallery!")
            Toast.makeText(this, "Drawing saved to the gallery!", Toast.LENGTH_SHORT).show()
        } else {
            Log.i("TAG", "Oops! Image could not be saved.")
            Toast.makeText(this, "Oops! Image could not be saved.", Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Writes a full-quality PNG of the view into a fixed folder under external storage, and
     * returns that file, or null if writing fails.
     */
    private fun saveBitMap(context: Context, drawView: View): File? {
        val pictureFileDir = File(
            Environment.getExternalStorageDirectory().path +
                    "/SmallAds"
        )
        if (!pictureFileDir.exists()) {
            // mkdir creates only the last directory level, and its false result is ignored; a
            // failure shows up later as an IOException from createNewFile.
            pictureFileDir.mkdir()
        }
        // The name is "IMG_" plus the epoch milliseconds plus ".png", so two saves in the same
        // millisecond map to the same file.
        croppedFile = File(
            Environment.getExternalStorageDirectory().path +
                    "/SmallAds",
                    "IMG_" + System.currentTimeMillis() + ".png"
        )
        // If a file with this name already exists, it is deleted first, so the new PNG replaces it
        // instead of adding to it.
        if (croppedFile!!.exists()) {
            croppedFile!!.delete()
        }
        val b: Bitmap = getBitmapFromView(drawView)
        try {
            croppedFile!!.createNewFile()
            // use closes the stream even when compress or flush throws, and an IOException thrown
            // inside it is caught by the handler below.
            FileOutputStream(croppedFile).use { oStream ->
                b.compress(Bitmap.CompressFormat.PNG, 100, oStream)
                oStream.flush()
            }
        } catch (e: IOException) {
            e.printStackTrace()
            Log.i("TAG", "There was an issue saving the image.")
            return null
        }
        // The scan runs only after the stream is closed, so the gallery indexes a complete file.
        scanGallery(context, croppedFile!!.absolutePath)
        return croppedFile
    }


    /**
     * Asks the media scanner to index the file so it shows up in the gallery. The completion
     * callback does nothing, and any exception is printed and then swallowed.
     */
    private fun scanGallery(cntx: Context, path: String) {
        try {
            MediaScannerConnection.scanFile(
                cntx, arrayOf(path), null
            ) { _, _ -> }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * New ProxyChecker instances are created on each resume; none is kept in a field, so nothing
     * here stops an earlier one.
     */
    override fun onResume() {
        super.onResume()

        // root and usb check
        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        RootDetector(packageManager).showMessageIsRootApp(this@CableTvReceiptActivity)

        //vpn-proxy check
        val checker = ProxyChecker(this)
        checker.startChecking()
    }
}
