/*
 * Collects a driving-licence renewal form, lets the user attach a PDF whose first page is
 * previewed, and submits the application after the user confirms a fee. onCreate restores the user
 * from preferences and starts loading the RTO list. Every network call reports back to
 * onAPICallCompleteListner, which branches on the flag string the call was created with. The pay
 * button validates the form and requests fees, the fee response opens showChargeDialog, and its OK
 * button sends applyRenewalDL. rtoNameId, set by the dropdown, and encoded_img1, set by the PDF
 * picker, are shared state that is only read when the form is submitted.
 */
package com.pelranix.esaypayall.drivinglicense

import android.Manifest
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.model.RtoNameModel
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs
import com.pelranix.esaypayall.utils.toast

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import org.json.JSONObject

/**
 * Implements the listener so that each AppApiCalls built here with `this` delivers its response
 * back to onAPICallCompleteListner, tagged with the flag passed at construction.
 */
class ApplyForDLRenewal : AppCompatActivity() , AppApiCalls.OnAPICallCompleteListener {
    lateinit var userModel: UserModel
    private val rtoNameList: MutableList<RtoNameModel> = ArrayList()
    /**
     * Stays empty until the user picks an item from the RTO dropdown; it is sent as-is to both the
     * fee and the apply calls, so an unpicked dropdown sends an empty id.
     */
    var rtoNameId: String = ""
    lateinit var rtoListModel: RtoNameModel
    /**
     * Base64 text of the chosen PDF, sent as self_certified_adhar; it is empty when nothing was
     * picked or when the last read failed.
     */
    var encoded_img1: String? = ""
    /**
     * Request code for the document picker; onActivityResult handles only results carrying this
     * code.
     */
    private val PDF_FILE = 3
    var file_type: String = ""
    /**
     * Both are filled by ConvertToString: the URI text, and the MIME subtype (for example
     * "application/pdf" gives "pdf").
     */
    var uriString: String = ""
    var extension: String = ""
    /**
     * Raw file content from the last successful read; it is lateinit, so reading it before any PDF
     * has been read throws.
     */
    lateinit var bytes: ByteArray
    /**
     * Set to "certificate" by the image click handler before the picker can open; displayPdf only
     * puts the preview into the image view when it holds that value.
     */
    lateinit var fromImageView: String
    /**
     * Request code passed along with the runtime permission request.
     */
    private val PERMISSION_REQUEST_CODE = 200
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apply_for_dlrenewal)
        val gson = Gson()
        val json = AppPrefs.getStringPref("userModel", this)
        // cus_id from this restored model is read later, when OK is tapped in the fee dialog.
        userModel = gson.fromJson(json, UserModel::class.java)
        findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener {
            onBackPressed()
        }
        // The load starts when the screen is created, so the dropdown can be filled before the
        // user opens it; the response is handled in the GET_RTO_NAME branch.
        getRtoNameDl()

        findViewById<TextInputEditText>(R.id.etDateOfBirth).setOnClickListener {
            // The calendar starts at the current date, so the picker opens on today.
            val calendar = Calendar.getInstance()
            val year = calendar.get(Calendar.YEAR)
            val month = calendar.get(Calendar.MONTH)
            val day = calendar.get(Calendar.DAY_OF_MONTH)

            DatePickerDialog(
                this,
                { _, selectedYear, selectedMonth, selectedDay ->
                    val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                    // The month is zero-based as Calendar expects, and SimpleDateFormat prints it
                    // one-based, so index 0 shows as "01"; Locale.US keeps the output in ASCII
                    // digits whatever the device locale.
                    calendar.set(selectedYear, selectedMonth, selectedDay)
                    val formattedDate = sdf.format(calendar.time)
                    findViewById<TextInputEditText>(R.id.etDateOfBirth).setText(formattedDate)
                },
                year,
                month,
                day
            ).show()
        }

        // "Yes" shows the upload label and image, and "No" hides them; the same checked id is read
        // again later for the fee total and the change_address value.
        findViewById<RadioGroup>(R.id.selfAddharRadioGroupDLRenew).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.chngAddYes -> {
                    findViewById<TextView>(R.id.selfCertifiedAdharLabel1).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.ivSelfCertifiedAadhar2).visibility = View.VISIBLE
                }
                R.id.chngAddNo -> {
                    findViewById<TextView>(R.id.selfCertifiedAdharLabel1).visibility = View.GONE
                    findViewById<ImageView>(R.id.ivSelfCertifiedAadhar2).visibility = View.GONE
                }
            }
        }

        // The tag is set before any permission check so that displayPdf knows where to draw; the
        // options dialog opens only when all three permissions are already granted.
        findViewById<ImageView>(R.id.ivSelfCertifiedAadhar2).setOnClickListener {
            fromImageView = "certificate"
            if (checkPermission()) {
                showPictureDialog()
            } else {
                requestPermission()
            }
        }
        // The checks run in order and stop at the first failure, so each tap reports only one
        // problem: its field gets an error and focus, or a toast appears for the radio group.
        findViewById<Button>(R.id.payAndSubmit).setOnClickListener {
            val drivingLicense = findViewById<TextInputEditText>(R.id.etlicenseNo1).text.toString().trim()
            val aadharLinkedMobile = findViewById<TextInputEditText>(R.id.etMobileNumber1).text.toString().trim()
            val dateOfBirth = findViewById<TextInputEditText>(R.id.etDateOfBirth).text.toString().trim()
            val state = findViewById<TextInputEditText>(R.id.etState1).text.toString().trim()
            val pincode = findViewById<TextInputEditText>(R.id.etPincode1).text.toString().trim()
            val selectedRadioButtonId = findViewById<RadioGroup>(R.id.selfAddharRadioGroupDLRenew).checkedRadioButtonId
            // A RadioGroup reports -1 when no button is checked.
            val changeAddressSelected = selectedRadioButtonId != -1

            when {
                // Validate required fields
                drivingLicense.isEmpty() -> {
                    findViewById<TextInputEditText>(R.id.etlicenseNo1).error = "Driving License Number is required"
                    findViewById<TextInputEditText>(R.id.etlicenseNo1).requestFocus()
                    return@setOnClickListener
                }

                aadharLinkedMobile.isEmpty() -> {
                    findViewById<TextInputEditText>(R.id.etMobileNumber1).error = "Aadhar Linked Mobile Number is required"
                    findViewById<TextInputEditText>(R.id.etMobileNumber1).requestFocus()
                    return@setOnClickListener
                }

                dateOfBirth.isEmpty() -> {
                    findViewById<TextInputEditText>(R.id.etDateOfBirth).error = "Date of Birth is required"
                    findViewById<TextInputEditText>(R.id.etDateOfBirth).requestFocus()
                    return@setOnClickListener
                }

                state.isEmpty() -> {
                    findViewById<TextInputEditText>(R.id.etState1).error = "State is required"
                    findViewById<TextInputEditText>(R.id.etState1).requestFocus()
                    return@setOnClickListener
                }

                pincode.isEmpty() -> {
                    findViewById<TextInputEditText>(R.id.etPincode1).error = "Pincode is required"
                    findViewById<TextInputEditText>(R.id.etPincode1).requestFocus()
                    return@setOnClickListener
                }
                !changeAddressSelected -> {
                    Toast.makeText(this, "Please select Change Address option", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
            }

            // The wheeler arguments are sent empty; nothing is submitted here, because the fee
            // response opens the confirmation dialog that does the submit.
            getFeesDl("", "", rtoNameId)
        }
    }

    /**
     * After the default back handling, SelectDrivingLicenseActivity is started and this activity
     * finishes, so back always lands on that screen.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(Intent(this,SelectDrivingLicenseActivity::class.java))
        finish()
    }
    /**
     * Returns true only if camera, read and write storage are all granted; one denial is enough to
     * trigger a new request.
     */
    private fun checkPermission(): Boolean {
        val result = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
        val result1 = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
        val result2 = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        return result == PackageManager.PERMISSION_GRANTED &&
                result1 == PackageManager.PERMISSION_GRANTED &&
                result2 == PackageManager.PERMISSION_GRANTED
    }
    /**
     * The dialog offers a single item, so index 0 is the only choice that leads to the picker.
     */
    private fun showPictureDialog() {
        val pictureDialog = AlertDialog.Builder(this)
        pictureDialog.setTitle("Select Action")
        val pictureDialogItems = arrayOf("Select PDF file")
        pictureDialog.setItems(pictureDialogItems) { dialog, which ->
            when (which) {
                0 -> selectPdfFile()
            }
        }
        pictureDialog.show()
    }

    /**
     * Limits the system content picker to the PDF MIME type; the chosen URI comes back through
     * onActivityResult with PDF_FILE.
     */
    private fun selectPdfFile() {
        file_type = "pdf"
        val pdfIntent = Intent(Intent.ACTION_GET_CONTENT)
        pdfIntent.type = "application/pdf"
        startActivityForResult(pdfIntent, PDF_FILE)
    }


    private fun requestPermission() {
        ActivityCompat.requestPermissions(this,
            arrayOf(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE),
            PERMISSION_REQUEST_CODE)
    }

    /**
     * A cancelled pick returns early and leaves the earlier attachment and preview in place; a
     * result with no URI only shows a toast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_CANCELED) return

        if (requestCode == PDF_FILE) {
            data?.data?.let { pdfUri ->
                Log.d("PDF_URI", "Selected PDF URI: $pdfUri") // Debug log
                // The URI is read twice, once here for the Base64 upload and again by displayPdf
                // for the preview, and each read opens its own stream.
                ConvertToString(pdfUri) // Convert URI to string
                displayPdf(pdfUri) // Display PDF as image
            } ?: run {
                Log.e("PDF_ERROR", "PDF URI is null") // Log error
                Toast.makeText(this, "Invalid PDF file", Toast.LENGTH_SHORT).show()
            }
        }
    }
    /**
     * Records the URI and MIME subtype, then reads the whole file into bytes and encodes it with
     * Base64.DEFAULT, which wraps lines. Any failure while reading resets encoded_img1 to empty,
     * so an earlier attachment is not sent by mistake.
     */
    private fun ConvertToString(uri: Uri) {
        uriString = uri.toString()
        Log.d("mydata", "onActivityResult: uri$uriString")

        // Get the file extension
        val myfile = contentResolver.getType(uri)
        extension = myfile!!.substringAfter("/")
        Log.e("mydata", myfile.toString())

        try {
            val inputStream = contentResolver.openInputStream(uri)
            // use closes the stream even if getBytes throws; if openInputStream gives null, the !!
            // in getBytes throws and the catch below handles it.
            bytes = inputStream.use { this.getBytes(it) }
            Log.d("data", "onActivityResult: bytes size=" + bytes.size)
            Log.d("data", "onActivityResult: Base64string=" + Base64.encodeToString(bytes, Base64.DEFAULT))
            encoded_img1 = Base64.encodeToString(bytes, Base64.DEFAULT)
            Log.e("BASE64", encoded_img1!!)
        } catch (e: Exception) {
            e.printStackTrace()
            encoded_img1 = ""
            Log.d("error", "onActivityResult: $e")
        }
    }

    /**
     * Renders only page 0 into an ARGB_8888 bitmap whose size equals the page size in points; for
     * example, a 595×842 page gives a 595×842 pixel bitmap.
     */
    private fun displayPdf(pdfUri: Uri) {
        try {
            val fileDescriptor = contentResolver.openFileDescriptor(pdfUri, "r") ?: run {
                Log.e("PDF_ERROR", "ParcelFileDescriptor is null") // Log error
                Toast.makeText(this, "Failed to open PDF", Toast.LENGTH_SHORT).show()
                return
            }

            // Renderer errors land in the catch below, which shows a toast rather than crashing.
            // The page, renderer and descriptor are closed on every path, errors included.
            // The page is closed first; PdfRenderer refuses to close while a page is still open.
            val bitmap = fileDescriptor.use {
                PdfRenderer(fileDescriptor).use { pdfRenderer ->
                    val pageCount = pdfRenderer.pageCount
                    if (pageCount <= 0) {
                        Log.e("PDF_ERROR", "PDF file has no pages") // Log error
                        Toast.makeText(this, "PDF file has no pages", Toast.LENGTH_SHORT).show()
                        // use is inline, so this return leaves displayPdf directly, and the
                        // finally blocks inside use still close the renderer and the descriptor.
                        return
                    }
                    pdfRenderer.openPage(0).use { page ->
                        val bitmap = Bitmap.createBitmap(page.width, page.height, Bitmap.Config.ARGB_8888)
                        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                        // The bitmap is the value returned by each use block, so it is still valid
                        // after the page, renderer and descriptor are closed.
                        bitmap
                    }
                }
            }

            // Check if the selected ImageView is for certificate
            if (fromImageView == "certificate") findViewById<ImageView>(R.id.ivSelfCertifiedAadhar2).setImageBitmap(bitmap)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("PDF_ERROR", "Exception while displaying PDF: ${e.message}")
            Toast.makeText(this, "Failed to display PDF", Toast.LENGTH_SHORT).show()
        }
    }
    /**
     * Copies the stream in 1024-byte chunks until read returns -1, writing only the len bytes each
     * read filled; for example, a 2500-byte file is read as 1024, 1024 and then 452 bytes.
     */
    @Throws(IOException::class)
    fun getBytes(inputStream: InputStream?): ByteArray {
        val byteBuffer = ByteArrayOutputStream()
        val bufferSize = 1024
        val buffer = ByteArray(bufferSize)

        var len = 0
        while (inputStream!!.read(buffer).also { len = it } != -1) {
            byteBuffer.write(buffer, 0, len)
        }
        return byteBuffer.toByteArray()
    }

    /**
     * Without a network no request is made, so the dropdown stays empty and only a toast appears.
     */
    private fun getRtoNameDl() {
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, "GET_RTO_NAME", this)
            mAPIcall.getRtoName()
        } else {
            toast(getString(R.string.error_internet))
        }
    }

    private fun getChargeDl(two_wheeler: String, four_wheeler: String, rto_id: String) {
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, "GET_DRIVING_LINCESE_CHARGES", this)
            mAPIcall.getChargeDl(two_wheeler, four_wheeler, rto_id)
        } else {
            toast(getString(R.string.error_internet))
        }
    }

    /**
     * The response comes back under GET_DRIVING_LINCESE_FEE, where it opens the charge dialog.
     */
    private fun getFeesDl(two_wheeler: String, four_wheeler: String, rto_id: String) {
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, "GET_DRIVING_LINCESE_FEE", this)
            mAPIcall.getDlFees(two_wheeler, four_wheeler, rto_id)
        } else {
            toast(getString(R.string.error_internet))
        }
    }

    /**
     * Arguments are passed to AppApiCalls by position; amount is the total shown in the dialog,
     * converted to text.
     */
    private fun applyRenewalDL(cus_id: String, driving_license: String, adhar_linked_mobile: String, birth_date: String, state: String, pincode: String, rto_name: String, amount: String, change_address: String, self_certified_adhar: String) {
        // The progress bar is shown before the network check and is hidden when the APPLY
        // response arrives, or at once when there is no network.
        findViewById<ProgressBar>(R.id.pb_dlConfirm).visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, "APPLY_FOR_DL_RENEWAL", this)
            mAPIcall.applyRenewalDL(cus_id, driving_license, adhar_linked_mobile, birth_date, state, pincode, rto_name, amount, change_address, self_certified_adhar)
        } else {
            findViewById<ProgressBar>(R.id.pb_dlConfirm).visibility = View.GONE
            toast(getString(R.string.error_internet))
        }
    }

    /**
     * Each branch matches the exact flag literal used when its AppApiCalls was built. JSONObject
     * and getString throw if the body is not JSON or a key is missing.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag == "APPLY_FOR_DL_RENEWAL") {
            findViewById<ProgressBar>(R.id.pb_dlConfirm).visibility = View.GONE
            Log.e("APPLY_FOR_DL_RENEWAL", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            // Both outcomes only show the server message; status passes the check if its text
            // contains "true" anywhere.
            if (status.contains("true")) {
                toast(jsonObject.getString("message"))
            } else {
                toast(jsonObject.getString("message"))
            }
        }
        if (flag == "GET_RTO_NAME") {
            if (flag == "GET_RTO_NAME") {
                // The list is cleared before it is refilled, so a repeated response does not
                // duplicate entries.
                rtoNameList.clear()
                Log.e("GET_RTO_NAME", result)
                val jsonObject = JSONObject(result)
                val status = jsonObject.getString("status")
                Log.e("status", status)
                if (status.contains("true")) {
                    val result = jsonObject.getJSONArray("message")
                    for (i in 0 until result.length()) {
                        val resultObject = result.getJSONObject(i)
                        // Each element of the "message" array is converted by Gson into one
                        // RtoNameModel, keeping the server's order.
                        rtoListModel = Gson().fromJson(resultObject.toString(), RtoNameModel::class.java)
                        rtoNameList.add(rtoListModel)
                    }
                    setRtoNameList()
                } else {
                    toast(jsonObject.getString("message"))
                }
            }
        }

        if (flag == "GET_DRIVING_LINCESE_FEE") {
            Log.e("GET_DRIVING_LINCESE_FEE", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                val resultObject = jsonObject.getJSONObject("result")
                // The radio state is read when the response arrives, not when the button was
                // tapped, so a change made in between affects the fee.
                val includeAddressChangeFee = findViewById<RadioGroup>(R.id.selfAddharRadioGroupDLRenew).checkedRadioButtonId == R.id.chngAddYes
                // Both fees are kept as strings here and converted to numbers in showChargeDialog.
                val addressChangeFee = resultObject.getString("Address_Change_fee")
                val renewDlConsultancyFees = resultObject.getString("Renew_dl_Consultancy_fees")
                showChargeDialog(addressChangeFee, renewDlConsultancyFees, includeAddressChangeFee)
            } else {
                toast(jsonObject.getString("message"))
            }
        }
    }

    /**
     * Reuses a shared charges layout, hiding the wheeler, FIR and theft rows. The total is the
     * address fee (only when "Yes" is checked) plus the consultancy fee, and any value that is not
     * a whole number counts as 0. For example, "150" and "200" give 350 with "Yes" and 200 with
     * "No"; "12.5" counts as 0.
     */
    private fun showChargeDialog(Address_Change_fee: String, Consultancy_fees: String, includeAddressChangeFee: Boolean) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The dialog cannot be cancelled, so it closes only through the cancel icon, the Cancel
        // button or OK.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_dl_charges)
        val window = dialog.window
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val titleCharge = dialog.findViewById<TextView>(R.id.tvTitleCharges)
        val view = dialog.findViewById<TextView>(R.id.tvTheftAndDamageFees)
        val AddressChangeFees =  dialog.findViewById<TextView>(R.id.tvAddressChangeFees)
        val ivCancelDialog = dialog.findViewById<ImageView>(R.id.ivCancelDialog)
        val FIRFees = dialog.findViewById<TextView>(R.id.tvFIRFees)
        val llWheelercharges = dialog.findViewById<LinearLayout>(R.id.ll_two_wheeler)
        val llfour_wheelerCharges = dialog.findViewById<LinearLayout>(R.id.ll_four_wheeler)
        val ll_Fir_Ncr = dialog.findViewById<LinearLayout>(R.id.ll_FIR_NCR)
        val ll_Theft_Damage = dialog.findViewById<LinearLayout>(R.id.ll_theftAnddamage)
        val counsultancy = dialog.findViewById<TextView>(R.id.tvConsultancyFees)
        val totalFees = dialog.findViewById<TextView>(R.id.tvTotalFeesDl)
        val btnCancel = dialog.findViewById<Button>(R.id.btnCancel)
        val btnOk = dialog.findViewById<Button>(R.id.btnOk)

        llWheelercharges.visibility = View.GONE
        llfour_wheelerCharges.visibility = View.GONE
        ll_Fir_Ncr.visibility = View.GONE
        ll_Theft_Damage.visibility = View.GONE
        FIRFees.visibility = View.GONE

        val addressChangeFee = if (includeAddressChangeFee) Address_Change_fee.toIntOrNull() ?: 0 else 0
        val consultancyFees = Consultancy_fees.toIntOrNull() ?: 0
        val Total = addressChangeFee + consultancyFees

        titleCharge.text = "₹$Total Amount will be deducted"
        AddressChangeFees.text = ": ₹ $addressChangeFee"
        counsultancy.text = ": ₹ $consultancyFees"
        totalFees.text = ": ₹ $Total"

        btnCancel.setOnClickListener { dialog.dismiss() }
        ivCancelDialog.setOnClickListener { dialog.dismiss() }

        // The form is read again at tap time, so edits made since validation are sent without
        // being checked again.
        btnOk.setOnClickListener {
            val cusId = userModel.cus_id
            val drivingLicense = findViewById<TextInputEditText>(R.id.etlicenseNo1).text.toString().trim()
            val aadharLinkedMobile = findViewById<TextInputEditText>(R.id.etMobileNumber1).text.toString().trim()
            val dateOfBirth = findViewById<TextInputEditText>(R.id.etDateOfBirth).text.toString().trim()
            val state = findViewById<TextInputEditText>(R.id.etState1).text.toString().trim()
            val pincode = findViewById<TextInputEditText>(R.id.etPincode1).text.toString().trim()
            val changeAddress = if (findViewById<RadioGroup>(R.id.selfAddharRadioGroupDLRenew).checkedRadioButtonId == R.id.chngAddYes) "yes" else "no"
            // Becomes an empty string when no PDF was read, so the request is still sent without
            // an attachment.
            val selfCertifiedAadhar = encoded_img1 ?: ""

            applyRenewalDL(cusId, drivingLicense, aadharLinkedMobile, dateOfBirth, state, pincode, rtoNameId, Total.toString(), changeAddress, selfCertifiedAadhar)
            dialog.dismiss()
        }
        dialog.show()
    }


    /**
     * The adapter shows each RtoNameModel through its toString, and threshold 0 lets suggestions
     * appear without typing. Only choosing a row updates rtoNameId; free text typed into the field
     * leaves the previous id in place.
     */
    private fun setRtoNameList() {
        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, rtoNameList)
        findViewById<AppCompatAutoCompleteTextView>(R.id.etRTO1).setAdapter(adapter)
        findViewById<AppCompatAutoCompleteTextView>(R.id.etRTO1).threshold  = 0
        findViewById<AppCompatAutoCompleteTextView>(R.id.etRTO1)
            .setOnItemClickListener { parent, view, position, id ->
                rtoNameId = (parent.getItemAtPosition(position) as RtoNameModel).rto_id
            }
    }
}
