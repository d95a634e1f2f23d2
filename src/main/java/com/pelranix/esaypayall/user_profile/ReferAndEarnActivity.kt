/*
 * Shows the signed-in user's referral screen. It reads the stored user from preferences, shows the
 * user's mobile number as the referral code with a copy button, and requests the referral message
 * through AppApiCalls. When the reply carries a true status, the handler sets the referred-friend
 * count, loads the referral image with Glide and only then wires the four share icons. Each share
 * icon draws the on-screen image into a bitmap, saves it to the media store and sends it with the
 * invitation text. The USB debugging, root and proxy checks run in onCreate and again in each
 * onResume.
 */
package com.pelranix.esaypayall.user_profile

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.authentication.ProxyChecker
import com.pelranix.esaypayall.authentication.RootDetector
import com.pelranix.esaypayall.authentication.UsbDebuggingChecker
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs
import com.pelranix.esaypayall.utils.toast
import java.io.ByteArrayOutputStream
import java.util.Calendar
import org.json.JSONArray
import org.json.JSONObject

/**
 * The activity passes itself to AppApiCalls as the listener, so onAPICallCompleteListner below
 * receives the network reply and tells requests apart by the flag string.
 */
class ReferAndEarnActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {
    private val GET_USER_REFERRAL_DETAILS = "GET_USER_REFERRAL_DETAILS"
    /**
     * This tag is given to AppApiCalls when the request is built and compared again in the
     * handler, so both places must use the same value.
     */
    private val GET_REFERRAL_MESSAGE = "GET_REFERRAL_MESSAGE"
    lateinit var userModel: UserModel
    /**
     * Both lateinit fields are set only inside the success loop of the handler, so reading them
     * before a true-status reply throws UninitializedPropertyAccessException.
     */
    lateinit var referral_image: String
    lateinit var referral_message: String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContentView so the window colours and background are in place before the
        // layout is inflated.
        backGroundColor()
        setContentView(R.layout.activity_refer_and_earn)

        // Check for USB debugging
       UsbDebuggingChecker().checkUsbDebuggingStatus(this)

        // Root detection
        val packageManager = packageManager
        RootDetector(packageManager).showMessageIsRootApp(this)

        // Check for proxy
        ProxyChecker(this).startChecking()

