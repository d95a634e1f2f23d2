/*
 * Shows a screen that fetches a WhatsApp number from the server and, on tap, opens a WhatsApp chat
 * with it. onCreate runs the UsbDebuggingChecker, RootDetector and ProxyChecker calls, starts the
 * fetch through whatsappno(), and wires the Continue button. The response arrives in
 * onAPICallCompleteListner, which stores the number in resultWhatsApp. The button only opens a
 * chat once that field is non-empty, so a tap before a successful response just shows a toast.
 */
package com.pelranix.esaypayall.user_profile

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.authentication.ProxyChecker
import com.pelranix.esaypayall.authentication.RootDetector
import com.pelranix.esaypayall.authentication.UsbDebuggingChecker
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.toast

import org.json.JSONObject

class WhatsappActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {
    /**
     * Stays empty until a response whose status contains "true" arrives; the Continue button
     * treats "" as not yet loaded.
     */
    var resultWhatsApp:String=""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_whatsapp)
        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        RootDetector(packageManager).showMessageIsRootApp(this)
        ProxyChecker(this).startChecking()
        whatsappno()
        findViewById<TextView>(R.id.tvContinue).setOnClickListener {
            if (resultWhatsApp!="") {
                // Example: a result of "9876543210" gives contact "+91 9876543210", which is
                // appended as the phone query value.
                var contact: String = "+91 $resultWhatsApp"
                var url = "https://api.whatsapp.com/send?phone=$contact"

                try {
                    // getPackageInfo throws NameNotFoundException when com.whatsapp is absent, so
                    // the view intent is started only if the package is present.
                    packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES)
                    val i = Intent(Intent.ACTION_VIEW)
                    i.data = Uri.parse(url)
                    startActivity(i)
                } catch (e: PackageManager.NameNotFoundException) {
                    Toast.makeText(this, "Whatsapp app not installed in your phone", Toast.LENGTH_SHORT).show()
                    e. printStackTrace ()
                }                }
            else{
                Toast.makeText(this, "Whatsapp app bot not be Activity in your phone", Toast.LENGTH_SHORT).show()
            }

        }

    }

    private fun whatsappno() {
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            // The "WHATSAPPBOT" flag is passed back to onAPICallCompleteListner, which uses it to
            // select this response.
            val mAPIcall = AppApiCalls(this, "WHATSAPPBOT", this)
            mAPIcall.whatsappno()

        } else {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }




    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        // Case-sensitive match; a null flag fails equals, so the response is skipped.
        if (flag.equals("WHATSAPPBOT", ignoreCase = false)) {
            // The progress bar is hidden here when the response arrives (whatsappno() hides it when offline).
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            Log.e("WHATSAPPBOT", result)
            // JSONObject and getString throw JSONException if the body isn't JSON or lacks status,
            // message or result.
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            val messageCode = jsonObject.getString("message")
            // Any status string containing "true" counts as success, not only an exact "true".
            if (status.contains("true")) {
                val string = jsonObject.getString("result")
                resultWhatsApp=string
            }
            else{
                toast(messageCode.trim())
            }
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 123) {
            UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        }
    }

    override fun onResume() {
        super.onResume()
        // These repeat the onCreate calls, so they run on every return to the screen, including
        // right after onCreate.
        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        RootDetector(packageManager).showMessageIsRootApp(this)
        ProxyChecker(this).startChecking()
    }
}
