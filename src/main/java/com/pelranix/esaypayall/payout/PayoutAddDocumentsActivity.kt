/*
 * Lets the user pick two gallery images. Each one is shown in its ImageView and kept, as the
 * string that ImageUtil.convert makes, in passbook and panimage. The upload button sends both
 * strings with cus_id and bene_id through AppApiCalls. The reply comes back to
 * onAPICallCompleteListner under the UPLOAD_PAYOUT_BANK_DOCS flag, and the screen closes only when
 * that reply's status contains "true". The USB debugging, root and proxy checks run in onCreate
 * and again in every onResume.
 */
package com.pelranix.esaypayall.payout

import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.google.gson.Gson
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.authentication.ProxyChecker
import com.pelranix.esaypayall.authentication.RootDetector
import com.pelranix.esaypayall.authentication.UsbDebuggingChecker
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs
import com.pelranix.esaypayall.utils.ImageUtil
import com.pelranix.esaypayall.utils.toast

import org.json.JSONObject

import java.io.IOException

/**
 * Uploads the supporting documents (passbook or cancelled cheque, and PAN card) of an unverified
 * payout account, given by the "bene_id" extra.
 */
class PayoutAddDocumentsActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {
    /**
     * Read from the "userModel" preference JSON in onCreate; its cus_id is sent with the upload.
     */
    lateinit var userModel: UserModel
    private val UPLOAD_PAYOUT_BANK_DOCS = "UPLOAD_PAYOUT_BANK_DOCS"
    /**
     * These are the request codes for the gallery pick. onActivityResult matches them to decide
     * which slot the image fills, so they must differ from each other and from 123.
     */
    private val PASSBOOK = 1
    private val PAN_CARD = 2
    var bene_id = ""
    /**
     * Stays empty until an image is picked for that slot; the upload button tests for emptiness to
     * require both images.
     */
    var passbook = ""
    var panimage = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payout_add_documents)

        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        RootDetector(packageManager).showMessageIsRootApp(this)
        ProxyChecker(this).startChecking()

        findViewById<Toolbar>(R.id.custToolbar).findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener {
            onBackPressed()
        }

        userModel = Gson().fromJson(AppPrefs.getStringPref("userModel", this), UserModel::class.java)
        // A missing extra leaves bene_id empty, and it is sent that way.
        bene_id = intent.extras?.getString("bene_id") ?: ""

        findViewById<ImageView>(R.id.ivPassbook).setOnClickListener { choosePhotoFromGallery(PASSBOOK) }
        findViewById<ImageView>(R.id.ivPanCard).setOnClickListener { choosePhotoFromGallery(PAN_CARD) }

        findViewById<Button>(R.id.btnUploadDocs).setOnClickListener {
            // The checks run in order, so with both images missing only the passbook message
            // shows.
            if (passbook.isEmpty()) {
                toast("Please Upload Passbook / Cancelled Cheque")
            } else if (panimage.isEmpty()) {
                toast("Please Upload PAN Card")
            } else {
                uploadDocs()
            }
        }
    }

    private fun choosePhotoFromGallery(requestCode: Int) {
        val galleryIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(galleryIntent, requestCode)
    }

    private fun uploadDocs() {
        // The progress bar is shown before the network test; the else branch hides it, and
        // otherwise the reply callback does.
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, UPLOAD_PAYOUT_BANK_DOCS, this)
            mAPIcall.uploadPayoutBankDocs(userModel.cus_id, bene_id, passbook, panimage)
        } else {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            toast(getString(R.string.error_internet))
        }
    }

    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag == UPLOAD_PAYOUT_BANK_DOCS) {
            Log.e(UPLOAD_PAYOUT_BANK_DOCS, result)
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            // A reply that is not JSON, or that lacks "status" or "message", makes JSONObject
            // throw JSONException here.
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            val message = jsonObject.getString("message")
            toast(message)
            // On failure the screen stays open with both images kept, so the user can upload
            // again; the message is shown either way.
            if (status.contains("true")) {
                finish()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 123 only reruns the USB debugging check, and returns before the picker
        // handling.
        if (requestCode == 123) {
            UsbDebuggingChecker().checkUsbDebuggingStatus(this)
            return
        }
        val contentURI = data?.data
        // A cancelled pick, or a result with no URI, leaves the earlier image and string
        // unchanged.
        if (resultCode != RESULT_OK || contentURI == null) {
            return
        }
        try {
            // If loading fails with IOException, the trace is printed and neither slot changes;
            // picking again for a slot replaces its earlier value.
            val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, contentURI)
            if (requestCode == PASSBOOK) {
                findViewById<ImageView>(R.id.ivPassbook).setImageBitmap(bitmap)
                passbook = ImageUtil.convert(bitmap)
            } else if (requestCode == PAN_CARD) {
                findViewById<ImageView>(R.id.ivPanCard).setImageBitmap(bitmap)
                panimage = ImageUtil.convert(bitmap)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        RootDetector(packageManager).showMessageIsRootApp(this)
        ProxyChecker(this).startChecking()
    }
}