        val gson = Gson()
        val json = AppPrefs.getStringPref("userModel", this)
        // userModel must be parsed here, before getReferralMessage and the copy listener, because
        // both read its fields.
        userModel = gson.fromJson(json, UserModel::class.java)
        getReferralMessage(userModel.cus_id)
        // The code shown and copied is the user's mobile number; the invitation text built in the
        // handler uses the same field.
        findViewById<TextView>(R.id.tvReferralCode).text = "(Your Code: " + userModel.cus_mobile + ")"
        findViewById<TextView>(R.id.btnCopy).setOnClickListener {
            val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("Copied", userModel.cus_mobile)
            clipboard.setPrimaryClip(clip)
            toast(this, "Copied")
        }
    }

    fun backGroundColor() {
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for the status and navigation bar colours
        // set next to take effect; both are made transparent so bg_fragment shows behind them.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        getWindow().setStatusBarColor(
            ContextCompat.getColor(
                this,
                android.R.color.transparent
            )
        )
        getWindow().setNavigationBarColor(
            ContextCompat.getColor(
                this,
                android.R.color.transparent
            )
        )
        getWindow().setBackgroundDrawableResource(R.drawable.bg_fragment)
    }

    public fun getReferralMessage(cus_id: String) {
        // The spinner is hidden in the response handler, on both status branches, or right away
        // when there is no network.
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        val isInternet = AppCommonMethods(this).isNetworkAvailable()
        if (isInternet) {
            // The activity is both the context and the listener, and GET_REFERRAL_MESSAGE is the
            // flag the handler checks for.
            val mAPIcall: AppApiCalls = AppApiCalls(this, GET_REFERRAL_MESSAGE, this)
            mAPIcall.getReferralMessage(cus_id)
        } else {
            // Without a network no request is sent, so the spinner is hidden here and the share
            // icons stay unwired.
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        // Only replies tagged GET_REFERRAL_MESSAGE are handled; any other flag is ignored.
        if (flag.equals(GET_REFERRAL_MESSAGE)) {
            Log.e(GET_REFERRAL_MESSAGE, result)
            // Nothing here is wrapped in try, so a body that is not JSON or lacks "status",
            // "result", "Total Count" or an entry key makes the org.json calls throw JSONException
            // out of the handler.
            val jsonObject: JSONObject = JSONObject(result)
            val status: String = jsonObject.getString("status")
            Log.e("status", status)
            // The check is a substring match: a status of "true" passes and "false" does not,
            // while "True" fails because contains is case-sensitive.
            if (status.contains("true")) {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                val cast: JSONArray = jsonObject.getJSONArray("result")
                val length: Int = cast.length()
                for (i in 0 until length) {
                    val notifyObjJson: JSONObject = cast.getJSONObject(i)
                    referral_image = notifyObjJson.getString("refferal_image")
                    referral_message = notifyObjJson.getString("refferal_msg")
                }
                // The count is read from the top-level object under the key "Total Count",
                // including the space, not from the result array.
                findViewById<TextView>(R.id.tvTotalReferredFriends).text = jsonObject.getString("Total Count")
                Glide.with(this)
                    .load(referral_image)
                    .into(findViewById<ImageView>(R.id.ivReferralImage))
                // The invitation text is built once and shared by all four listeners, which refer
                // to this same string.
                val referralMessage: String =
                    "Hey, " + userModel.cus_name + " has invited you to download Easypay app.\n" +
                            referral_message + "\n\nReferral Code : - " + userModel.cus_mobile
                // The listeners are attached only after a successful reply, so the share icons do
                // nothing until then.
                findViewById<ImageView>(R.id.ivWhatsapp).setOnClickListener(View.OnClickListener {
                    try {
                        val view = findViewById<ImageView>(R.id.ivReferralImage)
                        // The bitmap is taken from what the ImageView shows at click time. If
                        // Glide has not finished loading, the capture is only the background; if
                        // the view has not been measured, createBitmap throws and the catch below
                        // shows the toast.
                        val b: Bitmap? = getBitmapFromView(view)
                        //get the bitmap from view
                        val share = Intent(Intent.ACTION_SEND)
                        share.setType("image/*")
                        val bytes = ByteArrayOutputStream()
                        b!!.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
                        // insertImage writes the bitmap into the shared media store and returns a
                        // content URI string. On failure it returns null, which fails the non-null
                        // String assignment and lands in the catch block.
                        val path: String = MediaStore.Images.Media.insertImage(
                            contentResolver, b,
                            "IMG_" + Calendar.getInstance().getTime(), null
                        )
                        //save to media gallery
                        val imageUri: Uri = Uri.parse(path) //Convert file path into Uri for sharing
                        share.putExtra(Intent.EXTRA_STREAM, imageUri)
                        share.putExtra(Intent.EXTRA_TEXT, referralMessage)
                        startActivity(Intent.createChooser(share, "Whats App"))
                    } catch (e: Exception) {
                        e.printStackTrace()
                        toast(this, "Something Went Wrong")
                    }
                })
                findViewById<ImageView>(R.id.ivTelegram).setOnClickListener(View.OnClickListener {
                    try {
                        val view = findViewById<ImageView>(R.id.ivReferralImage)
                        val b: Bitmap? = getBitmapFromView(view)
                        //get the bitmap from view
                        val share = Intent(Intent.ACTION_SEND)
                        share.setType("image/jpeg")
                        val bytes = ByteArrayOutputStream()
                        b!!.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
                        val path: String = MediaStore.Images.Media.insertImage(
                            contentResolver, b,
                            "IMG_" + Calendar.getInstance().getTime(), null
                        )
                        //save to media gallery
                        val imageUri: Uri = Uri.parse(path) //Convert file path into Uri for sharing
                        // setPackage limits the send to this one package; the other steps match
                        // the first listener.
                        share.setPackage("org.telegram.messenger")
                        share.putExtra(Intent.EXTRA_STREAM, imageUri)
                        share.putExtra(Intent.EXTRA_TEXT, referralMessage)
                        startActivity(Intent.createChooser(share, "Whats App"))
                    } catch (e: Exception) {
                        e.printStackTrace()
                        toast(this, "Something Went Wrong")
                    }
                })
                findViewById<ImageView>(R.id.ivFacebook).setOnClickListener(View.OnClickListener {
                    try {
                        val view = findViewById<ImageView>(R.id.ivReferralImage)
                        val b: Bitmap? = getBitmapFromView(view)
                        //get the bitmap from view
                        val share = Intent(Intent.ACTION_SEND)
                        share.setType("image/jpeg")
                        val bytes = ByteArrayOutputStream()
                        b!!.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
                        val path: String = MediaStore.Images.Media.insertImage(
                            contentResolver, b,
                            "IMG_" + Calendar.getInstance().getTime(), null
                        )
                        //save to media gallery
                        val imageUri: Uri = Uri.parse(path) //Convert file path into Uri for sharing
                        share.setPackage("com.facebook.katana")
                        share.putExtra(Intent.EXTRA_STREAM, imageUri)
                        share.putExtra(Intent.EXTRA_TEXT, referralMessage)
                        startActivity(Intent.createChooser(share, "Whats App"))
                    } catch (e: Exception) {
                        e.printStackTrace()
                        toast(this, "Something Went Wrong")
                    }
                })
                findViewById<ImageView>(R.id.ivTwitter).setOnClickListener(View.OnClickListener {
                    try {
                        val view = findViewById<ImageView>(R.id.ivReferralImage)
                        val b: Bitmap? = getBitmapFromView(view)
                        //get the bitmap from view
                        val share = Intent(Intent.ACTION_SEND)
                        share.setType("image/jpeg")
                        val bytes = ByteArrayOutputStream()
                        b!!.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
                        val path: String = MediaStore.Images.Media.insertImage(
                            contentResolver, b,
                            "IMG_" + Calendar.getInstance().getTime(), null
                        )
                        //save to media gallery
                        val imageUri: Uri = Uri.parse(path) //Convert file path into Uri for sharing
                        share.setPackage("com.twitter.android")
                        share.putExtra(Intent.EXTRA_STREAM, imageUri)
                        share.putExtra(Intent.EXTRA_TEXT, referralMessage)
                        startActivity(Intent.createChooser(share, "Whats App"))
                    } catch (e: Exception) {
                        e.printStackTrace()
                        toast(this, "Something Went Wrong")
                    }
                })
            } else {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            }
        }
    }

    /**
     * Returns a bitmap of the view's current size. It fills the background first, with white when
     * the view has none, so transparent areas become white rather than black once compressed to
     * JPEG.
     */
    private fun getBitmapFromView(view: View): Bitmap? {
        //Define a bitmap with the same size as the view
        val returnedBitmap: Bitmap =
            Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)
        //Bind a canvas to it
        val canvas = Canvas(returnedBitmap)
        //Get the view's background
        val bgDrawable: Drawable? = view.getBackground()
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
     * Saves the bitmap to the media store under the title "title" and opens a chooser that sends
     * it with a fixed subject and empty text. A null path from insertImage fails the String
     * assignment here, because this method has no catch.
     */
    private fun share(bitmap: Bitmap) {
        val pathofBmp: String = MediaStore.Images.Media.insertImage(
            getContentResolver(), bitmap, "title", null
        )
        val uri: Uri = Uri.parse(pathofBmp)
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "image/*"
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Star App")
        shareIntent.putExtra(
            Intent.EXTRA_TEXT,
            ""
        )
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
        startActivity(Intent.createChooser(shareIntent, "hello hello"))
    }

    /**
     * Draws the view as it is, with no fill first, so transparent pixels stay transparent. Zero
     * width or height makes createBitmap throw.
     */
    private fun screenShot(view: View): Bitmap {
        val bitmap: Bitmap =
            Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        return bitmap
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a result for request code 123 triggers the re-check; all other results are passed
        // to the superclass and ignored.
        if (requestCode == 123) {
            // Re-check USB debugging status
            UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        }
    }

    override fun onResume() {
        // onResume also follows onCreate on first launch, so each device check runs twice when the
        // screen opens, and again whenever the user returns to it.
        super.onResume()

        // Check for USB debugging
        val usbDebuggingChecker = UsbDebuggingChecker()
        usbDebuggingChecker.checkUsbDebuggingStatus(this)

        // Re-perform root detection
        val packageManager = packageManager
        val rootDetector = RootDetector(packageManager)
        rootDetector.showMessageIsRootApp(this)

        // Check for proxy
        val proxyChecker = ProxyChecker(this)
        proxyChecker.startChecking()
    }
}
