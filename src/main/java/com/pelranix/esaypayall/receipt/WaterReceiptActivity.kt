/*
 * Displays a transaction receipt built from intent extras, picks one of three cards by the status
 * extra, and lets the user save or share the shown card as an image. onCreate runs the device
 * checks, loads the stored user from JSON, fills the retailer and transaction fields of the card
 * for the status, and wires the print and share buttons. Both buttons pass a CardView through
 * getBitmapFromView. Sharing inserts a JPEG into MediaStore and opens a chooser, while printing
 * writes a PNG file under external storage and asks the media scanner to index it. The same device
 * checks run again on every resume and when request code 123 returns.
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

class WaterReceiptActivity : AppCompatActivity() {

    lateinit var rechargeHistoryModal: RecentRechargeHistoryModal
    /**
     * Set only when the intent has extras. Each value is the extra's toString, so a missing key
     * gives the text "null" rather than a null value.
     */
    lateinit var service:String
    lateinit var status:String
    lateinit var number:String
    lateinit var operator:String
    lateinit var datetime:String
    lateinit var transactionId:String
    lateinit var amount:String
    lateinit var userModel: UserModel
    /**
     * Points to the file most recently written by saveBitMap, and is replaced on every save.
     */
    var croppedFile: File? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_water_receipt)

        // The checks run before any user data is shown, and onResume repeats them for returns to
        // this screen.
        UsbDebuggingChecker().checkUsbDebuggingStatus(this)

        val pm = RootDetector(packageManager)
        pm.showMessageIsRootApp(this)

        ProxyChecker(this).startChecking()

        var gson = Gson()
        var json = AppPrefs.getStringPref("userModel", this)
        // The user is parsed from the JSON string stored under "userModel" in AppPrefs, and every
        // card's retailer header reads from it.
        userModel = gson.fromJson(json, UserModel::class.java)

        var custToolBar = findViewById<Toolbar>(R.id.custToolbar)
        var ivBackBtn = custToolBar.findViewById<ImageView>(R.id.ivBackBtn)
        ivBackBtn.setOnClickListener {
            onBackPressed()
        }

        // These fill the header of the success card only; the failed and pending cards have their
        // own copies, set in their branches below.
        findViewById<TextView>(R.id.tvRetailerId).setText("ID: ".plus(userModel!!.cus_id))
        findViewById<TextView>(R.id.tvRetailerName).setText("Name: ".plus(userModel!!.cus_name))
        findViewById<TextView>(R.id.tvRetailerNumber).setText("Number: ".plus(userModel!!.cus_mobile))

        val bundle = intent.extras
        if (bundle != null) {
            service = bundle.getString("service").toString()
            status = bundle.getString("status").toString()
            number = bundle.getString("number").toString()
            operator = bundle.getString("operator").toString()
            datetime = bundle.getString("datetime").toString()
            transactionId = bundle.getString("transactionId").toString()
            amount = bundle.getString("amount").toString()

            // Status is compared as exact text. "SUCCESS" leaves the layout's card visibility as
            // it is, "FAILED" shows the fail card, and any other value falls to pending, including
            // "null" from a missing extra.
            if (status=="SUCCESS")
            {
                findViewById<TextView>(R.id.tvService).text = service
                findViewById<TextView>(R.id.tvNumber).text = number
                findViewById<TextView>(R.id.tvOperator).text = operator
                findViewById<TextView>(R.id.tvDate).text = datetime
                findViewById<TextView>(R.id.tvTransactionId).text = transactionId
                findViewById<TextView>(R.id.tvAmount).text = "\u20B9 ".plus(amount)
            }
            else if (status=="FAILED")
            {
                // GONE removes the other cards from layout, so the fail card takes their place.
                findViewById<CardView>(R.id.cvFail).visibility = View.VISIBLE
                findViewById<CardView>(R.id.cvReceipt).visibility = View.GONE
                findViewById<CardView>(R.id.cvPending).visibility = View.GONE
                findViewById<TextView>(R.id.tvFailedRetailerId).setText("ID: ".plus(userModel.cus_id))
                findViewById<TextView>(R.id.tvFailedRetailerName).setText("Name: ".plus(userModel.cus_name))
                findViewById<TextView>(R.id.tvFailedRetailerNumber).setText("Number: ".plus(userModel.cus_mobile))
                findViewById<TextView>(R.id.tvFailedService).setText(service)
                findViewById<TextView>(R.id.tvFailedNumber).setText(number)
                findViewById<TextView>(R.id.tvFailedOperator).setText(operator)
                findViewById<TextView>(R.id.tvFailedDate).setText(datetime)
                findViewById<TextView>(R.id.tvFailedTransactionId).setText(transactionId)
                findViewById<TextView>(R.id.tvFailedAmount).setText("\u20B9 ".plus(amount))
            }
            else
            {
                // INVISIBLE hides the other cards but keeps their layout space, unlike the GONE
                // used in the failed branch.
                findViewById<CardView>(R.id.cvPending).visibility = View.VISIBLE
                findViewById<CardView>(R.id.cvFail).visibility = View.INVISIBLE
                findViewById<CardView>(R.id.cvReceipt).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tvPendingRetailerId).setText("ID: ".plus(userModel.cus_id))
                findViewById<TextView>(R.id.tvPendingRetailerName).setText("Name: ".plus(userModel.cus_name))
                findViewById<TextView>(R.id.tvPendingRetailerNumber).setText("Number: ".plus(userModel.cus_mobile))
                findViewById<TextView>(R.id.tvPendingService).setText(service)
                findViewById<TextView>(R.id.tvPendingNumber).setText(number)
                findViewById<TextView>(R.id.tvPendingOperator).setText(operator)
                findViewById<TextView>(R.id.tvPendingDate).setText(datetime)
                findViewById<TextView>(R.id.tvPendingTransactionId).setText(transactionId)
                // The pending amount is shown without the rupee prefix that the other two cards
                // add.
                findViewById<TextView>(R.id.tvPendingAmount).setText(amount)
            }
        }

        // Saves whichever card is currently visible as a PNG.
        findViewById<TextView>(R.id.tvPrintReceipt).setOnClickListener {
            downloadImage()
        }

        findViewById<ImageView>(R.id.ivShare).setOnClickListener {

            // Uses the same status test as onCreate, so the shared image is the card that branch
            // filled.
            if (status=="SUCCESS")
            {
                var cvReceipt = findViewById<CardView>(R.id.cvReceipt)
                shareImage(cvReceipt)
            }
            else if (status=="FAILED")
            {
                var cvFail = findViewById<CardView>(R.id.cvFail)
                shareImage(cvFail)
            }
            else
            {
                var cvPending = findViewById<CardView>(R.id.cvPending)
                shareImage(cvPending)
            }
        }
    }

    /**
     * Renders the card to a bitmap and adds it to the device image store with a title from the
     * current time. insertImage returns a content URI string, or null on failure, in which case a
     * toast shows and no chooser opens.
     */
    private fun shareImage(cvReceipt: CardView) {
        var b = getBitmapFromView(cvReceipt)
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "image/jpeg"
        val bytes = ByteArrayOutputStream()
        b!!.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        val path: String = MediaStore.Images.Media.insertImage(
            contentResolver,
            b,
            "IMG_" + Calendar.getInstance().getTime(),
            null
        ) ?: run {
            Toast.makeText(this@WaterReceiptActivity, "Oops! Image could not be saved.", Toast.LENGTH_SHORT).show()
            return
        }
        // The content URI lets the receiving app read the image through the resolver instead of a
        // file path.
        val uri = Uri.parse(path)
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
        startActivity(Intent.createChooser(shareIntent, "Select"))
    }


    /**
     * Sizes the bitmap from the view's current width and height, so the view must already be laid
     * out. A zero width or height makes createBitmap throw.
     */
    private fun getBitmapFromView(view: View): Bitmap? {
        //Define a bitmap with the same size as the view
        val returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)
        //Bind a canvas to it
        val canvas = Canvas(returnedBitmap)
        //Get the view's background
        val bgDrawable = view.getBackground()
        // A background is painted first so areas the view leaves transparent come out white or as
        // the background, not transparent.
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

    fun downloadImage()
    {

        // Captures the card that shows, and reports success whenever saveBitMap returns a file.
        if (saveBitMap(this@WaterReceiptActivity,listOf(R.id.cvReceipt, R.id.cvFail, R.id.cvPending).map { findViewById<CardView>(it) }.first { it.visibility == View.VISIBLE })!=null)
        {
            // Success means only that saveBitMap returned a file; the media scan may still be
            // running.
            Log.i("TAG", "Drawing saved to the gallery!")
            Toast.makeText(this@WaterReceiptActivity,"Drawing saved to the gallery!",Toast.LENGTH_SHORT).show()
        }
        else
        {
            Log.i("TAG", "Oops! Image could not be saved.")
            Toast.makeText(this@WaterReceiptActivity,"Oops! Image could not be saved.",Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Writes the view's bitmap as a PNG in a folder under the external storage root and returns
     * the file, or null when writing throws an IOException.
     */
    private fun saveBitMap(context: Context, drawView: View): File? {

        val path: String = Environment.getExternalStorageDirectory().getPath() + "/SmallAds"
        val filedir = File(path)
        // mkdir creates only the last folder level.
        if (!filedir.exists()) {
            filedir.mkdir()
        }
        // The name comes from the current milliseconds, for example 1700000000000 gives
        // ".../SmallAds/IMG_1700000000000.png".
        croppedFile = File(path + "/IMG_" + System.currentTimeMillis() + ".png")

        // The name is unique per millisecond, so a file exists here only if two saves fall in the
        // same millisecond; deleting it lets createNewFile start from an empty file.
        if (croppedFile!!.exists()) {
            croppedFile!!.delete()
        }


        val bitmap: Bitmap? = getBitmapFromView(drawView)

        try {
            croppedFile!!.createNewFile()
            // use closes the stream even if compress throws. PNG is lossless, so the quality of
            // 100 has no effect on it.
            FileOutputStream(croppedFile).use { ostream ->

                bitmap!!.compress(Bitmap.CompressFormat.PNG, 100, ostream)

                ostream.flush()
            }

        } catch (e: IOException) {
            e.printStackTrace()
            Log.i("TAG", "There was an issue saving the image.")
            // Returning null makes downloadImage show the failure toast. Exceptions other than
            // IOException are not caught here.
            return null
        }
        val url = croppedFile!!.getAbsolutePath()
        // The scan runs asynchronously, so the file is returned before gallery apps can see it.
        scanGallery(context, url)
        return croppedFile
    }

    private fun scanGallery(cntx: Context, path: String) {
        try {
            MediaScannerConnection.scanFile(cntx, arrayOf(path), null,
                object : MediaScannerConnection.OnScanCompletedListener {
                    // Nothing is done on completion; the scan result is not checked.
                    override fun onScanCompleted(path: String?, uri: Uri?) {}
                })
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a result for request code 123 triggers the recheck; other results are passed to the
        // superclass alone.
        if (requestCode == 123) {
            // Check for USB debugging status again
            UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        }
    }


    /**
     * Repeats the onCreate checks each time the activity returns to the foreground.
     */
    override fun onResume() {
        super.onResume()
        UsbDebuggingChecker().checkUsbDebuggingStatus(this)

        val pm = RootDetector(packageManager)
        pm.showMessageIsRootApp(this)

        ProxyChecker(this).startChecking()
    }
}
