/*
 * Collects an applicant's photograph and birth certificate image, then submits an old-age pension
 * application built from details passed in through the launching Intent. onCreate copies every
 * extra into fields. Each upload view records in fromImageView which slot is being filled before a
 * camera or gallery pick, and onActivityResult reads that mark to store the image as a string.
 * Submit checks both images and the terms box, fetches the charges, and shows them in a dialog
 * whose OK button sends the application. Both network replies arrive through
 * onAPICallCompleteListner, told apart by the flag string given to AppApiCalls.
 */
package com.pelranix.esaypayall.SamajKalyanVibhag.OldAgePension.applyOldPension

import android.Manifest
import android.app.Activity
import android.app.Dialog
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
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.SamajKalyanVibhag.OldAgePension.historyOldAge.OldAgePensionHistoryActivity
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.ImageUtil
import com.pelranix.esaypayall.utils.toast

import java.io.IOException

import kotlinx.android.synthetic.main.activity_upload_document_old_pension.*

import org.json.JSONObject

/**
 * Implements the API callback listener and passes itself both as context and as listener to each
 * AppApiCalls it creates.
 */
class UploadDocumentOldPensionActivity : AppCompatActivity(),
    AppApiCalls.OnAPICallCompleteListener {

    /**
     * Hold the converted image strings. An empty value means that image has not been chosen yet,
     * which the submit checks rely on.
     */
    var imgPhoto = ""
    var imgDobCert = ""
    /**
     * Set to "photo" or "dob" just before the picker opens. onActivityResult uses it to decide
     * which view and string receive the image, and any other value makes the result ignored.
     */
    var fromImageView = ""
    private val PERMISSION_REQUEST_CODE = 200
    /**
     * Request codes that tell onActivityResult which branch parses the returned Intent, so GALLERY
     * and CAMERA must differ.
     */
    private val GALLERY = 1
    private var CAMERA = 2

    /**
     * Application details copied from the launching Intent's extras in onCreate and passed
     * unchanged to the submit call.
     */
    var bankId = ""
    var branchId = ""
    var accountNumber = ""
    var ifsc = ""
    var incomeApplicationNo = ""
    var incomeCertificateNo = ""
    var cusId = ""
    var district = ""
    var residentType = ""
    var town = ""
    var ward = ""
    var village = ""
    var gramPanchayat = ""
    var block = ""
    var tehsil = ""
    var applicantName = ""
    var gender = ""
    var dateOfBirth = ""
    var guardian = ""
    var category = ""
    var mobileNo = ""
    var whatsappNumber = ""
    var address = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upload_document_old_pension)
        val bundle: Bundle? = intent.extras
        // Each getString result goes through toString on a nullable value, so a missing key or a
        // missing extras bundle yields the text "null" rather than an empty string.
        bankId = bundle?.getString("bank_id").toString()
        branchId = bundle?.getString("branch_id").toString()
        accountNumber = bundle?.getString("account_number").toString()
        ifsc = bundle?.getString("ifsc").toString()
        incomeApplicationNo = bundle?.getString("income_application_no").toString()
        incomeCertificateNo = bundle?.getString("income_cert_no").toString()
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
        // Reads the key spelled "gurdian", so the sender must use that exact key.
        guardian = bundle?.getString("gurdian").toString()
        category = bundle?.getString("category").toString()
        mobileNo = bundle?.getString("mobile_no").toString()
        whatsappNumber = bundle?.getString("whatsapp_number").toString()
        address = bundle?.getString("address").toString()

        ivBackBtnApplyOP.setOnClickListener {
            onBackPressed()
        }

        // Without camera permission, the tap only requests permissions and does not open the
        // picker. The mark in fromImageView is set only on the granted path.
        ivUploadPhotoOP.setOnClickListener {
            if (checkPermission()) {
                fromImageView = "photo";
                showPictureDialog()
            } else
                requestPermission()
        }

        ivUploadDobOP.setOnClickListener {
            if (checkPermission()) {
                fromImageView = "dob";
                showPictureDialog()
            } else
                requestPermission()
        }

        // Checks run in order, so with both images missing only the photograph message shows. The
        // charge lookup starts only when all three checks pass.
        btnSubmitOP.setOnClickListener {
            if (imgPhoto.isEmpty())
                toast(this, "Please upload photograph")
            else if (imgDobCert.isEmpty())
                toast(this, "Please upload birth certificate")
            else if (!cb_termsConditionsOP.isChecked)
                toast(this, "Please check terms and conditions")
            else
                getOldPensionFees()
        }
    }

    /**
     * Gates the picker on the camera permission alone. The storage permissions requested alongside
     * it are not checked here.
     */
    private fun checkPermission(): Boolean {
        return if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            false
        } else {
            true
        }
    }

    /**
     * Opens the system picker over external image content. The chosen item's URI comes back as
     * data.data under request code GALLERY.
     */
    fun choosePhotoFromGallary() {
        val galleryIntent = Intent(
            Intent.ACTION_PICK,

            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        )

        startActivityForResult(galleryIntent, GALLERY)
    }

    /**
     * Launches a capture app without an output URI, so the result carries only a small bitmap
     * under the "data" extra, which onActivityResult reads.
     */
    private fun takePhotoFromCamera() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        startActivityForResult(intent, CAMERA)
    }

    private fun showPictureDialog() {
        val pictureDialog = AlertDialog.Builder(this)
        pictureDialog.setTitle("Select Action")
        val pictureDialogItems =
            arrayOf("Capture photo from Camera", "Upload from Gallery")
        // Item index 0 is the camera and 1 is the gallery, matching the array order above.
        pictureDialog.setItems(pictureDialogItems) { dialog, which ->
            if (which == 0)
                takePhotoFromCamera()
            else if (which == 1)
                choosePhotoFromGallary()
        }
        pictureDialog.show()
    }

    /**
     * Asks for camera and both storage permissions at once under code 200.
     */
    private fun requestPermission() {
        ActivityCompat.requestPermissions(
            this, arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ),
            PERMISSION_REQUEST_CODE
        )
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled pick or capture leaves both image strings and both views as they were.
        if (resultCode == Activity.RESULT_CANCELED) {
            return
        }
        if (requestCode == GALLERY) {
            if (data != null) {

                val contentURI = data.data
                try {
                    // Decodes the full image at the chosen URI. A read failure is only logged,
                    // leaving the slot empty or holding its previous image.
                    val bitmap = MediaStore.Images.Media.getBitmap(this.contentResolver, contentURI)
                    if (fromImageView == "photo") {
                        ivUploadPhotoOP.setImageBitmap(bitmap)
                        imgPhoto = ImageUtil.convert(bitmap)
                    } else if (fromImageView == "dob") {
                        ivUploadDobOP.setImageBitmap(bitmap)
                        imgDobCert = ImageUtil.convert(bitmap)
                    }

                } catch (e: IOException) {
                    e.printStackTrace()

                }
            }


        } else if (requestCode == CAMERA) {
            // The camera result is read from the "data" extra as a bitmap, and the same slot logic
            // as the gallery branch applies.
            val thumbnail = data!!.extras!!.get("data") as Bitmap?
            if (fromImageView == "photo") {
                ivUploadPhotoOP.setImageBitmap(thumbnail)
                imgPhoto = ImageUtil.convert(thumbnail!!)
            } else if (fromImageView == "dob") {
                ivUploadDobOP.setImageBitmap(thumbnail)
                imgDobCert = ImageUtil.convert(thumbnail!!)
            }
        }
    }

    /**
     * Shows the progress bar before the request, and the callback with flag
     * GET_OLD_PENSION_CHARGES_DP hides it. With no network, the bar is hidden at once and an error
     * toast is shown.
     */
    private fun getOldPensionFees() {
        pbApplyOp.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, "GET_OLD_PENSION_CHARGES_DP", this)
            mAPIcall.getOldPensionFees()
        } else {
            pbApplyOp.visibility = View.GONE
            val msg: String = getString(R.string.error_internet)
            toast(this, msg)
        }
    }

    /**
     * Forwards all fields plus the charged Total and both image strings, in this exact order, to
     * AppApiCalls. The result returns under flag APPLY_OLD_PENSION.
     */
    private fun applyOldPensionApi(
        cusId: String, district: String, residentType: String, town: String, ward: String, village: String,
        gramPanchayat: String, block: String, tehsil: String, applicantName: String, gender: String, dateOfBirth: String, guardian: String,
        category: String, mobileNo: String, whatsappNumber: String, address: String, bankId: String, branchId: String,
        accountNumber: String, ifsc: String, incomeApplicationNo: String, incomeCertificateNo: String, Total: String,
        imgPhoto: String, imgDobCert: String,
    ) {
        pbApplyOp.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, "APPLY_OLD_PENSION", this)
            mAPIcall.applyOldPensionApi(
                cusId, district, residentType, town, ward, village, gramPanchayat, block, tehsil,
                applicantName, gender, dateOfBirth, guardian, category, mobileNo, whatsappNumber, address, bankId, branchId,
                accountNumber, ifsc, incomeApplicationNo, incomeCertificateNo, Total, imgPhoto, imgDobCert
            )
        } else {
            pbApplyOp.visibility = View.GONE
            val msg: String = getString(R.string.error_internet)
            toast(this, msg)
        }
    }


    /**
     * Dispatches on the flag given when the call was made. Both branches hide the progress bar and
     * parse the reply as JSON, so a reply that is not JSON throws here.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag == "GET_OLD_PENSION_CHARGES_DP") {
            pbApplyOp.visibility = View.GONE
            Log.e("OLD_PENSION_CHARGES_OP", result)
            val jsonObj = JSONObject(result)
            val status = jsonObj.getString("status")
            Log.e("status", status)
            // Success is any status text containing "true", such as "true" itself. Anything else
            // shows the server's message.
            if (status.contains("true")) {
                // Reads the three amounts from the result object and passes them, still as
                // strings, to the charge dialog.
                val jsonRESArray = jsonObj!!.getJSONObject("result")
                val Fee = jsonRESArray.getString("oldage_pension_charge")
                val Consultancy_fees = jsonRESArray.getString("oldage_pension_consultancy_fees")
                val Total = jsonRESArray.getString("total_amount")
                showChargeDialog(Fee, Consultancy_fees, Total)
            } else {
                val message = jsonObj.getString("message")
                toast(this, message)
            }
        }
        if (flag == "APPLY_OLD_PENSION") {
            pbApplyOp.visibility = View.GONE
            Log.e("APPLY_OLD_PENSION", result)
            val jsonObj = JSONObject(result)
            val status = jsonObj.getString("status")
            Log.e("status", status)
            // On success the result text is shown as a toast, the history screen opens, and this
            // screen finishes, so going back does not return to the upload form.
            if (status.contains("true")) {
                val result = jsonObj.getString("result")
                toast(this, result)
                startActivity(
                    Intent(
                        this,
                        OldAgePensionHistoryActivity::class.java
                    )
                )
                finish()
            } else {
                val message = jsonObj.getString("message")
                toast(this, message)
            }
        }

    }

    /**
     * Shows the charges in a dialog that cannot be cancelled by back or an outside tap, so it
     * closes only through its own controls. For a Total of "150" the title reads "₹150 Amount will
     * be deducted".
     */
    private fun showChargeDialog(Fee: String, Consultancy_fees: String, Total: String) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_dp_charges)
        val window = dialog.window
        // Stretches the dialog to the full screen width, while its height follows the content.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        val titleCharge = dialog.findViewById<TextView>(R.id.tvTitleChargesPP)
        val ivCancelDialog = dialog.findViewById<ImageView>(R.id.ivCancel)
        val categoryName = dialog.findViewById<TextView>(R.id.tvCategoryNamePP)
        val categoryFees = dialog.findViewById<TextView>(R.id.tvCategoryFees)
        val consultancyFees = dialog.findViewById<TextView>(R.id.tvConsultancyFeesPP)
        val totalFees = dialog.findViewById<TextView>(R.id.tvTotalFeesPP)
        val btnCancel = dialog.findViewById<Button>(R.id.btnCancel)
        val btnOk = dialog.findViewById<Button>(R.id.btnOk)

        titleCharge.text = "₹" + Total + " Amount will be deducted"
        categoryFees.text = Fee
        totalFees.text = Total
        consultancyFees.text = Consultancy_fees

        btnCancel.setOnClickListener {
            dialog.dismiss()
        }

        ivCancelDialog.setOnClickListener {
            dialog.dismiss()
        }

        // OK submits using the current fields and the Total shown here, then dismisses the dialog.
        // Cancel and the close icon dismiss it without submitting.
        btnOk.setOnClickListener {
            applyOldPensionApi(
                cusId, district, residentType, town, ward, village, gramPanchayat, block, tehsil,
                applicantName, gender, dateOfBirth, guardian, category, mobileNo, whatsappNumber, address, bankId, branchId,
                accountNumber, ifsc, incomeApplicationNo, incomeCertificateNo, Total, imgPhoto, imgDobCert
            )
            dialog.dismiss()
        }
        dialog.show()

    }

}
