/*
 * Shows the signed-in customer's name and a QR code image fetched from the server, and lets the
 * user save the on-screen card as a PNG or share it as a JPEG. onCreate reads the cached user from
 * preferences, runs the USB-debugging, root and proxy checks, and starts the dynamic QR request.
 * AppApiCalls later reports back through onAPICallCompleteListner with the request flag, which
 * parses the JSON and loads the image with Glide. Saving and sharing both render rl_main1 through
 * getBitmapFromView, so they capture whatever the layout shows at that moment.
 */
package com.pelranix.esaypayall.upicollection

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.gson.Gson
import com.pelranix.esaypayall.DashboardActivity
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.authentication.ProxyChecker
import com.pelranix.esaypayall.authentication.RootDetector
import com.pelranix.esaypayall.authentication.UsbDebuggingChecker
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Calendar

import org.json.JSONObject

class UpiCollectionActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {

    /**
     * Flags passed to AppApiCalls and matched in onAPICallCompleteListner to tell which request a
     * response belongs to.
     */
    val GET_QRCODE = "GET_QRCODE"
    val GET_DYNAMIC_QR_CODE = "GET_DYNAMIC_QR_CODE"
    /**
     * Set in onCreate from the JSON stored under "userModel" in AppPrefs, before any method below
     * reads it.
     */
    lateinit var userModel: UserModel

