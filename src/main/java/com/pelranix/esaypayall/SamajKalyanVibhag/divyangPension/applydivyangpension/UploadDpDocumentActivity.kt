/*
 * Collects three images for a divyang pension application (a photo, a birth certificate and a
 * disability certificate) and submits them with the applicant, bank and disability details that
 * arrive as intent extras. Tapping an image slot records which slot is targeted in fromImageView,
 * then opens a camera-or-gallery chooser. onActivityResult reads fromImageView to decide which
 * preview and image string to fill. Submitting first fetches charges, shows them in a confirmation
 * dialog, and only on OK sends the full application. Both network calls report back through
 * onAPICallCompleteListner, which tells them apart by the flag string given to AppApiCalls.
 */
package com.pelranix.esaypayall.SamajKalyanVibhag.divyangPension.applydivyangpension

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.SamajKalyanVibhag.divyangPension.divyangRegHistory.DivyangRegHistoryActivity
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.ImageUtil
import com.pelranix.esaypayall.utils.toast

import java.io.IOException

import org.json.JSONObject

class UploadDpDocumentActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {

    /**
     * Image strings come from ImageUtil.convert. Each stays empty until a picture is chosen for
     * its slot, and the submit button checks each for emptiness.
     */
    var imgPhoto = ""
    var imgDisabilityCert = ""
    var imgDobCert = ""
    /**
     * Holds "photo", "dob" or "cert". It is set just before the chooser opens and read when the
     * image comes back. Any other value, including the initial empty string, means the returned
     * image is dropped.
     */
    var fromImageView = ""

