/*
 * Lets the signed-in user fill in a visit form, optionally attach a photo from the camera or
 * gallery, and send it to the server. onCreate rebuilds the UserModel from JSON saved in AppPrefs.
 * Tapping the image checks permissions and then opens a picker dialog; if permission is missing,
 * it asks first, and a grant reopens the dialog. onActivityResult shows the chosen bitmap and
 * stores its ImageUtil.convert output in encoded_img1, which the submit button sends with the text
 * fields and cus_id. AppApiCalls reports back through onAPICallCompleteListner with the
 * "ADD_VISIT" flag, and a successful reply opens VisitHistory.
 */
package com.pelranix.esaypayall.activity_visits

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs
import com.pelranix.esaypayall.utils.ImageUtil
import com.pelranix.esaypayall.utils.toast

import java.io.IOException

/**
 * Implementing OnAPICallCompleteListener lets the activity pass itself to AppApiCalls, which
 * delivers the server reply to onAPICallCompleteListner.
 */
class AddVisit : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {

    lateinit var userModel: UserModel
    /**
     * Set to "visitImage" by the image click handler before any picker starts; onActivityResult
     * reads it to decide which ImageView and encoded field receive the picture.
     */
    lateinit var fromImageView: String
    lateinit var bytes: ByteArray
    /**
     * GALLERY (1) and CAMERA (2) are the request codes passed to startActivityForResult, and
     * onActivityResult uses them to tell the two results apart.
     */
    private val GALLERY: Int = 1
    private var CAMERA: Int = 2
    private val PDF_FILE: Int = 3
    var file_type = ""
    var uriString = ""
    var extension: String = ""
    var ansValue: String = ""
    /**
     * Must equal the code checked in onRequestPermissionsResult, or a grant would not reopen the
     * picker dialog.
     */
    private val PERMISSION_REQUEST_CODE = 200
    /**
     * Starts as an empty string and is replaced only when a gallery or camera image is decoded, so
     * a visit submitted without a photo sends "".
     */
    var encoded_img1: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_visit)

        val gson = Gson()
        val json = AppPrefs.getStringPref("userModel", this)
        // The stored user JSON supplies cus_id, which the submit button sends with every visit.
        userModel = gson.fromJson(json, UserModel::class.java)

        findViewById<ImageView>(R.id.visitImage).setOnClickListener {
            fromImageView = "visitImage"
            // checkPermission is true only when camera, read-storage and write-storage are all
            // granted; a single missing permission triggers the request instead.
            if (checkPermission()) {
                showPictureDialog()
            } else {
                requestPermission()
            }
        }

        findViewById<MaterialButton>(R.id.addVisitButton).setOnClickListener {
            val cus_id: String = userModel.cus_id
            val title: String = findViewById<TextInputEditText>(R.id.etTitle).text.toString()
            val description: String = findViewById<TextInputEditText>(R.id.etDiscription).text.toString()
            val contact: String = findViewById<TextInputEditText>(R.id.etContact).text.toString()
            val address: String = findViewById<TextInputEditText>(R.id.etAddress).text.toString()
            val remark: String = findViewById<TextInputEditText>(R.id.etRemark).text.toString()

            // The fields are read at tap time, so the text currently on screen is what gets sent,
            // together with the latest encoded image.
            addVisit(cus_id, title, description, contact, address, remark, encoded_img1!!)
        }

        findViewById<android.widget.ImageView>(R.id.ivCloseButton).setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
    }

    private fun addVisit(
        cus_id: String, title: String,
        description: String, contact: String, address: String, remark: String, visit_image: String
    ) {
        // The progress bar is hidden again in onAPICallCompleteListner when the "ADD_VISIT" reply
        // arrives, or in the no-network branch below.
        findViewById<android.widget.ProgressBar>(R.id.av_dlConfirm).visibility = android.view.View.VISIBLE

        // With no network, no request object is created and the spinner is hidden at once, so the
        // callback never runs for this attempt.
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, "ADD_VISIT", this)
            mAPIcall.addVisit(cus_id, title, description, contact, address, remark, visit_image)
        } else {
            findViewById<android.widget.ProgressBar>(R.id.av_dlConfirm).visibility = android.view.View.GONE
            toast(this, getString(R.string.error_internet))
        }
    }

    /**
     * The listener can receive any flag, and only "ADD_VISIT" is handled here; other flags are
     * ignored.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag == "ADD_VISIT") {
            findViewById<android.widget.ProgressBar>(R.id.av_dlConfirm).visibility = android.view.View.GONE
            Log.e("ADD_VISIT", result)

            // The reply is expected to be a JSON object with string fields "status" and "message".
            val jsonObject = org.json.JSONObject(result)
            val status = jsonObject.getString("status")
            val message = jsonObject.getString("message")
            Log.e("status", status)

            // This is a substring test: a status of "true" counts as success, while "false" shows
            // the server message and the user stays on the form.
            if (status.contains("true")) {
                toast(this, message)
                startActivity(Intent(this, VisitHistory::class.java))
            } else {
                toast(this, jsonObject.getString("message"))
            }
        }
    }

    private fun checkPermission(): Boolean {
        val cameraPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
        val readStoragePermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
        val writeStoragePermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)

        return (cameraPermission == PackageManager.PERMISSION_GRANTED &&
                readStoragePermission == PackageManager.PERMISSION_GRANTED &&
                writeStoragePermission == PackageManager.PERMISSION_GRANTED)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Only the first result is checked; it matches the first permission in
            // requestPermission's array, which is CAMERA.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showPictureDialog()
            } else {
                Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun showPictureDialog() {
        val pictureDialog = AlertDialog.Builder(this)
        pictureDialog.setTitle("Select Action")
        val pictureDialogItems = arrayOf("Capture photo from Camera", "Select photo from Gallery")
        // The index of the tapped item follows the array order, so 0 starts the camera and 1 opens
        // the gallery.
        pictureDialog.setItems(pictureDialogItems) { _, which ->
            when (which) {
                0 -> takePhotoFromCamera()
                1 -> choosePhotoFromGallary()
            }
        }
        pictureDialog.show()
    }

    fun choosePhotoFromGallary() {
        file_type = "image"
        val galleryIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(galleryIntent, GALLERY)
    }

    private fun takePhotoFromCamera() {
        file_type = "image"
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        startActivityForResult(intent, CAMERA)
    }

    private fun requestPermission() {
        ActivityCompat.requestPermissions(
            this,
            arrayOf(
                android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE
            ),
            PERMISSION_REQUEST_CODE
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled picker returns early, so the previous image and encoded_img1 stay unchanged.
        if (resultCode == RESULT_CANCELED) {
            return
        }

        if (requestCode == GALLERY) {
            if (data != null) {
                val contentURI = data.getData()
                if (contentURI != null) {
                    try {
                        // The full-size image is read from the picked content URI; an IOException
                        // is only logged, which leaves encoded_img1 as it was.
                        val bitmap = MediaStore.Images.Media.getBitmap(this.contentResolver, contentURI)
                        // Only "visitImage" is handled; any other value of fromImageView drops the
                        // picked bitmap.
                        when (fromImageView) {
                            "visitImage" -> {
                                findViewById<ImageView>(R.id.visitImage).setImageBitmap(bitmap)
                                encoded_img1 = ImageUtil.convert(bitmap)
                            }
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }
        } else if (requestCode == CAMERA) {
            // The camera returns a small thumbnail bitmap in the "data" extra
            val thumbnail = data?.extras?.get("data") as? Bitmap
            // If the camera returns no bitmap in the extras, nothing changes.
            if (thumbnail != null) {
                when (fromImageView) {
                    "visitImage" -> {
                        findViewById<ImageView>(R.id.visitImage).setImageBitmap(thumbnail)
                        encoded_img1 = ImageUtil.convert(thumbnail)
                    }
                }
            }
        }
    }
}