    lateinit var subscriberId_dynamicvpa: String
    /**
     * Assigned only when a dynamic QR response succeeds; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var url: String

    /**
     * Holds the most recent PNG written by saveBitMap.
     */
    var croppedFile: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //setup status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Resources.getColor with a theme needs API 23, which is why the colour is set only in
            // this branch.
            this.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            this.window.statusBarColor = resources.getColor(R.color.colorPrimary,theme)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21–22 the status bar colour is left alone and only the light-status-bar flag
            // is set.
            this.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            this.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }

        setContentView(R.layout.activity_upi_collection)


        // These checks also run in onResume, so on first launch each runs twice.
        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        val packageManager: PackageManager = packageManager
        val rootDetector = RootDetector(packageManager)
        rootDetector.showMessageIsRootApp(this)
        ProxyChecker(this).startChecking()

        val gson = Gson()
        val json = AppPrefs.getStringPref("userModel", this)
        // The user is read once here; later edits to the stored preference are not seen by this
        // screen.
        userModel = gson.fromJson(json, UserModel::class.java)
        findViewById<TextView>(R.id.tvName).setText(userModel.cus_name)
        // STORAGE_PERMISSION_CODE is already set at this point because property initializers run
        // at construction, before onCreate.
        checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, STORAGE_PERMISSION_CODE)

        getDynamicQrCode(userModel.cus_mobile,
            userModel.cus_name,
            userModel.cus_id)

        findViewById<LinearLayout>(R.id.ll_downloadQr).setOnClickListener {
            // saveBitMap returns null only when writing the file throws IOException, which is what
            // selects the failure toast.
            val bitmap = saveBitMap(this,findViewById<RelativeLayout>(R.id.rl_main1))
            if (bitmap != null) {
                Log.i("TAG", "Drawing saved to the gallery!")
                Toast.makeText(this, "Drawing saved to the gallery!", Toast.LENGTH_SHORT).show()
            } else {
                Log.i("TAG", "Oops! Image could not be saved.")
                Toast.makeText(this, "Oops! Image could not be saved.", Toast.LENGTH_SHORT).show()
            }
        }

        findViewById<LinearLayout>(R.id.ll_shareQr).setOnClickListener {
            shareImage()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        val intent = Intent(this, DashboardActivity::class.java)
        startActivity(intent)
        // finishAffinity closes this activity and those below it with the same affinity, so the
        // new DashboardActivity becomes the screen the user returns to.
        finishAffinity()
    }

    fun checkPermission(permission: String, requestCode: Int)
    {
        // Only a denied permission triggers the system dialog; the answer arrives asynchronously
        // and is not awaited here.
        if (ContextCompat.checkSelfPermission(this@UpiCollectionActivity, permission) == PackageManager.PERMISSION_DENIED) {

            // Requesting the permission
            ActivityCompat.requestPermissions(this@UpiCollectionActivity, arrayOf(permission), requestCode)
        }
        else {
            Toast.makeText(this@UpiCollectionActivity, "Permission already granted", Toast.LENGTH_SHORT).show()
        }
    }

    private fun shareImage() {
        val bitmap = getBitmapFromView(findViewById<RelativeLayout>(R.id.rl_main1))
        val share = Intent(Intent.ACTION_SEND)
        share.type = "image/jpeg"
        val bytes = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        // insertImage returns null if MediaStore cannot store the bitmap, and the method then
        // returns without opening the chooser; the title appends the current Calendar time.
        val path: String = MediaStore.Images.Media.insertImage(contentResolver, bitmap, "IMG_" + Calendar.getInstance().time, null) ?: return
        val imageUri = Uri.parse(path)
        share.putExtra(Intent.EXTRA_STREAM, imageUri)
        startActivity(Intent.createChooser(share, "Select"))
    }

    private fun saveBitMap(context: Context, drawView: View) :File? {
        // Files go into a SmallAds folder at the root of external storage; mkdir creates only that
        // last folder.
        val directoryPath = Environment.getExternalStorageDirectory().path + "/SmallAds"
        val directory = File(directoryPath)
        if (!directory.exists()) directory.mkdir()
        // The name uses System.currentTimeMillis, e.g. IMG_1700000000000.png, so the
        // exists-then-delete step below matters only if two saves fall in the same millisecond.
        croppedFile = File(directoryPath + "/" + "IMG_" + System.currentTimeMillis() + ".png")
        if (croppedFile!!.exists()) croppedFile!!.delete()
        val bitmap = getBitmapFromView(drawView)
        try {//the file to be saved
            croppedFile!!.createNewFile()
            // use closes the stream even if compress throws, and the IOException is then caught
            // below.
            FileOutputStream(croppedFile).use { ostream ->
                //Here we use the PNG Compression to store the image
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream)
                ostream.flush()
            }
        } catch (e: IOException) {
            e.printStackTrace()
            Log.i("TAG", "There was an issue saving the image.")
            return null
        }
        val filePath = croppedFile!!.absolutePath
        // The gallery scan is asynchronous, so the file may appear in the gallery a little after
        // this method returns.
        scanGallery(context, filePath)
        return croppedFile
    }


    /**
     * Bitmap.createBitmap throws if the view's width or height is zero, so the view must already
     * be laid out.
     */
    private fun getBitmapFromView(view: View): Bitmap {
        //Define a bitmap with the same size as the view
        val returnedBitmap =
            Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        //Bind a canvas to it
        val canvas = Canvas(returnedBitmap)
        //Get the view's background
        val bgDrawable = view.background
        // The background is painted first so that transparent areas of the view come out as its
        // background, or as white, instead of transparent or black in the JPEG.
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

    /**
     * Registers the saved file with the media scanner so gallery apps can list it; the completion
     * callback does nothing.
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
     * Sends a GET_QRCODE request whose response is handled by the first branch of
     * onAPICallCompleteListner.
     */
    private fun getQrCode(cusMobile: String, cusName: String, cus_id: String) {
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            AppApiCalls(this, GET_QRCODE, this)
        } else {
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    private fun getDynamicQrCode(cusMobile: String, cusName: String, cus_id: String) {
        // The bar is hidden in the response callback; when offline no request is made, so it is
        // hidden here.
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, GET_DYNAMIC_QR_CODE, this)
            // Parameters are passed to AppApiCalls in the order mobile, name, id.
            mAPIcall.getDynamicQrCode(cusMobile, cusName, cus_id)
        } else {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Both branches need result to be a JSON object with status and result keys, and a success
     * also needs shop_name; getString throws JSONException otherwise, and it is not caught here.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {

        if (flag.equals(GET_QRCODE)) {
            Log.e("GET_QRCODE", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)

            // contains rather than equals means any status text containing "true" counts as
            // success.
            if (status.contains("true")) {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE

                val url = jsonObject.getString("result")
                val shopName = jsonObject.getString("shop_name")

                try {
                    // Here result is a relative path appended to a fixed base URL, whereas the
                    // dynamic branch treats result as a complete URL.
                    Glide.with(this).load("https://payments.example/$url").into(findViewById<ImageView>(R.id.ivQRCode))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE

                // On failure the result field carries the message text shown in the toast.
                val message = jsonObject.getString("result")
                Toast.makeText(this@UpiCollectionActivity, message, Toast.LENGTH_SHORT).show()

            }
        }
        if (flag.equals(GET_DYNAMIC_QR_CODE)) {
            Log.e("GET_DYNAMIC_QRCODE", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)

            if (status.contains("true")) {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE

                 url = jsonObject.getString("result")
                val shopName = jsonObject.getString("shop_name")

                try {
                    // Skipping both the disk and the memory cache makes every response fetch the
                    // image again, so a QR image from an earlier response is never shown from
                    // cache.
                    Glide.with(this).load(url).diskCacheStrategy(DiskCacheStrategy.NONE) .skipMemoryCache(true).into(findViewById<ImageView>(R.id.ivQRCode))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE

                val message = jsonObject.getString("result")
                Toast.makeText(this@UpiCollectionActivity, message, Toast.LENGTH_SHORT).show()

            }
        }
    }

    private val STORAGE_PERMISSION_CODE = 101

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 123 re-runs the USB debugging check; any other result is ignored.
        if (requestCode == 123) {
            UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        }

    }

    /**
     * Re-running the checks here means they apply again each time the user comes back to this
     * screen, not only when it is created.
     */
    override fun onResume() {
        super.onResume()
        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        val packageManager: PackageManager = packageManager
        val rootDetector = RootDetector(packageManager)
        rootDetector.showMessageIsRootApp(this)
        ProxyChecker(this@UpiCollectionActivity).startChecking()
    }

}
