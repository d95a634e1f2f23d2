/*
 * Collects a licence number, a mobile number, an RTO choice and two PDF documents, then requests
 * the fee for a permanent driving licence and submits the application. Every server call goes
 * through AppApiCalls with a string flag, and every reply comes back to onAPICallCompleteListner,
 * which branches on that flag. fromImageView is set by whichever preview the user tapped. It
 * decides whether a picked PDF fills encoded_img1 and the certificate preview, or encoded_img2 and
 * the license preview. The fee reply opens a dialog whose OK button sends the user id, both typed
 * numbers, the total and the two stored Base64 strings.
 */
package com.pelranix.esaypayall.drivinglicense

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.gson.Gson
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.model.DrivingLicenseModel
import com.pelranix.esaypayall.model.RtoNameModel
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs
import com.pelranix.esaypayall.utils.ImageUtil
import com.pelranix.esaypayall.utils.toast

import kotlinx.android.synthetic.main.activity_confirm_dl.*

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream

import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as its own API listener, so the fee, RTO and submit replies all arrive in
 * onAPICallCompleteListner on this instance.
 */
class ConfirmDlActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {

    /**
     * Filled in onCreate from the JSON stored under the "userModel" preference; its cus_id is the
     * customer id sent on submit.
     */
    lateinit var userModel: UserModel

    var two_wheeler = ""
    var four_wheeler = ""
    /**
     * Emptied and refilled on each GET_RTO_NAME reply; it backs the etRTO2 dropdown adapter.
     */
    private val rtoNameList: MutableList<RtoNameModel> = ArrayList()
    lateinit var rtoListModel: RtoNameModel
    /**
     * Stays empty until an item is picked in etRTO2; the fee request sends whatever it holds as
     * rto_id.
     */
    var rtoNameId= ""
    var totalFees= ""

    /**
     * Set to "certificate" or "license" when a preview is tapped. Every result handler reads it,
     * so it must be set before any picker result arrives, since reading an uninitialised lateinit
     * throws.
     */
    lateinit var fromImageView: String

    /**
     * Request codes that onActivityResult matches against to choose a branch.
     */
    private val GALLERY = 1
    private var CAMERA = 2

    private val PDF_FILE = 3

    var file_type = ""
    var uriString: String = ""
    var extension: String = ""
    var ansValue: String  = ""
    /**
     * Raw content of the last file read by ConvertToString.
     */
    lateinit var bytes: kotlin.ByteArray
    private val PERMISSION_REQUEST_CODE = 200
    /**
     * Base64 text of the certificate (img1) and license (img2) documents. Each starts empty, is
     * reset to empty when a read fails, and is sent as-is when OK is pressed in the fee dialog.
     */
    var encoded_img1: String? = ""
    var encoded_img2: String? = ""

    var drivingLicenseModel: DrivingLicenseModel ?= null
    /**
     * Wires the screen: loads the user, starts the RTO request, and attaches the validation,
     * checkbox and document-picking handlers.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_confirm_dl)

        val gson = Gson()
        val json = AppPrefs.getStringPref("userModel", this)
        // The preference holds a Gson-serialised UserModel, so it is deserialised here before any
        // handler uses cus_id.
        userModel = gson.fromJson(json, UserModel::class.java)

        ivBackBtn.setOnClickListener{
            onBackPressed()
        }
        // Fetched up front so the dropdown is filled before the user confirms; the reply is
        // handled under GET_RTO_NAME.
        getRtoNameDl()

        // The listener ignores isChecked, so checking or unchecking Yes both hide the next button
        // and show the learner licence section.
        cb_Yes_dl.setOnCheckedChangeListener { buttonView, isChecked ->
            btn_dl_next.visibility = View.GONE
            ll_learner_license.visibility = View.VISIBLE
        }
        btn_dl_confirm.setOnClickListener{
            // Checks run in order and stop at the first failure. A mobile number shorter than 10
            // characters, e.g. "98765", is rejected; anything 10 or longer passes this check.
            if (etlicenseNo.text.toString().isEmpty()) {
                etlicenseNo.requestFocus()
                etlicenseNo.error = "Please enter license number"
            }else
            if (etMobileNumber.text.toString().isEmpty() || etMobileNumber.text.toString().length < 10) {
                etMobileNumber.requestFocus()
                etMobileNumber.error = "Please enter valid mobile number"
            }
            else{
                // Both vehicle arguments are sent empty with the chosen RTO id; a successful reply
                // opens showChargeDialog.
                getFeesDl("", "", rtoNameId)

            }

        }

        // Each click on No reassigns the next button's listener, replacing the earlier one rather
        // than adding another.
        cb_No_dl.setOnClickListener{
                    btn_dl_next.visibility = View.VISIBLE
                    ll_learner_license.visibility = View.GONE

            btn_dl_next.setOnClickListener{

                // This screen is not finished, so back from PersonalInfoDlActivity returns here.
                startActivity(Intent(this, PersonalInfoDlActivity::class.java))
            }
        }
        ivSelfCertifiedAadhar.setOnClickListener{

            // The tag must be set before the picker opens, because the result handlers route the
            // document by it.
            fromImageView = "certificate"
            // Without permission the dialog is not shown now; onRequestPermissionsResult opens it
            // once the request is granted.
            if (checkPermission()) {
                showPictureDialog()

            } else {
                requestPermission()
            }

        }
        ivLearningLicense.setOnClickListener{

            fromImageView = "license"
            if (checkPermission()) {
                showPictureDialog()
            } else {
                requestPermission()
            }

        }
    }
    /**
     * After the default back handling, SelectDrivingLicenseActivity is started and this screen is
     * finished.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        val intent = Intent(this, SelectDrivingLicenseActivity::class.java)
        startActivity(intent)
        finish()
    }

    /**
     * Returns true only when camera, read storage and write storage are all granted.
     */
    private fun checkPermission(): Boolean {
        val cameraAccessPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)

