/*
 * Shows a transaction receipt in one of three forms and lets the user save it or share it as an
 * image. onCreate reads the user from a Gson-encoded preference and reads the transaction fields
 * from the launching intent's extras. It then fills one of three cards picked by the status
 * string: SUCCESS, FAILED, or anything else, which gets the pending card. The print button writes
 * whichever card is visible to a PNG under external storage and has the media scanner index it.
 * The share button puts the card matching the status into the MediaStore and offers it through a
 * chooser.
 */
package com.pelranix.esaypayall.receipt

import android.annotation.SuppressLint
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

class HousingSocietyReceiptActivity : AppCompatActivity() {
    /**
     * Holds the PNG written by the latest saveBitMap call and is replaced on each save; it stays
     * null until the first save.
     */
    var croppedFile: File? = null
    /**
     * These strings are assigned only inside the extras branch of onCreate, and the share click
     * reads status again later.
     */
    lateinit var service:String
    lateinit var status:String
    lateinit var number:String
    lateinit var operator:String
    lateinit var datetime:String
    lateinit var transactionId:String
    lateinit var amount:String
    lateinit var userModel: UserModel
    lateinit var rechargeHistoryModal: RecentRechargeHistoryModal
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_housing_society_receipt)

        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        RootDetector(packageManager).showMessageIsRootApp(this)
        ProxyChecker(this).startChecking()

        val gson= Gson()
        val json= AppPrefs.getStringPref("userModel",this)
        // The retailer header uses this model, and so do the separate header copies on the failed
        // and pending cards.
        userModel= gson.fromJson(json, UserModel::class.java)

        val toolbar = findViewById<Toolbar>(R.id.custToolbar)
        val ivBackBtn = toolbar.findViewById<ImageView>(R.id.ivBackBtn)

        ivBackBtn.setOnClickListener {
            onBackPressed()
        }
        findViewById<TextView>(R.id.tvRetailerId).text="ID: ${userModel.cus_id}"
        findViewById<TextView>(R.id.tvRetailerName).text="Name: ${userModel.cus_name}"
        findViewById<TextView>(R.id.tvRetailerNumber).text="Number: ${userModel.cus_mobile}"

        val extras=intent.extras
        if (extras!=null)
        {
            // A missing key makes getString return null, and the string template turns that into
            // the text "null". A missing status therefore fails both comparisons below and lands
            // in the pending branch.
            service="${extras.getString("service")}"
            status="${extras.getString("status")}"
            number="${extras.getString("number")}"
            operator="${extras.getString("operator")}"
            datetime="${extras.getString("datetime")}"
            transactionId="${extras.getString("transactionId")}"
            amount="${extras.getString("amount")}"

            // The comparison is exact and case-sensitive, so a status of "success" is shown as
            // pending.
            if (status=="SUCCESS")
            {
                findViewById<TextView>(R.id.tvService).text=service
                findViewById<TextView>(R.id.tvNumber).text=number
                findViewById<TextView>(R.id.tvOperator).text=operator
                findViewById<TextView>(R.id.tvDate).text=datetime
                findViewById<TextView>(R.id.tvTransactionId).text=transactionId
                findViewById<TextView>(R.id.tvAmount).text="₹ $amount"
            }
            else if(status=="FAILED"){
                // GONE removes the other cards from the layout. The pending branch uses INVISIBLE
                // instead, which keeps their space.
                findViewById<CardView>(R.id.cvFail).visibility= View.VISIBLE
                findViewById<CardView>(R.id.cvReceipt).visibility= View.GONE
                findViewById<CardView>(R.id.cvPending).visibility= View.GONE

                findViewById<TextView>(R.id.tvFailedRetailerId).text="ID: ${userModel.cus_id}"
                findViewById<TextView>(R.id.tvFailedRetailerName).text="Name: ${userModel.cus_name}"
                findViewById<TextView>(R.id.tvFailedRetailerNumber).text="Number: ${userModel.cus_mobile}"

                findViewById<TextView>(R.id.tvFailedService).text=service
                findViewById<TextView>(R.id.tvFailedNumber).text=number
                findViewById<TextView>(R.id.tvFailedOperator).text=operator
                findViewById<TextView>(R.id.tvFailedDate).text=datetime
                findViewById<TextView>(R.id.tvFailedTransactionId).text=transactionId
                findViewById<TextView>(R.id.tvFailedAmount).text="₹ $amount"
            }
            else
            {
                findViewById<CardView>(R.id.cvPending).visibility= View.VISIBLE
                findViewById<CardView>(R.id.cvFail).visibility= View.INVISIBLE
                findViewById<CardView>(R.id.cvReceipt).visibility= View.INVISIBLE

                findViewById<TextView>(R.id.tvPendingRetailerId).text="ID: ${userModel.cus_id}"
                findViewById<TextView>(R.id.tvPendingRetailerName).text="Name: ${userModel.cus_name}"
                findViewById<TextView>(R.id.tvPendingRetailerNumber).text="Number: ${userModel.cus_mobile}"

                findViewById<TextView>(R.id.tvPendingService).text=service
                findViewById<TextView>(R.id.tvPendingNumber).text=number
                findViewById<TextView>(R.id.tvPendingOperator).text=operator
                findViewById<TextView>(R.id.tvPendingDate).text=datetime
                findViewById<TextView>(R.id.tvPendingTransactionId).text=transactionId
                findViewById<TextView>(R.id.tvPendingAmount).text=amount
            }
        }

        // The print button saves whichever card is currently visible (see downloadImage).
        findViewById<TextView>(R.id.tvPrintReceipt).setOnClickListener {
            downloadImage()
        }

        findViewById<ImageView>(R.id.ivShare).setOnClickListener {
            // The card is chosen from status with the same three-way test as onCreate, not from
            // which card is visible.
            if (status=="SUCCESS")
            {
                shareImage(findViewById(R.id.cvReceipt))
            }
            else if(status=="FAILED")
            {
                shareImage(findViewById(R.id.cvFail))
            }
            else
            {
                shareImage(findViewById(R.id.cvPending))
            }
        }
    }

    /**
     * Renders the card to a bitmap and stores it through MediaStore.insertImage. The title is
     * "IMG_" plus the current Date's string form. The call returns a content URI string, or null
     * when the insert fails, and that URI becomes the EXTRA_STREAM of an ACTION_SEND chooser.
     */
    private fun shareImage(cvReceipt: CardView) {
        val b=getBitmapFromView(cvReceipt)
        val share = Intent(Intent.ACTION_SEND)
        share.type = "image/jpeg"

        val bytes = ByteArrayOutputStream()
        b.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        val path = MediaStore.Images.Media.insertImage(
            contentResolver,
            b,
            "IMG_" + Calendar.getInstance().time, null
        )
        if (path == null) {
            Toast.makeText(this,"Oops! Image could not be saved.",Toast.LENGTH_SHORT).show()
            return
        }
        val imageUri: Uri = Uri.parse(path)
        share.putExtra(Intent.EXTRA_STREAM, imageUri)
        startActivity(Intent.createChooser(share, "Select"))
    }

    /**
     * The bitmap takes the view's current width and height, so the view must already be laid out.
     * Bitmap.createBitmap rejects a zero or negative size.
     */
    private fun getBitmapFromView(view: View): Bitmap {
        //Define a bitmap with the same size as the view
        val returnedBitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        //Bind a canvas to it
        val canvas = Canvas(returnedBitmap)
        //Get the view's background
        val bgDrawable = view.background
        // Paints the background first, or white when the view has none, so transparent areas do
        // not come out black. view.draw then paints the content on top of it.
        bgDrawable?.draw(canvas) ?: canvas.drawColor(Color.WHITE)
        // draw the view on the canvas
        view.draw(canvas)
        //return the bitmap
        return returnedBitmap
    }

    fun  downloadImage(){
        // The list order sets the precedence: receipt, then fail, then pending. first throws
        // NoSuchElementException if none of the three cards is VISIBLE. In the pending case the
        // other two cards are INVISIBLE, so cvPending is the first match.
        val saved: File? =saveBitMap(this,
            listOf(R.id.cvReceipt, R.id.cvFail, R.id.cvPending).map { findViewById<CardView>(it) }.first { it.visibility == View.VISIBLE }
        )

        // saveBitMap returns null only when an IOException was caught. Any other path returns the
        // written file.
        if (saved != null)
        {
            Log.i("TAG", "Drawing saved to the gallery!")
            Toast.makeText(this,"Drawing saved to the gallery!",Toast.LENGTH_SHORT).show()
        }
        else{
            Log.i("TAG", "Oops! Image could not be saved.")
            Toast.makeText(this,"Oops! Image could not be saved.",Toast.LENGTH_SHORT).show()
        }
    }

    private fun saveBitMap(context: Context, drawView: View): File? {
        // mkdir creates only the last directory level, and its result is not checked. If the
        // folder cannot be made, createNewFile below throws IOException, and the method returns
        // null.
        val pictureFileDir = File(Environment.getExternalStorageDirectory().path+"/SmallAds/")
        if (!pictureFileDir.exists()) {
            pictureFileDir.mkdir()
        }
        // The name is "IMG_" plus the millisecond clock, for example IMG_1234567890123.png. The
        // delete step handles a second save that lands on the same millisecond.
        croppedFile = File(Environment.getExternalStorageDirectory().path+"/SmallAds/IMG_" + System.currentTimeMillis().toString() + ".png")
        if (croppedFile!!.exists()) {
            croppedFile!!.delete()
        }
        val bitmap = getBitmapFromView(drawView)
        try {
            croppedFile!!.createNewFile()
            // use closes the stream even when compress throws. The quality value of 100 has no
            // effect for PNG, because PNG is lossless.
            FileOutputStream(croppedFile).use { ostream ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream)
                ostream.flush()
            }
        } catch (e: IOException) {
            e.printStackTrace()
            Log.i("TAG", "There was an issue saving the image.")
            // Only IOException is caught here. Any other exception escapes to the click handler.
            return null
        }
        // Without the scan, the new file may not show in gallery apps until the system next
        // indexes storage. The completion callback does nothing.
        scanGallery(context, croppedFile!!.absolutePath)
        return croppedFile
    }

    // used for scanning gallery
    private fun scanGallery(cntx: Context, path: String) {
        try {
            MediaScannerConnection.scanFile(
                cntx, arrayOf(path), null
            ) { _, _ -> }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // When a result with request code 123 comes back, the USB debugging check runs again.
        if (requestCode == 123) {
            UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        }
    }

    override fun onResume() {
        super.onResume()
        // onResume also runs right after onCreate on first launch, so all three checks run twice
        // when the screen first opens.
        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        RootDetector(packageManager).showMessageIsRootApp(this)
        ProxyChecker(this).startChecking()
    }
}