    /**
     * Passed to requestPermissions. Nothing here reacts to the grant, so the chooser opens only
     * when the user taps an image slot again.
     */
    private val PERMISSION_REQUEST_CODE = 200
    //image Gallary
    private val GALLERY = 1
    //image Camera
    private var CAMERA = 2
    /**
     * Application details copied from the launching intent and forwarded unchanged to the apply
     * call.
     */
    var bankId: String = ""
    var branchId: String = ""
    var accountNumber: String = ""
    var ifsc: String = ""
    var incomeApplicationNo: String = ""
    var incomeCertificateNo: String = ""
    var disabilityType: String = ""
    var disabilityPercentage: String = ""
    var disabilityCertificateNo: String = ""
    var disabilityCertDate: String = ""
    var udidNo: String = ""
    var cusId: String = ""
    var district: String = ""
    var residentType: String = ""
    var town: String = ""
    var ward: String = ""
    var village: String = ""
    var gramPanchayat: String = ""
    var block: String = ""
    var tehsil: String = ""
    var applicantName: String = ""
    var gender: String = ""
    var dateOfBirth: String = ""
    var guardian: String = ""
    var category: String = ""
    var mobileNo: String = ""
    var whatsappNumber: String = ""
    var address: String = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upload_dp_document)

        //Get Intent Data
        val receivedIntent = intent
        val bundle = receivedIntent.extras
        // If the extras bundle or a key is missing, null.toString() yields the four-letter text
        // "null", not an empty string. For example, with no "ifsc" extra, ifsc becomes "null" and
        // is sent as that text.
        bankId = bundle?.getString("bank_id").toString()
        branchId = bundle?.getString("branch_id").toString()
        accountNumber = bundle?.getString("account_number").toString()
        ifsc = bundle?.getString("ifsc").toString()
        incomeApplicationNo = bundle?.getString("income_application_no").toString()
        incomeCertificateNo = bundle?.getString("income_certificate_no").toString()
        disabilityType = bundle?.getString("disability_type").toString()
        disabilityPercentage = bundle?.getString("disability_percentage").toString()
        disabilityCertificateNo = bundle?.getString("disability_certificate_no").toString()
        disabilityCertDate = bundle?.getString("disability_cert_date").toString()
        udidNo = bundle?.getString("udid_no").toString()
        cusId = bundle?.getString("cus_id").toString()
        district = bundle?.getString("district").toString()
        residentType = bundle?.getString("resident_type").toString()
        town = bundle?.getString("town").toString()
        ward = bundle?.getString("ward").toString()
        village = bundle?.getString("village").toString()
        gramPanchayat = bundle?.getString("gram_panchayat").toString()
        block = bundle?.getString("block").toString()
        tehsil = bundle?.getString("tehsil").toString()
        applicantName = bundle?.getString("applicant_name").toString()
        gender = bundle?.getString("gender").toString()
        dateOfBirth = bundle?.getString("date_of_birth").toString()
        // Read under the key "gurdian", which must match the key the launching screen writes.
        guardian = bundle?.getString("gurdian").toString()
        category = bundle?.getString("category").toString()
        mobileNo = bundle?.getString("mobile_no").toString()
        whatsappNumber = bundle?.getString("whatsapp_number").toString()
        address = bundle?.getString("address").toString()
        findViewById<ImageView>(R.id.ivBackBtnApplywp).setOnClickListener {
            onBackPressed()
        }
        // The target slot is recorded only when camera permission is already held. Otherwise
        // permissions are requested and fromImageView keeps its previous value.
        findViewById<ImageView>(R.id.ivUploadPhotoDP).setOnClickListener {


            if (checkPermission()) {
                fromImageView = "photo"
                showPictureDialog()
            } else {
                requestPermission()
            }
        }

        findViewById<ImageView>(R.id.ivUploadDobDP).setOnClickListener {
            if (checkPermission()) {
                fromImageView = "dob"
                showPictureDialog()
            } else {
                requestPermission()
            }
        }

        findViewById<ImageView>(R.id.ivDisabityCertDP).setOnClickListener {
            if (checkPermission()) {
                fromImageView = "cert"
                showPictureDialog()
            } else {
                requestPermission()
            }
        }

        // Checks run in a fixed order: photo, birth certificate, disability certificate, then
        // terms. Only the first missing item is reported. Charges are fetched only when all four
        // pass, and the application itself is sent later from the charge dialog.
        findViewById<Button>(R.id.btnSubmitDP).setOnClickListener {
            if (imgPhoto.isEmpty()) {
                toast(this,"Please upload photograph")
            } else if (imgDobCert.isEmpty()) {
                toast(this,"Please upload birth certificate")
            } else if (imgDisabilityCert.isEmpty()) {
                toast(this,"Please upload disability certificate")
            } else if (!findViewById<CheckBox>(R.id.cb_termsConditionsDP).isChecked){
                toast(this,"Please check terms and conditions")
            }
            else {
                getDivyantFees()
            }
        }
    }

    /**
     * Shows the progress bar and starts the charges request tagged
     * "GET_DIVYANT_PENSION_CHARGES_DP". The bar is hidden here when offline, or in the callback
     * once the response arrives.
     */
    private fun getDivyantFees() {
        findViewById<ProgressBar>(R.id.pbApplyDp).visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this@UploadDpDocumentActivity, "GET_DIVYANT_PENSION_CHARGES_DP", this)
            mAPIcall.getDivyantFees()
        } else {
            findViewById<ProgressBar>(R.id.pbApplyDp).visibility = View.GONE
            toast(this,getString(R.string.error_internet))
        }
    }

    /**
     * Takes every field as a parameter, even though the caller passes the matching properties.
     * Values are forwarded in the same order to AppApiCalls, so that order must match its
     * signature. total is the amount from the charges response.
     */
    private fun applyDivyangPensionApi(
        cusId: String,
        district: String,
        residentType: String,
        town: String,
        ward: String,
        village: String,
        gramPanchayat: String,
        block: String,
        tehsil: String,
        applicantName: String,
        gender: String,
        dateOfBirth: String,
        guardian: String,
        category: String,
        mobileNo: String,
        whatsappNumber: String,
        address: String,
        bankId: String,
        branchId: String,
        accountNumber: String,
        ifsc: String,
        incomeApplicationNo: String,
        incomeCertificateNo: String,
        disabilityType: String,
        disabilityPercentage: String,
        disabilityCertificateNo: String,
        disabilityCertDate: String,
        udidNo: String,
        total: String,
        imgPhoto: String,
        imgDobCert: String,
        imgDisabilityCert: String
    ) {
        findViewById<ProgressBar>(R.id.pbApplyDp).visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this@UploadDpDocumentActivity, "APPLY_DIVYANG_PENSION", this)
            mAPIcall.applyDivyangPensionApi(
                cusId,
                district,
                residentType,
                town,
                ward,
                village,
                gramPanchayat,
                block,
                tehsil,
                applicantName,
                gender,
                dateOfBirth,
                guardian,
                category,
                mobileNo,
                whatsappNumber,
                address,
                bankId,
                branchId,
                accountNumber,
                ifsc,
                incomeApplicationNo,
                incomeCertificateNo,
                disabilityType,
                disabilityPercentage,
                disabilityCertificateNo,
                disabilityCertDate,
                udidNo,
                total,
                imgPhoto,
                imgDobCert,
                imgDisabilityCert
            )
        } else {
            findViewById<ProgressBar>(R.id.pbApplyDp).visibility = View.GONE
            toast(this,getString(R.string.error_internet))
        }
    }

    /**
     * Only the camera permission is tested, though requestPermission asks for storage too. The
     * gallery option is therefore also gated by the camera permission.
     */
    private fun checkPermission(): Boolean {

        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.CAMERA ) != PackageManager.PERMISSION_GRANTED) {
            return false
        }

        return true
    }

    //Gallary
    fun choosePhotoFromGallary() {
        // Picks an image from external media. The chosen content URI comes back in
        // onActivityResult under the GALLERY code.
        val galleryIntent = Intent(Intent.ACTION_PICK,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(galleryIntent, GALLERY)
    }

    //Camera
    private fun takePhotoFromCamera() {
        // No output URI is supplied, so the camera app returns only a small thumbnail bitmap under
        // the "data" extra, which onActivityResult reads.
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        startActivityForResult(intent, CAMERA)
    }

    //Dialog
    private fun showPictureDialog() {
        val pictureDialog = AlertDialog.Builder(this)
        pictureDialog.setTitle("Select Action")
        // Item index 0 maps to the camera and index 1 to the gallery in the listener below, so
        // this order and the when branches must change together.
        val pictureDialogItems = arrayOf("Capture photo from Camera", "Upload from Gallery")
        pictureDialog.setItems(pictureDialogItems,
            DialogInterface.OnClickListener { dialog, which ->
                when (which) {
                    0 -> takePhotoFromCamera()
                    1 -> choosePhotoFromGallary()
                }
            })
        pictureDialog.show()

    }

    //Permission
    private fun requestPermission() {
        ActivityCompat.requestPermissions(
            this, arrayOf(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE),

            PERMISSION_REQUEST_CODE
        )
    }

    /**
     * Handles results from both pickers and fills the slot named by fromImageView.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick returns early, so any image already chosen for that slot is kept. Other
        // result codes fall through to processing.
        if (resultCode == Activity.RESULT_CANCELED) {
            return
        }

        if (requestCode == GALLERY) {
            if (data != null) {
                val contentURI = data.data
                // Decodes the full image from the content URI. An IOException is only logged,
                // leaving the slot's previous preview and string untouched.
                try {
                    val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, contentURI)
                    if (fromImageView == "photo") {
                        findViewById<ImageView>(R.id.ivUploadPhotoDP).setImageBitmap(bitmap)
                        imgPhoto = ImageUtil.convert(bitmap)!!
                    } else if (fromImageView == "dob") {
                        findViewById<ImageView>(R.id.ivUploadDobDP).setImageBitmap(bitmap)
                        imgDobCert = ImageUtil.convert(bitmap)!!
                    } else if (fromImageView == "cert") {
                        findViewById<ImageView>(R.id.ivDisabityCertDP).setImageBitmap(bitmap)
                        imgDisabilityCert = ImageUtil.convert(bitmap)!!
                    }

                } catch (e: IOException) {
                    e.printStackTrace()

                }
            }

        } else if (requestCode == CAMERA) {


            // Both data and its extras are forced non-null, so a camera result without them throws
            // here. The thumbnail is then shown and converted for the current slot.
            val thumbnail = data!!.extras!!.get("data") as Bitmap?
            if (fromImageView == "photo") {
                findViewById<ImageView>(R.id.ivUploadPhotoDP).setImageBitmap(thumbnail)
                imgPhoto = ImageUtil.convert(thumbnail!!)!!
            } else if (fromImageView == "dob") {
                findViewById<ImageView>(R.id.ivUploadDobDP).setImageBitmap(thumbnail)
                imgDobCert = ImageUtil.convert(thumbnail!!)!!
            } else if (fromImageView == "cert") {
                findViewById<ImageView>(R.id.ivDisabityCertDP).setImageBitmap(thumbnail)
                imgDisabilityCert = ImageUtil.convert(thumbnail!!)!!
            }

        }
    }

    /**
     * Routes each response by the flag given when the call was created. Both branches hide the
     * progress bar, parse the result as JSON and read "status". A status is treated as success
     * when it contains the text "true", so "true" passes and "false" does not.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag == "GET_DIVYANT_PENSION_CHARGES_DP") {
            findViewById<ProgressBar>(R.id.pbApplyDp).visibility = View.GONE
            Log.e("PENSION_CHARGES_DP", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                // All three amounts are read as strings and shown unchanged. Total is later sent
                // as the application's total.
                val resultObj = jsonObject.getJSONObject("result")
                val Fee = resultObj.getString("divyang_pension_charge")
                val Consultancy_fees = resultObj.getString("divyang_consultancy_fees")
                val Total = resultObj.getString("total_amount")
                showChargeDialog(Fee,Consultancy_fees,Total)
            } else {
                // On failure, the server's "message" is shown and the user stays on this screen
                // with the images intact.
                val msg = jsonObject.getString("message")
                toast(this,msg)
            }
        }

        if (flag == "APPLY_DIVYANG_PENSION") {
            findViewById<ProgressBar>(R.id.pbApplyDp).visibility = View.GONE
            Log.e("APPLY_DIVYANG_PENSION", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                val msg = jsonObject.getString("message")
                toast(this,msg)
                // On success, the history screen opens and this activity finishes, so back
                // navigation does not return to the filled form.
                startActivity(Intent(this,DivyangRegHistoryActivity::class.java))
                finish()
            } else {
                val msg = jsonObject.getString("message")
                toast(this,msg)
            }
        }
    }

    /**
     * Shows the pension charge, consultancy fee and total for confirmation before anything is
     * submitted.
     */
    @SuppressLint("SetTextI18n")
    private fun showChargeDialog(Fee: String, Consultancy_fees: String, Total: String) {
        //Charges confirmation dialog
        val dialog =  Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The dialog cannot be cancelled by back or an outside tap. It closes only through Cancel,
        // the close icon, or OK.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_dp_charges)

        // Applied after setContentView so the dialog fills the screen width while its height wraps
        // its content.
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)

        val titleCharge = dialog.findViewById<TextView>(R.id.tvTitleChargesPP)
        val ivCancelDialog = dialog.findViewById<ImageView>(R.id.ivCancelDialog)
        val view = dialog.findViewById<TextView>(R.id.tvCategoryNamePP)
        val tvCategoryFeesPP = dialog.findViewById<TextView>(R.id.tvCategoryFees)
        val counsultancy = dialog.findViewById<TextView>(R.id.tvConsultancyFeesPP)
        val totalFees = dialog.findViewById<TextView>(R.id.tvTotalFeesPP)
        val btnCancel = dialog.findViewById<Button>(R.id.btnCancel)
        val btnOk = dialog.findViewById<Button>(R.id.btnOk)

        // For example, a Total of "150" gives the title "₹150 Amount will be deducted".
        titleCharge.text = "₹$Total Amount will be deducted"
        tvCategoryFeesPP.text = Fee
        totalFees.text = Total
        counsultancy.text = Consultancy_fees

        btnCancel.setOnClickListener {
            dialog.dismiss()
        }

        ivCancelDialog.setOnClickListener {
            dialog.dismiss()
        }
        btnOk.setOnClickListener {
            // Sends the current field values and the three image strings, with Total as the
            // amount. The dialog closes right after the request starts, and the outcome arrives
            // under the "APPLY_DIVYANG_PENSION" flag.
            applyDivyangPensionApi(cusId,district,residentType,town,ward,village,gramPanchayat,block,tehsil,applicantName,gender,dateOfBirth,guardian,category,mobileNo,whatsappNumber,address,bankId,branchId,accountNumber,ifsc,incomeApplicationNo,incomeCertificateNo,disabilityType,disabilityPercentage,disabilityCertificateNo,disabilityCertDate,udidNo,Total,imgPhoto,imgDobCert,imgDisabilityCert)
            dialog.dismiss()
        }

        dialog.show()
    }

}