        val externalReadStoragePermission =
            ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
        val externalWriteStoragePermission =
            ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)

        return cameraAccessPermission == PackageManager.PERMISSION_GRANTED &&
                externalReadStoragePermission == PackageManager.PERMISSION_GRANTED &&
                externalWriteStoragePermission == PackageManager.PERMISSION_GRANTED
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Only the first result decides, which is CAMERA in the order requestPermission asks
            // for.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showPictureDialog()
            } else {
                Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * The list has a single entry, so index 0 always leads to the PDF picker.
     */
    private fun showPictureDialog() {
        val pictureDialog = AlertDialog.Builder(this)
        pictureDialog.setTitle("Select Action")
        val pictureDialogItems = arrayOf("Select PDF file")
        pictureDialog.setItems(pictureDialogItems) { _, which ->
            when (which) {
                0 -> selectPdfFile()
            }
        }
        pictureDialog.show()
    }

    /**
     * The picker is filtered to application/pdf; its result arrives in the PDF_FILE branch.
     */
    private fun selectPdfFile() {
        file_type = "pdf"
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "application/pdf"
        startActivityForResult(intent, PDF_FILE)
    }

    private fun requestPermission() {
        ActivityCompat.requestPermissions(
            this, arrayOf(
                android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE
            ), PERMISSION_REQUEST_CODE
        )
    }



    /**
     * A cancelled pick returns early, so the previous preview and encoded string stay as they
     * were.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_CANCELED) return

        when (requestCode) {
            GALLERY -> {
                data?.data?.let { contentURI ->
                    try {
                        // Decodes the full-size image, shows it in the tagged preview and stores
                        // ImageUtil.convert's text for that slot.
                        val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, contentURI)
                        if (fromImageView == "certificate") {
                            ivSelfCertifiedAadhar.setImageBitmap(bitmap)
                            encoded_img1 = ImageUtil.convert(bitmap)
                        } else if (fromImageView == "license") {
                            ivLearningLicense.setImageBitmap(bitmap)
                            encoded_img2 = ImageUtil.convert(bitmap)
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                        toast(this, "Unable to read the selected image")
                    }
                }
            }
            CAMERA -> {
                // The thumbnail comes from the "data" extra. The safe cast yields null for
                // anything that is not a Bitmap, and then nothing changes.
                val bitmap = data?.extras?.get("data") as? Bitmap
                bitmap?.let {
                    if (fromImageView == "certificate") {
                        ivSelfCertifiedAadhar.setImageBitmap(it)
                        encoded_img1 = ImageUtil.convert(it)
                    } else if (fromImageView == "license") {
                        ivLearningLicense.setImageBitmap(it)
                        encoded_img2 = ImageUtil.convert(it)
                    }
                }
            }
            PDF_FILE -> {
                val pdfUri = data?.data
                if (pdfUri != null) {
                    Log.d("PDF_URI", "Selected PDF URI: $pdfUri")
                    // Encoding runs before the preview. Each catches its own errors, so a PDF that
                    // cannot be rendered still keeps its encoded string.
                    ConvertToString(pdfUri)
                    displayPdf(pdfUri)
                } else {
                    Log.e("PDF_ERROR", "PDF URI is null")
                    Toast.makeText(this, "Invalid PDF file", Toast.LENGTH_SHORT).show()
                }
            }
        }

    }
    /**
     * Records the URI, takes the MIME subtype as the extension ("application/pdf" gives "pdf"),
     * reads every byte and stores the Base64 text in the slot chosen by fromImageView.
     */
    private fun ConvertToString(uri: Uri) {
        uriString = uri.toString()

        Log.d("mydata", "onActivityResult: uri$uriString")

        val dataType = contentResolver.getType(uri)!!
        extension = dataType.substringAfter("/")

        Log.e("mydata", dataType.toString())


        try {
            val streams: InputStream? = contentResolver.openInputStream(uri)
            // use closes the stream after reading. A null stream makes getBytes throw, which the
            // catch below turns into an empty slot.
            bytes = streams.use { getBytes(it) }
            Log.d("data", "onActivityResult: bytes size=" + bytes.size)
            // DEFAULT flags insert a line break every 76 output characters, so the stored string
            // is multi-line.
            val base64String = Base64.encodeToString(bytes,
                Base64.DEFAULT)
            Log.d("data", "onActivityResult: Base64string=$base64String")

            if (fromImageView == "certificate") {

                encoded_img1 = base64String

                Log.e("BASE64", "Encoded image 1: $encoded_img1")
            } else if (fromImageView == "license") {

                encoded_img2 = base64String

                Log.e("BASE64", "Encoded image 2: $encoded_img2")
            }

        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            // The failed slot is reset to empty, so an earlier document is not sent for the wrong
            // pick.
            if (fromImageView == "certificate") encoded_img1 = "" else if (fromImageView == "license") encoded_img2 = ""
            Log.d("error", "onActivityResult: $e")
        }
    }

    /**
     * Previews only the first page, rendered at the page's own size. A 612×792 page, for example,
     * needs 612·792·4 ≈ 1.9 MB as ARGB_8888.
     */
    private fun displayPdf(pdfUri: Uri) {
        try {
            // Open a file descriptor to the selected PDF
            val fileDescriptor = contentResolver.openFileDescriptor(pdfUri, "r")
            if (fileDescriptor == null) {
                Log.e("PDF_ERROR", "ParcelFileDescriptor is null")
                Toast.makeText(this, "Failed to open PDF", Toast.LENGTH_SHORT).show()
                return
            }
            // The page, then the PdfRenderer, then the file descriptor are closed, also on an error
            fileDescriptor.use {
                // Open the PDF file using PdfRenderer
                PdfRenderer(fileDescriptor).use { pdfRenderer ->
                    val pageCount = pdfRenderer.pageCount
                    // With zero pages a toast is shown and the current preview is left unchanged.
                    if (pageCount > 0) {
                        // Open the first page of the PDF
                        val bitmap = pdfRenderer.openPage(0).use { page ->
                            // Create a bitmap to render the PDF page
                            val bitmap = Bitmap.createBitmap(
                                page.width,
                                page.height,
                                Bitmap.Config.ARGB_8888
                            )

                            // Render the page into the bitmap
                            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                            // The bitmap is returned out of the use block, so the page is closed
                            // before it is shown.
                            bitmap
                        }

                        // Set the bitmap to the appropriate ImageView
                        if (fromImageView == "certificate") {
                            ivSelfCertifiedAadhar.setImageBitmap(bitmap)
                        } else if (fromImageView == "license") {
                            ivLearningLicense.setImageBitmap(bitmap)
                        }
                    } else {
                        Log.e("PDF_ERROR", "PDF file has no pages")
                        Toast.makeText(this, "PDF file has no pages", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("PDF_ERROR", "Exception while displaying PDF: ${e.message}")
            Toast.makeText(this, "Failed to display PDF", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1. For example, a 2500-byte stream
     * that fills each read is copied as 1024, 1024 and 452 bytes.
     */
    @Throws(IOException::class)
    fun getBytes(inputStream: InputStream?): kotlin.ByteArray {

        // this dynamically extends to take the bytes you read
        val byteBuffer = ByteArrayOutputStream()

        // this is storage overwritten on each iteration with bytes
        val bufferSize = 1024
        val buffer: kotlin.ByteArray = kotlin.ByteArray(bufferSize)

        // we need to know how many bytes were read to write them to the byteBuffer
        var len = 0
        // len holds the count from this read, so a short last chunk writes only the bytes actually
        // read.
        while (inputStream!!.read(buffer).also({ len = it }) != -1) {
            byteBuffer.write(buffer, 0, len)
        }
        // and then we can return our byte array.
        return byteBuffer.toByteArray()
    }

    private fun handleSelectedPdf(pdfUri: Uri) {
        Toast.makeText(this, "Selected PDF: $pdfUri", Toast.LENGTH_SHORT).show()
    }
    private fun showMessageOKCancel(message: String, okListener: DialogInterface.OnClickListener) {
        AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton("OK", okListener)
            .setNegativeButton("Cancel", null)
            .create()
            .show()
    }

    /*API CALLS*/

    private fun getCharge() {
        pb_dlConfirm.visibility = View.VISIBLE
        btn_dl_confirm.isEnabled = false
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, "GET_DRIVING_LINCESE_CHARGES", this)
            mAPIcall.getLearningLicneseCharges()
        } else {
            pb_dlConfirm.visibility = View.GONE
            btn_dl_confirm.isEnabled = true
            toast(this, getString(R.string.error_internet))
        }
    }

    /**
     * Unlike the submit call, this shows no progress bar; an offline device only gets a toast.
     */
    private fun getRtoNameDl() {
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, "GET_RTO_NAME", this)
            mAPIcall.getRtoName()
        } else
            toast(this, getString(R.string.error_internet))
    }
    /**
     * The reply comes back under GET_DRIVING_LINCESE_FEE, which parses both fees and opens the
     * charge dialog.
     */
    private fun getFeesDl(two_wheeler: String, four_wheeler: String, rto_id: String) {
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, "GET_DRIVING_LINCESE_FEE", this)
            mAPIcall.getDlFees(two_wheeler, four_wheeler,rto_id)
        } else
            toast(this, getString(R.string.error_internet))
    }

    /**
     * Shows the progress bar and disables confirm for the whole request. Both are restored on the
     * offline path here or in the SUBMIT_DRIVING_LICENSE reply.
     */
    private fun submitDrivingLicense( cus_id: String, learner_license: String,
                                      mobile_number: String, amount: String, self_certified_adhar: String, learning_license: String) {
        Log.d("API_DATA", "cusId: $cus_id")
        Log.d("API_DATA", "learner_license: $learner_license")
        Log.d("API_DATA", "mobile_number: $mobile_number")
        Log.d("API_DATA", "self_certified_adhar: $self_certified_adhar")
        Log.d("API_DATA", "learning_license: $learning_license")
        pb_dlConfirm.visibility = View.VISIBLE
        btn_dl_confirm.isEnabled = false
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, "SUBMIT_DRIVING_LICENSE", this)
            mAPIcall.submitPermanentDrivingLicense(cus_id, learner_license,
                mobile_number, amount, self_certified_adhar, learning_license)
        } else {
            pb_dlConfirm.visibility = View.GONE
            btn_dl_confirm.isEnabled = true
            toast(this, getString(R.string.error_internet))
        }
    }

    /**
     * Each flag has its own if block, parsed with org.json. A missing key makes getString throw
     * JSONException, which the annotation declares. Success is any status text containing "true".
     */
    @Throws(JSONException::class)
    override fun onAPICallCompleteListner(`object`: Any?, flag: String?, result: String) {
        if (flag == "GET_DRIVING_LINCESE_CHARGES") {
            pb_dlConfirm.visibility = View.GONE
            Log.e("DRIVING_LINCESE_CHARGES", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                val jsonArray = jsonObject.getJSONArray("result")
                jsonArray.getJSONObject(0)
            } else {
                toast(this, jsonObject.getString("message"))

            }
        }
        if (flag == "GET_DRIVING_LINCESE_FEE") {
            Log.e("GET_DRIVING_LINCESE_FEE", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                val obj = jsonObject.getJSONObject("result")
                // Both fees must be integer strings, otherwise toInt throws. For example, 500 and
                // 200 give a total of 700, shown as "₹700 Amount will be deducted".
                val permanent_dynamic_fee = obj.getString("Permanent_dl_Government_fees").toInt()
                val Permanent_Consultancy_fees = obj.getString("Permanent_dl_Consultancy_fees").toInt()
                val Total = permanent_dynamic_fee + Permanent_Consultancy_fees
                showChargeDialog(permanent_dynamic_fee.toString(),Permanent_Consultancy_fees.toString(),Total.toString())
            } else {
                toast(this, jsonObject.getString("message"))

            }
        }
        // On success the server message is shown, the tracking screen is opened and this screen
        // finishes.
        if (flag == "SUBMIT_DRIVING_LICENSE") {
            pb_dlConfirm.visibility = View.GONE
            btn_dl_confirm.isEnabled = true
            Log.e("SUBMIT_DRIVING_LICENSE", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                toast(this, jsonObject.getString("message"))
                startActivity(Intent(this, TrackApplicationDrvingLicense::class.java))
                finish()
            } else {
                toast(this, jsonObject.getString("message"))

            }
        }

        if (flag == "GET_RTO_NAME") {
            if (flag ==  "GET_RTO_NAME") {
                // Clearing first keeps a repeated reply from duplicating entries.
                rtoNameList.clear()
                Log.e("GET_RTO_NAME", result)
                val jsonObject = JSONObject(result)
                val status = jsonObject.getString("status")
                Log.e("status", status)
                if (status.contains("true")) {
                    val jsonArray = jsonObject.getJSONArray("message")

                    // Each element of the "message" array is mapped to an RtoNameModel with Gson,
                    // in server order.
                    for (i in 0 until jsonArray.length()) {
                        val obj = jsonArray.getJSONObject(i)
                        rtoListModel = Gson().fromJson(obj.toString(), RtoNameModel::class.java)
                        rtoNameList.add(rtoListModel)
                    }

                    // The adapter is rebuilt only after the whole array has been read.
                    setRtoNameList()
                } else {
                    toast(this, jsonObject.getString("message"))

                }
            }
        }
    }

    /**
     * Fills the fee dialog with the three amounts. setCancelable(false) stops back and outside
     * taps from closing it, so only the X, Cancel or OK buttons can. X and Cancel re-enable the
     * confirm button.
     */
    @SuppressLint("SetTextI18n")
    private fun showChargeDialog(permanent_dynamic_fee: String, Permanent_Consultancy_fees: String, Total: String) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_dl_learning_license)
        val window = dialog.window
        window?.setLayout(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )

        val titleCharge = dialog.findViewById(R.id.tvTitleCharges) as TextView
        val ivCancelDialog = dialog.findViewById(R.id.ivCancelDialog) as ImageView
        val tvConsultancyFees = dialog.findViewById(R.id.tvConsultancyFees) as TextView
        val tvTotalFeesDl = dialog.findViewById(R.id.tvTotalFeesDl) as TextView
        val tvDynamicFees = dialog.findViewById(R.id.tvDynamicFees) as TextView
        val btnCancel = dialog.findViewById(R.id.btnCancel) as Button
        val btnOk = dialog.findViewById(R.id.btnOk) as Button

        titleCharge.text =
            "₹${Total} Amount will be deducted"

        tvDynamicFees.text = ": ₹ ${permanent_dynamic_fee}"
        tvConsultancyFees.text = ": ₹ ${Permanent_Consultancy_fees}"
        tvTotalFeesDl.text = ": ₹ ${Total}"
        ivCancelDialog.setOnClickListener {
            dialog.dismiss()
            btn_dl_confirm.isEnabled = true
        }
        btnCancel.setOnClickListener {
            dialog.dismiss()
            btn_dl_confirm.isEnabled = true
        }
        btnOk.setOnClickListener {
            // Values are read when OK is pressed, so edits made while the dialog is open are the
            // ones sent.
            val cusId: String = userModel.cus_id
            val licenseNo: String = etlicenseNo.text.toString()
            val mobileNo: String = etMobileNumber.text.toString()
            // The amount sent is the total computed from the fee reply, as a string.
            val amount = Total
            // If no document was picked for a slot, its empty string is sent.
            val selfCertifiedAadhar = encoded_img1!!
            val lLicense  =encoded_img2!!
            submitDrivingLicense(cusId,licenseNo,mobileNo,amount,selfCertifiedAadhar,lLicense)
            Log.d("SUBMITRESPONSE", userModel.cus_id)
            Log.d("SUBMITRESPONSE", etlicenseNo.text.toString())
            Log.d("SUBMITRESPONSE", etMobileNumber.text.toString())
            Log.d("SUBMITRESPONSE", Total)
            Log.d("SUBMITRESPONSE",encoded_img1!!)
            Log.d("SUBMITRESPONSE",encoded_img2!!)
            dialog.dismiss()
        }
        dialog.show()

    }

    /**
     * The adapter shows each RtoNameModel by its toString text, in list order.
     */
    private fun setRtoNameList() {
        val adapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_dropdown_item, rtoNameList
        )
        etRTO2.setAdapter(adapter)
        etRTO2.threshold = 0
        // Only picking an item updates rtoNameId. Typed text that does not match a pick leaves the
        // previous id in place.
        etRTO2.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                rtoNameId = (parent.getItemAtPosition(position) as RtoNameModel).rto_id
            }

    }
}
