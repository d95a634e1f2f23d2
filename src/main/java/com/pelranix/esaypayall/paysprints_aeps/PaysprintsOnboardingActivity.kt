/*
 * Offers two routes on one screen. The onboarding button sends aepsOnboarding for the saved user's
 * cus_id; on a reply whose status contains "true", it opens the returned redirecturl with
 * ACTION_VIEW. The e-KYC button starts AepsKycRegistration directly, with no request. Neither
 * route finishes this screen, so the user comes back to it. The checks in onResume therefore run
 * again on return from the browser or the e-KYC screen.
 */
package com.pelranix.esaypayall.paysprints_aeps

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.google.gson.Gson
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.activities_aeps.AepsKycRegistration
import com.pelranix.esaypayall.authentication.ProxyChecker
import com.pelranix.esaypayall.authentication.RootDetector
import com.pelranix.esaypayall.authentication.UsbDebuggingChecker
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs
import com.pelranix.esaypayall.utils.toast

import org.json.JSONObject

/**
 * AEPS merchant onboarding, shown while the user's AEPS KYC is not complete: the onboarding
 * request returns the onboarding page, which opens in the browser; e-KYC opens the fingerprint
 * e-KYC screen.
 */
class PaysprintsOnboardingActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {
    lateinit var userModel: UserModel
    /**
     * Flag for the aepsOnboarding request; the callback acts only on replies that carry it.
     */
    private val VERIFY_KYC = "VERIFY_KYC"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_paysprints_onboarding)

        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        RootDetector(packageManager).showMessageIsRootApp(this)
        ProxyChecker(this).startChecking()

        findViewById<Toolbar>(R.id.custToolbar).findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener {
            onBackPressed()
        }

        userModel = Gson().fromJson(AppPrefs.getStringPref("userModel", this), UserModel::class.java)

        findViewById<Button>(R.id.btnStartOnboarding).setOnClickListener {
            // The progress bar goes up before the network test, and comes down in the else branch
            // or in the callback.
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
            if (AppCommonMethods(this).isNetworkAvailable()) {
                val mAPIcall = AppApiCalls(this, VERIFY_KYC, this)
                mAPIcall.aepsOnboarding(userModel.cus_id)
            } else {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                toast(getString(R.string.error_internet))
            }
        }

        findViewById<Button>(R.id.btnAepsEkyc).setOnClickListener {
            // Opens the e-KYC screen on top, without a network test.
            startActivity(Intent(this, AepsKycRegistration::class.java))
        }
    }

    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag == VERIFY_KYC) {
            Log.e(VERIFY_KYC, result)
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            if (status.contains("true")) {
                // getJSONObject and getString throw if "result" or "redirecturl" is absent; the
                // URL is used exactly as the reply gives it.
                val url = jsonObject.getJSONObject("result").getString("redirecturl")
                try {
                    // ACTION_VIEW opens whatever app handles the URL's scheme; with none
                    // installed, startActivity throws ActivityNotFoundException, which is caught
                    // below with a toast.
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (e: ActivityNotFoundException) {
                    toast("No browser found to open the onboarding page")
                }
            } else {
                // On failure the server's message is shown, and the user can press the button
                // again.
                toast(jsonObject.getString("message"))
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 123) {
            // Request code 123 reruns only the USB debugging check.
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
