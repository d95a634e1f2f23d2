/*
 * Collects the identity-proof part of a driving licence application and passes it on to the next
 * step. It reads a DrivingLicenseModel from the "personal_date" extra and starts two network
 * requests for proof names, whose replies come back through onAPICallCompleteListner and are told
 * apart by their flag string. Tapping the upload view checks camera permission and then opens a
 * camera or gallery picker. The chosen image is stored as a string in imgIdProof. Next copies the
 * incoming model with the Aadhaar number and that image added, sends it to
 * SubmitDrivingLicenseActivity under "data", and closes this screen.
 */
package com.pelranix.esaypayall.drivinglicense

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.model.DrivingLicenseModel
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.ImageUtil
import com.pelranix.esaypayall.utils.toast
import java.io.IOException
import java.util.ArrayList
import kotlinx.android.synthetic.main.activity_driving_license_upload_document.*
import org.json.JSONObject

class DrivingLicenseUploadDocument : AppCompatActivity(),
    AppApiCalls.OnAPICallCompleteListener {
    /**
     * Each list is filled from an API reply: a placeholder entry comes first, then the names in
     * the order the server returned them.
     */
    private val personalProofDocumentList: MutableList<String> = ArrayList()
    private val addressProofDocumentList: MutableList<String> = ArrayList()
    var selectedPersonalProofDocument = ""
    var selectedAddressProofDocument = ""
    /**
     * Set to "id_proof" just before the picker dialog opens; onActivityResult only applies an
     * image when this value matches.
     */
    var fromImageView = ""
    /**
     * Stays empty until an image has been converted, which is what btnNext checks before moving
     * on.
     */
    var imgIdProof = ""
    var imgAddressProof = ""
    /**
     * Request codes; GALLERY and CAMERA are compared against requestCode in onActivityResult to
     * tell the two picker results apart.
     */
    private val PERMISSION_REQUEST_CODE = 200
    private val GALLERY = 1
    private var CAMERA = 2
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_driving_license_upload_document)
        // Both requests share one progress bar, and each reply hides it, so it disappears when the
        // first of the two replies arrives.
        getIdProofNames()
        getAddressProofNames()
        var drivingLicenseModel: DrivingLicenseModel? = null


        // Only the CAMERA permission is checked here; if it is missing, the permissions are
        // requested and the user has to tap again to see the picker.
        ivUploadIdProof.setOnClickListener {
            if (checkPermission()) {
                fromImageView = "id_proof"
                showPictureDialog()
            } else {
                requestPermission()
            }
        }

        // The model stays null if the "personal_date" extra is absent.
        val intent1 = intent
        if (intent1 != null) {
            drivingLicenseModel =
                intent1.getSerializableExtra("personal_date") as DrivingLicenseModel?
        }


        btnNext.setOnClickListener {
            // Checks run in order: an empty Aadhaar field is reported first, and the image check
            // is reached only once the field has text.
            when {
                etAadhaarNo.text.toString().isEmpty() -> {
                    etAadhaarNo.requestFocus()
                    etAadhaarNo.error = "Please Enter Aadhaar Number"

                }

                imgIdProof == "" -> {
                    toast(this, "Please Upload Id Proof")
                }

                else -> {
                    val intent = Intent(this, SubmitDrivingLicenseActivity::class.java)
                    // Rebuilds the model field by field, keeping every incoming value and filling
                    // the Aadhaar and ID-proof positions; it requires a non-null incoming model,
                    // otherwise the !! throws a NullPointerException.
                    drivingLicenseModel = DrivingLicenseModel(
                        drivingLicenseModel!!.near_rto_name,
                        drivingLicenseModel!!.tahsil_name,
                        drivingLicenseModel!!.applied_name,
                        drivingLicenseModel!!.applied_father_name,
                        drivingLicenseModel!!.birth_date,
                        drivingLicenseModel!!.state,
                        drivingLicenseModel!!.city,
                        drivingLicenseModel!!.pincode,
                        drivingLicenseModel!!.street_address,
                        etAadhaarNo.text.toString(),
                        imgIdProof,
                        drivingLicenseModel!!.district
                    )


                    intent.putExtra("data", drivingLicenseModel)
                    startActivity(intent)
                    // Finishing removes this screen from the back stack, so going back from the
                    // submit screen skips it.
                    finish()
                }
            }

        }



        ivBackBtn.setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Shows the progress bar before the check; when offline it hides the bar again and shows the
     * no-internet message instead of calling the API.
     */
    private fun getAddressProofNames() {
        pb_drivingLicenseDocument.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall =
                AppApiCalls(this, "GET_ADDRESS_PROOF", this)
            mAPIcall.getAddressProofNames()
        } else {
            pb_drivingLicenseDocument.visibility = View.GONE
            toast(this, getString(R.string.error_internet))

        }
    }

    private fun getIdProofNames() {
        pb_drivingLicenseDocument.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall =
                AppApiCalls(this, "GET_ID_PROOF", this)
            mAPIcall.getIdProofNames()
        } else {
            pb_drivingLicenseDocument.visibility = View.GONE
            toast(this, getString(R.string.error_internet))

        }
    }

    /**
     * Both branches parse result as a JSON object and treat any "status" string containing "true"
     * as success; "message" is read as an array of objects on success but as a plain string on
     * failure.
     */
    override fun onAPICallCompleteListner(`object`: Any?, flag: String?, result: String) {
        if (flag == "GET_ID_PROOF") {
            pb_drivingLicenseDocument.visibility = View.GONE
            Log.e("GET_ID_PROOF", result)
            val entirejsonobject = JSONObject(result)
            val status = entirejsonobject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                // Clearing first keeps a repeated reply from adding the names twice; for example,
                // a reply with two proofs gives a three-entry list with the placeholder at index
                // 0.
                personalProofDocumentList.clear()
                personalProofDocumentList.add("-----Select Identity Proof----")
                val messageCode = entirejsonobject.getJSONArray("message")
                for (i in 0 until messageCode.length()) {
                    val notifyObjJson = messageCode.getJSONObject(i)
                    val proof_name = notifyObjJson.getString("proof_name")
                    personalProofDocumentList.add(proof_name)
                }
                val simpleArrayAdapterLoanAmount: ArrayAdapter<*> = ArrayAdapter<Any?>(
                    this,
                    R.layout.spinner_document,
                    personalProofDocumentList as List<Any?>
                )
            } else {
                val responseMessage = entirejsonobject.getString("message")

                toast(this,responseMessage)
            }
        }
        if (flag == "GET_ADDRESS_PROOF") {
            pb_drivingLicenseDocument.visibility = View.GONE
            Log.e("GET_ADDRESS_PROOF", result)
            val entirejsonobject = JSONObject(result)
            val status = entirejsonobject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                addressProofDocumentList.clear()
                addressProofDocumentList.add("-----Select Identity Proof----")
                val messageCode = entirejsonobject.getJSONArray("message")
                for (i in 0 until messageCode.length()) {
                    val notifyObjJson = messageCode.getJSONObject(i)
                    // Address-proof objects use the "add_proof_name" key, not "proof_name".
                    val proof_name = notifyObjJson.getString("add_proof_name")
                    addressProofDocumentList.add(proof_name)
                }
                val simpleArrayAdapterLoanAmount: ArrayAdapter<*> = ArrayAdapter<Any?>(
                    this,
                    R.layout.spinner_document,
                    addressProofDocumentList as List<Any?>
                )
            } else {
                val responseMessage = entirejsonobject.getString("message")

                toast(this,responseMessage)
            }
        }
    }

    /**
     * Checks only CAMERA, although requestPermission asks for the two storage permissions as well.
     */
    private fun checkPermission(): Boolean {
        val result = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
        if (result != PackageManager.PERMISSION_GRANTED) {
            return false
        }
        return true
    }


    fun choosePhotoFromGallary() {
        val galleryIntent = Intent(
            Intent.ACTION_PICK,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        )
        startActivityForResult(galleryIntent, GALLERY)
    }

    private fun takePhotoFromCamera() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        startActivityForResult(intent, CAMERA)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)


        // A cancelled camera or gallery result is ignored, so any earlier image and imgIdProof are
        // kept.
        if (resultCode == RESULT_CANCELED) {
            return
        }
        if (requestCode == GALLERY) {
            if (data != null) {
                val contentURI = data.data
                try {
                    // Loads the full image behind the returned content URI; a read failure is
                    // caught and reported with a toast rather than ending the activity.
                    val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, contentURI)
                    if (fromImageView == "id_proof") {
                        ivUploadIdProof!!.setImageBitmap(bitmap)
                        // The converted value is stored through toString, and this string is what
                        // goes into the model.
                        imgIdProof = ImageUtil.convert(bitmap).toString()
                    }

                } catch (e: IOException) {
                    e.printStackTrace()
                    toast(this, "Unable to read the selected image")
                }
            }
        } else if (requestCode == CAMERA) {
            // Without an output URI, ACTION_IMAGE_CAPTURE returns only a small thumbnail bitmap in
            // the "data" extra, so the camera path stores a lower-resolution image than the
            // gallery path.
            val thumbnail: Bitmap? = data!!.extras!!["data"] as Bitmap?
            if (fromImageView == "id_proof") {
                ivUploadIdProof!!.setImageBitmap(thumbnail)
                imgIdProof = ImageUtil.convert(thumbnail!!).toString()
            }
        }
    }

    private fun showPictureDialog() {
        val pictureDialog = AlertDialog.Builder(this)
        pictureDialog.setTitle("Select Action")
        val pictureDialogItems = arrayOf(
            "Capture photo from Camera",
            "Upload from Gallery"
        )
        pictureDialog.setItems(pictureDialogItems
        ) { dialog, which ->
            when (which) {
                0 -> takePhotoFromCamera()
                1 -> choosePhotoFromGallary()
            }
        }
        pictureDialog.show()
    }

    private fun requestPermission() {
        // Asks for all three permissions under PERMISSION_REQUEST_CODE; the ID-proof click handler
        // checks again on the next tap.
        ActivityCompat.requestPermissions(
            this,
            arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ),
            PERMISSION_REQUEST_CODE
        )
    }
}
