/*
 * Shows the user's authenticator secret and account name after fetching the secret from the
 * server. onCreate reads the stored user JSON into userModel and then calls secretKey with its
 * cus_id, which sends the request tagged with SECRET_KEY. onAPICallCompleteListner takes the
 * response, fills the text views and only then wires the copy and add-to-app buttons, so those
 * handlers can rely on secret_key being set. Device checks run in onCreate and again on every
 * onResume.
 */
package com.pelranix.esaypayall.authentication

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.google.gson.Gson
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs
import com.pelranix.esaypayall.utils.toast

import org.json.JSONObject

class GoogleAuthenticatorActivity : AppCompatActivity(),
    AppApiCalls.OnAPICallCompleteListener {

    /**
     * Assigned only when a response succeeds. Every read of it happens inside click handlers that
     * are attached after that assignment.
     */
    lateinit var secret_key: String
    /**
     * Passed to AppApiCalls as the request flag; the callback compares against it so that it
     * handles only this request's response.
     */
    private val SECRET_KEY = "SECRET_KEY"
    /**
     * Must be assigned before secretKey runs, because the success branch of the callback reads
     * cus_name from it.
     */
    lateinit var userModel: UserModel

    @SuppressLint("InlinedApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = resources.getColor(R.color.white)
        window.navigationBarColor = ContextCompat.getColor(this, android.R.color.transparent)
        setContentView(R.layout.activity_google_authenticator)
        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        RootDetector(packageManager).showMessageIsRootApp(this)
        ProxyChecker(this).startChecking()

        val gson = Gson()
        userModel =
            gson.fromJson(AppPrefs.getStringPref("userModel", this), UserModel::class.java)
        // Kept after the userModel assignment so the callback never sees it uninitialised.
        secretKey(userModel.cus_id)

        /*-------------------------------------------- Back button ---------------------------*/
        val toolbar = findViewById<Toolbar>(R.id.custToolbar)
        val back = toolbar.findViewById<ImageView>(R.id.ivBackBtn)
        back.setOnClickListener {
            onBackPressed()
        }
    }

    fun secretKey(cus_id: String) {
        // The response handler hides the progress bar; with no network it is hidden alongside
        // the toast.
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE

        val cd = AppCommonMethods(this)
        if (cd.isNetworkAvailable) {
            // This activity is both the context and the listener, so the response comes back to
            // onAPICallCompleteListner.
            val mAPIcall = AppApiCalls(this, SECRET_KEY, this)
            mAPIcall.secretKey(cus_id)

        } else {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            toast(this, "No Internet Connection")
        }
    }

    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag == SECRET_KEY) {
            // The result is parsed as a JSON object that carries the string fields status and
            // SecretKey.
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            // Substring match: the value "true" passes and "false" does not.
            if (status.contains("true")) {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                secret_key = jsonObject.getString("SecretKey")
                findViewById<TextView>(R.id.tvSecretKey).text = secret_key
                findViewById<TextView>(R.id.tvAccountName).text = userModel.cus_name

                // The copy and add buttons get their handlers only after a successful response, so
                // before that they do nothing.
                findViewById<TextView>(R.id.btnCopySecretKey).setOnClickListener {
                    val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                    // Copies the displayed text, which at this point is the same as secret_key.
                    val clip = ClipData.newPlainText("Copied", findViewById<TextView>(R.id.tvSecretKey).text.toString())
                    clipboard.setPrimaryClip(clip)
                    toast(this, "Copied")
                }

                findViewById<TextView>(R.id.btnCopyAccountName).setOnClickListener {
                    val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                    val clip = ClipData.newPlainText("Copied", findViewById<TextView>(R.id.tvAccountName).text.toString())
                    clipboard.setPrimaryClip(clip)
                    toast(this, "Copied")
                }

                findViewById<TextView>(R.id.btnTapToAdd).setOnClickListener {
                    try {
                        val uri =
                            "otpauth://totp/" + Uri.encode(userModel.cus_name) + "?secret=" + Uri.encode(secret_key) + "&issuer=" + "EASYPAYALL"
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                        startActivity(intent)
                    } catch (e: Exception) {
                        toast(this, "Please Install Google Authenticator app.")
                    }
                }
            } else {
                // On failure the progress bar is hidden with no message, and the key and name
                // fields stay empty.
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 123 triggers the USB debugging check again.
        if (requestCode == 123) {
            UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        }
    }

    override fun onResume() {
        super.onResume()
        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        RootDetector(packageManager).showMessageIsRootApp(this)
        ProxyChecker(this).startChecking()
    }
}
