/*
 * Shows the page named by the "url" extra in a WebView with JavaScript and DOM storage enabled. A
 * custom client hands upi: links to another app through ACTION_VIEW and loads every other link
 * inside the same WebView.
 */
package com.pelranix.esaypayall.birth_certificate

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import com.pelranix.esaypayall.R

import java.io.Serializable

import kotlinx.android.synthetic.main.activity_birt_cert_webview.*

open class BirtCertWebview : AppCompatActivity() {
    lateinit var url: String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_birt_cert_webview)

    // This local shadows the url property; a missing extra is null and toString then loads the
    // text "null".
    val url: Serializable? = intent.getSerializableExtra("url")
        val webSettings: WebSettings = webView.getSettings()
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true

        // Set a WebViewClient to handle UPI links
        val webViewClient: WebViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // url!! throws if the WebView reports a null URL.
                if (url!!.startsWith("upi:")) {
                    val upiIntent = Intent(Intent.ACTION_VIEW)
                    upiIntent.data = Uri.parse(url)
                    try {
                        // If no installed app handles the upi: link, the exception is swallowed
                        // and the page stays as it is.
                        startActivity(upiIntent)
                    } catch (e: android.content.ActivityNotFoundException) {
                    }
                    return true
                } else {
                    // Loading it here and returning true keeps navigation inside this WebView
                    // instead of an external browser.
                    view?.loadUrl(url)
                    return true
                }
            }
        }
        webView.setWebViewClient(webViewClient)
        webView.loadUrl(url.toString())

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

    }

    override fun onResume() {
        super.onResume()


    }
}
