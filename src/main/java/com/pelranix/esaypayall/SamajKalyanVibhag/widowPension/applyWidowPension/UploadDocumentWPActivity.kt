/*
 * Collects three images for a widow pension application (an applicant photo, a birth certificate
 * and a death certificate), then fetches the fee breakdown and, once the user confirms it, submits
 * the whole application. Form details arrive as intent extras in onCreate and sit in fields until
 * the final call. Each upload button stores which image slot it targets in fromImageView and opens
 * a camera-or-gallery chooser; onActivityResult then fills that slot's preview and string.
 * Submitting runs a fixed chain: validation, the GET_WIDOW_PENSION request, a charges dialog, the
 * APPLY_WIDOW_PENSION request, then the history screen. Both network replies come back through
 * onAPICallCompleteListner and are told apart by their flag.
 */
package com.pelranix.esaypayall.SamajKalyanVibhag.widowPension.applyWidowPension

import android.Manifest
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
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.SamajKalyanVibhag.widowPension.widowPensionHistory.WidowHistoryActivity
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.ImageUtil
import com.pelranix.esaypayall.utils.toast

import java.io.IOException

import org.json.JSONObject

/**
 * Implements the AppApiCalls listener so that both network requests report their replies back to
 * this activity.
 */
class UploadDocumentWPActivity : AppCompatActivity(),
    AppApiCalls.OnAPICallCompleteListener {
    /**
     * Hold the strings that ImageUtil.convert returns; each stays "" until an image is chosen for
     * it, which is what the submit checks test.
     */
    var imgPhoto = ""
    var imgDobCert = ""
    var imgDeathCert = ""

    /**
     * Names the slot ("photo", "dob" or "deathCert") that the next picker result belongs to. It is
     * set just before the chooser opens and read only in onActivityResult, so a result with any
     * other value changes nothing.
     */
    var fromImageView = ""
    /**
     * onActivityResult matches requestCode against GALLERY and CAMERA to tell the two pickers
     * apart.
     */
    private val PERMISSION_REQUEST_CODE = 200
    private val GALLERY = 1
    private var CAMERA = 2
    /**
     * Application details copied from the launching intent; they are passed unchanged into
     * applyWidowPensionApi.
     */
    var bankId: String = ""
    var branchId: String = ""
    var accountNumber: String = ""
    var ifsc: String = ""
    var incomeApplicationNo: String = ""
    var incomeCertificateNo: String = ""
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
        setContentView(R.layout.activity_upload_document_wpactivity)
        val intent = intent
        val bundle = intent.extras
        // Calling toString on a null result turns a missing extra into the text "null", so none of
        // these fields is ever null; for example, with no "ward" extra, ward becomes "null".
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
        // The key is read as "gurdian", so the sender must use that exact spelling.
        guardian = bundle?.getString("gurdian").toString()
        category = bundle?.getString("category").toString()
        mobileNo = bundle?.getString("mobile_no").toString()
        whatsappNumber = bundle?.getString("whatsapp_number").toString()
        address = bundle?.getString("address").toString()


        findViewById<ImageView>(R.id.ivBackBtnApplyWP).setOnClickListener {
            onBackPressed()
        }


        // All three upload buttons follow one pattern. With camera permission they set
        // fromImageView and open the chooser; without it they only ask for permissions, so the
        // user has to tap again after granting.
        findViewById<ImageView>(R.id.ivUploadPhotoWP).setOnClickListener {
            if (checkPermission()) {
                fromImageView = "photo"
                showPictureDialog()
            } else {
                requestPermission()
            }
        }
        findViewById<ImageView>(R.id.ivUploadDobWP).setOnClickListener {
            if (checkPermission()) {
                fromImageView = "dob"

                showPictureDialog()
            } else {
                requestPermission()
            }
        }


        findViewById<ImageView>(R.id.ivUploadDeathCertWP).setOnClickListener {
            if (checkPermission()) {
                fromImageView = "deathCert"
                showPictureDialog()
            } else {
                requestPermission()
            }
        }
        // The checks run in order and stop at the first failure, so only one toast shows. With a
        // photo but no birth certificate, the user sees the birth certificate message even if the
        // death certificate is also missing.
        findViewById<Button>(R.id.btnSubmitWP).setOnClickListener {

            if (imgPhoto.isEmpty()) {
                toast("Please upload photograph")
            } else if (imgDobCert.isEmpty()) {
                toast("Please upload birth certificate")
            } else if (imgDeathCert.isEmpty()) {
                toast("Please upload death certificate")
            } else if (!findViewById<CheckBox>(R.id.cb_termsConditionsWP).isChecked) {
                toast("Please check terms and conditions")
            } else {
                getWidowPensionFees()
            }
        }

    }

    /**
     * Returns true only when CAMERA is granted; the storage permissions asked for in
     * requestPermission are not checked here.
     */
    private fun checkPermission(): Boolean {
        return if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            false
        } else {
            true
        }
    }

    /**
     * The chosen image's URI comes back in data.data under request code GALLERY.
     */
    fun choosePhotoFromGallary() {
        val galleryIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(galleryIntent, GALLERY)
    }

    /**
     * Without EXTRA_OUTPUT, the camera app returns only a small thumbnail bitmap in the "data"
     * extra, which is what onActivityResult reads.
     */
    private fun takePhotoFromCamera() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        startActivityForResult(intent, CAMERA)
    }

    private fun showPictureDialog() {
        val pictureDialog = AlertDialog.Builder(this)
        pictureDialog.setTitle("Select Action")
        val pictureDialogItems = arrayOf(
            "Capture photo from Camera",
            "Upload from Gallery"
        )
        // which is the index into pictureDialogItems, so 0 maps to the camera and 1 to the
        // gallery; reordering the array means changing these cases too.
        pictureDialog.setItems(pictureDialogItems) { dialog, which ->
            when (which) {
                0 -> takePhotoFromCamera()
                1 -> choosePhotoFromGallary()
            }
        }
        pictureDialog.show()
    }

    /**
     * The result of the request arrives asynchronously, and this method does not itself open any
     * picker.
     */
    private fun requestPermission() {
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

    /**
     * First network step of submission; the reply carrying the fees arrives in
     * onAPICallCompleteListner under the "GET_WIDOW_PENSION" flag.
     */
    private fun getWidowPensionFees() {

        // The progress bar is shown before the network check and hidden again on the offline
        // branch or when the reply arrives.
        findViewById<ProgressBar>(R.id.pbApplyWP).visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            // This flag string must match the one tested in onAPICallCompleteListner, or the reply
            // is ignored.
            val mAPIcall = AppApiCalls(this, "GET_WIDOW_PENSION", this)
            mAPIcall.getWidowPensionFees()
        } else {
            findViewById<ProgressBar>(R.id.pbApplyWP).visibility = View.GONE
            toast(getString(R.string.error_internet))
        }
    }

    /**
     * Takes every value as a parameter, although the activity fields hold the same data; the sole
     * caller passes those fields plus the total from the fee reply. All arguments are Strings, so
     * a swapped order against AppApiCalls.applyWidowPensionApi would still compile and would send
     * values under the wrong names.
     */
    private fun applyWidowPensionApi(
        cusId: String, district: String, residentType: String, town: String,
        ward: String, village: String, gramPanchayat: String, block: String, tehsil: String,
        applicantName: String, gender: String, dateOfBirth: String, guardian: String,
        category: String, mobileNo: String, whatsappNumber: String, address: String,
        bankId: String, branchId: String, accountNumber: String, ifsc: String,
        incomeApplicationNo: String, incomeCertificateNo: String, total : String, imgPhoto: String,
        imgDobCert: String, imgDeathCert: String
    ) {

        findViewById<ProgressBar>(R.id.pbApplyWP).visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, "APPLY_WIDOW_PENSION", this)
            mAPIcall.applyWidowPensionApi(
                cusId, district, residentType, town, ward, village, gramPanchayat,
                block, tehsil, applicantName, gender, dateOfBirth,
                guardian, category, mobileNo, whatsappNumber, address,
                bankId, branchId, accountNumber, ifsc, incomeApplicationNo,
                incomeCertificateNo, total,imgPhoto, imgDobCert, imgDeathCert
            )
        } else {
            findViewById<ProgressBar>(R.id.pbApplyWP).visibility = View.GONE
            toast(getString(R.string.error_internet))
        }

    }

    /**
     * Fills whichever slot fromImageView names with both a preview and a converted string.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker returns early, leaving any earlier image for that slot in place.
        if (resultCode == AppCompatActivity.RESULT_CANCELED) {
            return
        }
        if (requestCode == GALLERY) {
            if (data != null) {
                var bitmap: Bitmap
                val contentURI = data!!.data
                try {
                    // Loads the full-size image the gallery pointed at. An IOException is only
                    // printed, so the slot stays as it was, and submit still complains if it was
                    // empty.
                    bitmap = MediaStore.Images.Media.getBitmap(this.contentResolver, contentURI)
                    if (fromImageView == "photo") {
                        findViewById<ImageView>(R.id.ivUploadPhotoWP).setImageBitmap(bitmap)
                        imgPhoto = ImageUtil.convert(bitmap)
                    } else if (fromImageView == "dob") {
                        findViewById<ImageView>(R.id.ivUploadDobWP).setImageBitmap(bitmap)
                        imgDobCert = ImageUtil.convert(bitmap)
                    } else if (fromImageView == "deathCert") {
                        findViewById<ImageView>(R.id.ivUploadDeathCertWP).setImageBitmap(bitmap)
                        imgDeathCert = ImageUtil.convert(bitmap)
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }

        } else if (requestCode == CAMERA) {
            // The camera result is the thumbnail bitmap from the "data" extra, so camera images
            // end up smaller than gallery ones.
            val thumbnail = data!!.extras!!.get("data") as Bitmap
            if (fromImageView == "photo") {
                findViewById<ImageView>(R.id.ivUploadPhotoWP).setImageBitmap(thumbnail)
                imgPhoto = ImageUtil.convert(thumbnail)
            } else if (fromImageView == "dob") {
                findViewById<ImageView>(R.id.ivUploadDobWP).setImageBitmap(thumbnail)
                imgDobCert = ImageUtil.convert(thumbnail)
            } else if (fromImageView == "deathCert") {
                findViewById<ImageView>(R.id.ivUploadDeathCertWP).setImageBitmap(thumbnail)
                imgDeathCert = ImageUtil.convert(thumbnail)
            }

        }
    }


    /**
     * Both requests end here. The flag decides which branch runs, and each branch hides the
     * progress bar first.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {

        if (flag == "GET_WIDOW_PENSION") {
            findViewById<ProgressBar>(R.id.pbApplyWP).visibility = View.GONE
            Log.e("GET_WIDOW_PENSION", result)
            // JSONObject.getString throws when a key is absent, so a reply without "status" or
            // "message" ends this call with an exception.
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)

            // Success means any status text containing "true": "true" passes, while "false" goes
            // to the message toast.
            if(status.contains("true")) {
                val resultObject = jsonObject.getJSONObject("result")
                val fee = resultObject.getString("widow_pension_charge")
                val consultancyFees = resultObject.getString("widow_pension_consultancy_fees")
                val total = resultObject.getString("total_amount")

                // The total is forwarded through the dialog into the application request, so the
                // amount shown is the amount submitted.
                showChargeDialog(fee, consultancyFees, total)

            }else{
                toast(jsonObject.getString("message"))
            }
        }

        if (flag == "APPLY_WIDOW_PENSION") {
            findViewById<ProgressBar>(R.id.pbApplyWP).visibility = View.GONE
            Log.e("APPLY_WIDOW_PENSION", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)

            // On success, the history screen opens and this activity finishes, so Back does not
            // return to the upload form.
            if(status.contains("true")) {
                toast(jsonObject.getString("message"))
                startActivity(Intent(this, WidowHistoryActivity::class.java))
                finish()
            }else{
                toast(jsonObject.getString("message"))
            }
        }


    }

    /**
     * Builds the confirmation dialog from the three fee strings. Only OK continues the flow;
     * Cancel and the close icon just dismiss it and leave the form filled.
     */
    private fun showChargeDialog(fee: String, consultancyFees: String, total: String) {

        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The dialog is not cancelable, so Back or an outside tap cannot dismiss it; the user must
        // use one of its three controls.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_dp_charges)
        val window: Window? = dialog.window
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        val titleCharge = dialog.findViewById<TextView>(R.id.tvTitleChargesPP)
        val ivCancelDialog = dialog.findViewById<ImageView>(R.id.ivCancelDialog)
        val categoryName = dialog.findViewById<TextView>(R.id.tvCategoryNamePP)
        val tvCategoryFees = dialog.findViewById<TextView>(R.id.tvCategoryFees)
        val consultancy = dialog.findViewById<TextView>(R.id.tvConsultancyFeesPP)
        val totalFees = dialog.findViewById<TextView>(R.id.tvTotalFeesPP)
        val btnCancel = dialog.findViewById<Button>(R.id.btnCancel)
        val btnOK = dialog.findViewById<Button>(R.id.btnOk)

        // For example, a total of "250" gives "₹250 Amount will be deducted"; all strings are
        // shown as received, without formatting.
        titleCharge.text = "₹$total Amount will be deducted"
        tvCategoryFees.text = fee
        totalFees.text = total
        consultancy.text = consultancyFees

        btnCancel.setOnClickListener {
            dialog.dismiss()
        }
        ivCancelDialog.setOnClickListener {
            dialog.dismiss()
        }

        btnOK.setOnClickListener {
        // Sends the application with the fee total from the reply. The dialog closes once the
        // request starts, while the progress bar stays visible until the reply arrives.
        applyWidowPensionApi(
            cusId, district, residentType, town, ward, village, gramPanchayat,
            block, tehsil, applicantName, gender, dateOfBirth,
            guardian, category, mobileNo, whatsappNumber, address,
            bankId, branchId, accountNumber, ifsc, incomeApplicationNo,
            incomeCertificateNo, total,imgPhoto, imgDobCert, imgDeathCert
        )

            dialog.dismiss()
        }

        dialog.show()
    }
}
