/*
 * Runs a server-hosted PAN application flow in a WebView and passes its outcome to the dashboard
 * as a status. onCreate runs device checks, reads two strings from the launching intent,
 * URL-encodes them into the query of one fixed entry URL and loads it. The first WebViewClient
 * shows and hides a progress bar while pages load. On the first link the page tries to follow, it
 * installs a second client that sends upi: links to another app, ends the flow on the success or
 * failure URLs, and loads every other link in this same view. The device checks run again on every
 * resume.
 */
package com.pelranix.esaypayall.pan_card

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.pelranix.esaypayall.DashboardActivity
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.authentication.ProxyChecker
import com.pelranix.esaypayall.authentication.RootDetector
import com.pelranix.esaypayall.authentication.UsbDebuggingChecker

import java.net.URLEncoder

class PancardWebviewActivity : AppCompatActivity() {
    /**
     * Set only when the launching intent carries extras, but both are read unconditionally when
     * the query string is built below.
     */
    lateinit var url: String
    lateinit var encdate: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pancard_webview)

        // These three checks run before any view is set up, and onResume repeats them so they also
        // cover returns to this screen.
        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        val rootDetector = RootDetector(packageManager)
        rootDetector.showMessageIsRootApp(this)
        ProxyChecker(this).startChecking()

        val ivBackBtn = findViewById<Toolbar>(R.id.custToolbar).findViewById<ImageView>(R.id.ivBackBtn)
        ivBackBtn.setOnClickListener {
            onBackPressed()
        }
        val extras = intent.extras
        if (extras != null) {
            // getString returns null for a missing key, and toString turns that into the
            // four-character text "null", which is then sent as is.
            url = extras.getString("url").toString()
            encdate = extras.getString("encdate").toString()
        }

        val webView = findViewById<WebView>(R.id.webView)
        webView.settings.javaScriptEnabled = true
        webView.setWebViewClient(WebViewClient())
        // Both values are form-encoded so separators inside them cannot break the query; for
        // example, encdate "a b&c" becomes "encdata=a+b%26c".
        val dataEncode = "encdata=" + URLEncoder.encode(encdate, "UTF-8") + "&url=" + URLEncoder.encode(
            url,
            "UTF-8"
        )

        webView.loadUrl("https://portal.example/api_callback/proceedToPanApplicationApp?$dataEncode")
        webView.settings.setAllowFileAccess(true)


        webView.settings.javaScriptCanOpenWindowsAutomatically = true

        // Replaces the plain client set above, so the progress bar and certificate handling
        // defined here apply to the loads that follow.
        webView.webViewClient = object : WebViewClient() {

            override
            fun onReceivedSslError(view: WebView?, handler: SslErrorHandler, error: SslError?) {
                // Refuse pages whose certificate fails validation
                handler.cancel()
            }

            override
            fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Shows the bar at every page start this client sees, and onPageFinished hides it
                // again.
                val progressBar = findViewById<ProgressBar>(R.id.pb_panNsdl)
                progressBar.visibility = View.VISIBLE
                Log.d("PAN_WEB_URL1", url.toString())
            }

            override
            fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                val progressBar = findViewById<ProgressBar>(R.id.pb_panNsdl)
                progressBar.visibility = View.GONE
                Log.d("PAN_WEB_URL2", url.toString())
            }

            override
            // On the first navigation the second client is swapped in and handles this URL too.
            fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {

                // From the first navigation on, UPI links and the result pages are handled here
                val next = object : WebViewClient() {
                    override
                    fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                        super.onPageStarted(view, url, favicon);
                        Log.e("url", url.toString())
                    }
                    override
                    fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {

                        // WebView cannot open the upi: scheme, so it goes to whatever app handles
                        // ACTION_VIEW. If no app does, the link is ignored and the page stays
                        // as it is.
                        if(url.startsWith("upi:")) {

                            val i = Intent(Intent.ACTION_VIEW)

                            i.data = Uri.parse(url)

                            try { startActivity(i) } catch (e: ActivityNotFoundException) { Log.e("url", e.toString()) }

                            return true
                        }
                       else if(url.startsWith("https://portal.example/nsdlRequestSuccess")){
                            Log.e("url", url);

                           // The URL is matched by prefix, so ".../nsdlRequestSuccess?id=5" also
                           // counts as success. The dashboard receives status "success", and
                           // finishAffinity closes this screen and the activities below it in the
                           // task that share its affinity, so back does not lead into the payment
                           // pages.
                           val intent = Intent(this@PancardWebviewActivity, DashboardActivity::class.java)
                           intent.putExtra("status", "success")
                           startActivity(intent)
                           finishAffinity()

                              return true
                      }
                                  else if(url.startsWith("https://portal.example/nsdlRequestFailed")){
                            Log.e("url", url);

                           // Same path as the success branch, but with status "fail".
                           val intent = Intent(this@PancardWebviewActivity, DashboardActivity::class.java)
                           intent.putExtra("status", "fail")
                           startActivity(intent)
                           finishAffinity()

                             return true
                      }

                        // Any other link is loaded in this same WebView rather than handed to a
                        // browser. Returning true stops the WebView's own navigation, so the page
                        // is not loaded twice.
                        view?.loadUrl(url)
                        return true
                    }
                }
                // The swap is one-way: after it, the progress bar and certificate overrides above
                // no longer run, because the new client overrides only onPageStarted and
                // shouldOverrideUrlLoading.
                findViewById<WebView>(R.id.webView).setWebViewClient(next)
                // Hands the triggering URL to the new client, so the first link gets the same upi,
                // success, failure or in-view handling as later ones.
                return next.shouldOverrideUrlLoading(view, url)
            }
        }

    }



    private fun gotoChrome(url: String) {
        try {
            val i = Intent(Intent.ACTION_MAIN)
            i.component = ComponentName.unflattenFromString("com.android.chrome/com.android.chrome.Main")
            i.addCategory(Intent.CATEGORY_LAUNCHER)
            i.data = Uri.parse(url)
            startActivity(i)
        } catch (e: ActivityNotFoundException) {
            val i = Intent(
                Intent.ACTION_VIEW,
                Uri.parse(url)
            )
            startActivity(i)
        }
    }
    /**
     * Only request code 123 re-runs a check here; every other result goes only to the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 123) {
            UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        }
    }

    override fun onResume() {
        super.onResume()
        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        val rootDetector = RootDetector(packageManager)
        rootDetector.showMessageIsRootApp(this)
        ProxyChecker(this).startChecking()
    }


}
