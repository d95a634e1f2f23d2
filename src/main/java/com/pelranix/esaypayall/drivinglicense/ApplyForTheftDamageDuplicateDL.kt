/*
 * Collects a duplicate driving-licence application for theft or damage, attaches optional PDF
 * documents, asks the server for the fee breakdown, and submits the application once the user
 * confirms the charge. Control runs from the listeners set in onCreate. The upload icons go
 * through the permission check to a PDF picker. Its result is Base64-encoded into encoded_img1 or
 * encoded_img2 and previewed as a first-page bitmap, with fromImageView deciding which slot and
 * view receive it. Pressing pay validates the form and requests fees, and every network reply
 * arrives in onAPICallCompleteListner, which routes on the flag string given to AppApiCalls. The
 * fee reply opens a confirmation dialog whose OK button re-reads the form and sends the
 * application with the computed total.
 */
package com.pelranix.esaypayall.drivinglicense

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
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
import com.pelranix.esaypayall.model.SelectDLService
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs
import com.pelranix.esaypayall.utils.toast

import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import org.json.JSONObject

/**
 * Each request made here passes this activity as the listener, so replies from every AppApiCalls
 * instance come back to onAPICallCompleteListner and are told apart only by their flag.
 */
class ApplyForTheftDamageDuplicateDL : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {


    /**
     * Filled in onCreate from the JSON kept under the "userModel" preference; only its cus_id is
     * read, when the application is sent.
     */
    lateinit var userModel: UserModel
    /**
     * Reassigned for each RTO entry parsed in the GET_RTO_NAME reply, so after parsing it holds
     * the last entry of the list.
     */
    lateinit var rtoListModel: RtoNameModel
    /**
     * Request code that ties the PDF picker started in selectPdfFile to its result in
     * onActivityResult.
     */
    private val PDF_FILE = 3

    /**
     * Set to "pdf" whenever the picker is opened.
     */
    var file_type: String = ""
    var uriString: String = ""
    /**
     * Set by ConvertToString from the picked document's MIME type, keeping the part after the
     * slash.
     */
    var extension: String = ""
    /**
     * Raw bytes of the last document read by ConvertToString; being lateinit, it holds nothing
     * until the first successful read.
     */
    lateinit var bytes: ByteArray
    /**
     * Request code for the permission prompt; onRequestPermissionsResult ignores results carrying
     * any other code.
     */
    private val PERMISSION_REQUEST_CODE = 200
    /**
     * Set to "certificate" or "firReport" by the tapped upload icon before the picker opens;
     * ConvertToString and displayPdf read it to choose the slot and the view, and reading it
     * before any icon is tapped throws because it is lateinit.
     */
    lateinit var fromImageView: String
    /**
     * Base64 text of the self-certified Aadhar document, sent as self_certified_adhar; stays empty
     * if nothing was picked, and is reset to empty if reading fails.
     */
    var encoded_img1: String? = ""
    /**
     * Base64 text of the FIR report document, sent as fir_ncr_report, with the same empty default
     * and reset rule.
     */
    var encoded_img2: String? = ""
    /**
     * Backs the RTO suggestion list and is refilled from scratch on each GET_RTO_NAME reply.
     */
    private val rtoNameList = mutableListOf<RtoNameModel>()
    /**
     * rto_id of the RTO last chosen from the suggestions; empty until an item is tapped, and used
     * both for the fee request and as rto_name in the application.
     */
    var rtoNameId = ""
    var two_wheeler = ""
    var four_wheeler = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apply_for_theft_damage_duplicate_dl)

        // userModel is restored first because the submit path later reads cus_id from it.
        val gson = Gson()
        val json = AppPrefs.getStringPref("userModel", this)
        userModel = gson.fromJson(json, UserModel::class.java)

        findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener {
            onBackPressed()
        }

        // Started at once so the RTO suggestions can be filled through setRtoNameList when the
        // reply arrives.
        getRtoNameDl()

        //for the dropdown of application type
        val selectService = listOf(
            SelectDLService("Theft (DL)"),
            SelectDLService("Damage or Duplicate")
        )

        // The adapter holds plain strings, so the chosen text itself, such as "Theft (DL)", is
        // what is later sent as application_type.
        val serviceName = selectService.map { it.serviceName }
        val adapter = ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, serviceName)
        findViewById<AutoCompleteTextView>(R.id.etSelectService).setAdapter(adapter)

        //click on the document image view for the upload different certificate or document
        findViewById<ImageView>(R.id.ivSelfCertifiedAadhar1).setOnClickListener {
            // The slot is recorded before the permission check because the picker result, which
            // may follow a permission prompt, relies on it to know where the document belongs.
            fromImageView = "certificate"
            if (checkPermission()) {
                showPictureDialog()
            } else {
                requestPermission()
            }
        }

        //click on the fir image view for the upload different certificate or document
        findViewById<ImageView>(R.id.ivFirReport).setOnClickListener {
            // Same flow as the certificate icon, but marks the FIR report slot.
            fromImageView = "firReport"
            if (checkPermission()) {
                showPictureDialog()
            } else {
                requestPermission()
            }
        }

        //change address radio button which shows or hides the self certified Aadhar upload
        findViewById<RadioGroup>(R.id.selfAddharRadioGroup).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                // No hides the Aadhar upload and Yes shows it; the same choice later decides
                // whether the address change fee is counted and whether change_address is sent as
                // "yes".
                R.id.selfAddharNo -> {
                    findViewById<TextView>(R.id.selfCertifiedAdharLabel).visibility = View.GONE
                    findViewById<ImageView>(R.id.ivSelfCertifiedAadhar1).visibility = View.GONE
                }

                R.id.selfAddharYes -> {
                    findViewById<TextView>(R.id.selfCertifiedAdharLabel).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.ivSelfCertifiedAadhar1).visibility = View.VISIBLE

                }
            }
        }

        // FIR radio button which shows or hides the FIR report upload
        findViewById<RadioGroup>(R.id.firRadioGroup).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                // Only visibility changes here; in the fee dialog the FIR/NCR fee is counted when
                // No is checked, while fir_ncr is sent as "yes" only when Yes is checked.
                R.id.firNo -> {
                    findViewById<TextView>(R.id.tvFirReport).visibility = View.GONE
                    findViewById<ImageView>(R.id.ivFirReport).visibility = View.GONE
                }

                R.id.firYes -> {
                    findViewById<TextView>(R.id.tvFirReport).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.ivFirReport).visibility = View.VISIBLE
                }
            }
        }


        // Add click listener to open the DatePickerDialog
        findViewById<TextInputEditText>(R.id.etDateOfBirth1).setOnClickListener {
            // A fresh Calendar is taken on each tap, so the picker always opens on today's date
            // rather than on a date already entered.
            val calendar = Calendar.getInstance()
            val year = calendar.get(Calendar.YEAR)
            val month = calendar.get(Calendar.MONTH)
            val day = calendar.get(Calendar.DAY_OF_MONTH)

            val datePickerDialog = DatePickerDialog(
                this,
                { _, selectedYear, selectedMonth, selectedDay ->
                    val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                    // The picker's months are zero-based like Calendar's, so they pass straight
                    // in; picking 5 March 1990 gives selectedMonth 2 and the text "1990-03-05".
                    calendar.set(selectedYear, selectedMonth, selectedDay)
                    val formattedDate = sdf.format(calendar.time)
                    findViewById<TextInputEditText>(R.id.etDateOfBirth1).setText(formattedDate)
                },
                year,
                month,
                day
            )

            datePickerDialog.show()
        }

        // Checks run in screen order, covering the text fields, the application type and both
        // radio groups; the first failure sets an error or toast and ends the click. A valid form
        // only fetches fees, because the application itself is sent from the fee dialog.
        findViewById<Button>(R.id.payAndSubmitButton).setOnClickListener {
            val drivingLicense =
                findViewById<TextInputEditText>(R.id.etlicenseNo).text.toString().trim()
            val aadharLinkedMobile =
                findViewById<TextInputEditText>(R.id.etMobileNumber).text.toString().trim()
            val dateOfBirth =
                findViewById<TextInputEditText>(R.id.etDateOfBirth1).text.toString().trim()
            val state = findViewById<TextInputEditText>(R.id.etState).text.toString().trim()
            val pincode = findViewById<TextInputEditText>(R.id.etPincode).text.toString().trim()
            val applicationType =
                findViewById<AutoCompleteTextView>(R.id.etSelectService).text.toString().trim()

            // Check if either "Yes" or "No" is selected in the Self Certified RadioGroup
            val changeAddressSelected =
                findViewById<RadioGroup>(R.id.selfAddharRadioGroup).checkedRadioButtonId != -1

            // Check if either "Yes" or "No" is selected in the FIR RadioGroup
            val applyNCRSelected =
                findViewById<RadioGroup>(R.id.firRadioGroup).checkedRadioButtonId != -1

            // Validate inputs
            if (drivingLicense.isEmpty()) {
                findViewById<TextInputEditText>(R.id.etlicenseNo).error =
                    "Driving License Number is required"
                findViewById<TextInputEditText>(R.id.etlicenseNo).requestFocus()
                return@setOnClickListener
            }

            if (aadharLinkedMobile.isEmpty()) {
                findViewById<TextInputEditText>(R.id.etMobileNumber).error =
                    "Aadhar Linked Mobile Number is required"
                findViewById<TextInputEditText>(R.id.etMobileNumber).requestFocus()
                return@setOnClickListener
            }

            if (dateOfBirth.isEmpty()) {
                findViewById<TextInputEditText>(R.id.etDateOfBirth1).error =
                    "Date of Birth is required"
                findViewById<TextInputEditText>(R.id.etDateOfBirth1).requestFocus()
                return@setOnClickListener
            }

            if (state.isEmpty()) {
                findViewById<TextInputEditText>(R.id.etState).error = "State is required"
                findViewById<TextInputEditText>(R.id.etState).requestFocus()
                return@setOnClickListener
            }

            if (pincode.isEmpty()) {
                findViewById<TextInputEditText>(R.id.etPincode).error = "Pincode is required"
                findViewById<TextInputEditText>(R.id.etPincode).requestFocus()
                return@setOnClickListener
            }

            if (applicationType.isEmpty()) {
                findViewById<AutoCompleteTextView>(R.id.etSelectService).error =
                    "Application Type is required"
                findViewById<AutoCompleteTextView>(R.id.etSelectService).requestFocus()
                return@setOnClickListener
            }

            // Validate Change Address selection
            if (!changeAddressSelected) {
                // The radio groups are checked after all text fields; an unchecked group reports
                // -1, which is reported by a toast rather than a field error.
                Toast.makeText(this, "Please select Change Address option", Toast.LENGTH_SHORT)
                    .show()
                return@setOnClickListener
            }

            // Validate Apply NCR selection
            if (!applyNCRSelected) {
                Toast.makeText(this, "Please select Apply NCR option", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Both wheeler arguments are sent empty. The reply comes back with flag
            // GET_DRIVING_LINCESE_FEE and opens the charge dialog.
            getFeesDl("", "", rtoNameId)
        }
    }


    /**
     * The back arrow calls this too, so both paths open SelectDrivingLicenseActivity and close
     * this screen.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        val i = Intent(this, SelectDrivingLicenseActivity::class.java)
        startActivity(i)
        finish()
    }

    /**
     * True only when camera, read storage and write storage are all granted; if any one is
     * missing, the upload icons request all three again.
     */
    private fun checkPermission(): Boolean {
        val camera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
        val readStorage =
            ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
        val writeStorage =
            ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)


        return camera == PackageManager.PERMISSION_GRANTED &&
                readStorage == PackageManager.PERMISSION_GRANTED &&
                writeStorage == PackageManager.PERMISSION_GRANTED
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Only grantResults[0] is checked, which is the CAMERA result because CAMERA comes
            // first in the array built by requestPermission; the other two results do not decide
            // whether the picker opens.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showPictureDialog()
            } else {
                Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Offers a single action, so index 0 is the only choice and leads to the PDF picker;
     * dismissing the list does nothing.
     */
    @SuppressLint("MissingPermission")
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
     * Asks for content of type application/pdf; the chosen document returns to onActivityResult
     * under PDF_FILE.
     */
    private fun selectPdfFile() {

        file_type = "pdf"

        val pdfIntent = Intent(Intent.ACTION_GET_CONTENT)
        pdfIntent.type = "application/pdf"
        startActivityForResult(pdfIntent, PDF_FILE)

    }

    /**
     * Requests all three permissions in one prompt with PERMISSION_REQUEST_CODE, answered in
     * onRequestPermissionsResult.
     */
    private fun requestPermission() {
        ActivityCompat.requestPermissions(
            this,
            arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ), PERMISSION_REQUEST_CODE
        )
    }

    /**
     * A cancelled picker returns at once, leaving both encoded documents and previews as they
     * were.
     */
    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_CANCELED) {
            return
        }

        if (requestCode == PDF_FILE) {
            val pdfUri = data?.data
            // The document is encoded before it is previewed; both steps use the same URI and the
            // same fromImageView.
            if (pdfUri != null) {
                // Log success message for debugging
                Log.d("PDF_URI", "Selected PDF URI: $pdfUri")

                // Read the file and encode it as Base64
                ConvertToString(pdfUri)

                // Display the PDF in the respective ImageView
                displayPdf(pdfUri)

            } else {
                // Log an error message if the URI is null
                Log.e("PDF_ERROR", "PDF URI is null")
                Toast.makeText(this, "Invalid PDF file", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Reads the whole document into bytes, Base64-encodes it and stores the text in the slot named
     * by fromImageView. Base64.DEFAULT wraps lines every 76 characters, so a 2500-byte file
     * becomes 3336 characters plus line breaks. If reading throws, only the current slot is reset
     * to empty.
     */
    private fun ConvertToString(uri: Uri) {
        uriString = uri.toString()
        Log.d("mydata", "onActivityResult: uri" + uriString)
        val t = contentResolver.getType(uri)!!
        // Keeps the text after the slash, so "application/pdf" gives "pdf".
        extension = t.substring(t.indexOf("/") + 1)
        Log.e("mydata", t)
        var inputStream: InputStream? = null
        try {
            inputStream = contentResolver.openInputStream(uri)
            // use closes the stream after getBytes has drained it, even when reading throws.
            bytes = inputStream.use { getBytes(it) }
            Log.d("data", "onActivityResult: bytes size=" + bytes.size)
            Log.d(
                "data",
                "onActivityResult: Base64string=" + Base64.encodeToString(bytes, Base64.DEFAULT)
            )
            // Store the document for the image view it was picked from
            val encoded = Base64.encodeToString(bytes, Base64.DEFAULT)
            // Any other value of fromImageView encodes the file but stores it nowhere.
            if (fromImageView == "certificate") {
                encoded_img1 = encoded
            } else if (fromImageView == "firReport") {
                encoded_img2 = encoded
            }
            Log.e("BASE64", encoded_img1!!)
            Log.e("BASE64", encoded_img2!!)

        } catch (e1: Exception) {
            e1.printStackTrace()
            // Clearing only the current slot keeps a document picked earlier for the other upload.
            if (fromImageView == "certificate") encoded_img1 = "" else if (fromImageView == "firReport") encoded_img2 = ""
            Log.d("error", "onActivityResult: $e1")
        }
    }

    /**
     * Renders only the first page, at the page's own width and height in points: an A4 page of 595
     * by 842 gives a 595x842 ARGB_8888 bitmap of about 2 MB (595 × 842 × 4 bytes). The bitmap is
     * built inside nested use blocks and returned out of them, so the page, renderer and
     * descriptor are closed before it is shown.
     */
    @SuppressLint("SetTextI18n")
    private fun displayPdf(pdfUri: Uri) {
        // Open the PdfRenderer and render the first page
        try {
            // Use the content resolver to open the file descriptor
            val fileDescriptor: ParcelFileDescriptor? =
                contentResolver.openFileDescriptor(pdfUri, "r")

            // Check if the ParcelFileDescriptor is valid
            if (fileDescriptor == null) {
                // A null descriptor ends the preview with a toast; the document encoded just
                // before stays in its slot.
                Log.e("PDF_ERROR", "ParcelFileDescriptor is null")
                Toast.makeText(this, "Failed to open PDF", Toast.LENGTH_SHORT).show()
                return
            }

            // The page, renderer and descriptor are closed on every path, errors included
            val pageBitmap = fileDescriptor.use {
                // Proceed with rendering the PDF using PdfRenderer
                PdfRenderer(fileDescriptor).use { pdfRenderer ->
                    // Ensure there is at least one page to render
                    if (pdfRenderer.pageCount <= 0) {
                        Log.e("PDF_ERROR", "PDF file has no pages")
                        Toast.makeText(this, "PDF file has no pages", Toast.LENGTH_SHORT).show()
                        // use is inline, so this return leaves displayPdf itself while the
                        // enclosing use blocks still close the renderer and descriptor.
                        return
                    }

                    // The page is closed before the renderer
                    pdfRenderer.openPage(0).use { pdfPage -> // Open the first page
                        // Create a bitmap to render the page
                        val pageBitmap = Bitmap.createBitmap(pdfPage.width, pdfPage.height, Bitmap.Config.ARGB_8888)
                        // Render the page to the bitmap
                        pdfPage.render(pageBitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                        // The last expression of each use block is its value, so the bitmap passes
                        // out through all three blocks into pageBitmap.
                        pageBitmap
                    }
                }
            }

            // Display the bitmap in the appropriate ImageView based on fromImageView
            if (fromImageView == "certificate") {
                findViewById<ImageView>(R.id.ivSelfCertifiedAadhar1).setImageBitmap(pageBitmap)
            } else if (fromImageView == "firReport") {
                findViewById<ImageView>(R.id.ivFirReport).setImageBitmap(pageBitmap)
            }

        } catch (e: Exception) {
            // Log the full stack trace for debugging
            e.printStackTrace()

            // Show an error message if rendering fails
            Log.e("PDF_ERROR", "Exception while displaying PDF: ${e.message}")
            // Any failure, such as a file the renderer cannot parse, leaves the previous preview
            // in place and keeps the encoded copy made by ConvertToString.
            Toast.makeText(this, "Failed to display PDF", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1; a 2500-byte file might take
     * reads of 1024, 1024 and 452. Only the count actually read is written, so a short read adds
     * no stale bytes. A null stream makes the !! throw, which the catch in ConvertToString turns
     * into an empty slot.
     */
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

    private fun getChargeDl(two_wheeler: String, four_wheeler: String, rto_id: String) {
        findViewById<ProgressBar>(R.id.pb_dlConfirmm).visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, "GET_DRIVING_LINCESE_CHARGES", this)
            mAPIcall.getChargeDl(two_wheeler, four_wheeler, rto_id)
        } else {
            findViewById<ProgressBar>(R.id.pb_dlConfirmm).visibility = View.GONE
            toast(getString(R.string.error_internet))
        }
    }

    /**
     * Shows no progress bar; without network only a toast appears and the charge dialog never
     * opens.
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
     * Sends the confirmed application with flag APPLY_FOR_DL_DUPLICATE, every value as a string,
     * including the Base64 documents and the total. The progress bar shown here is hidden again at
     * once when offline, or when the reply reaches onAPICallCompleteListner.
     */
    private fun applyDuplicateDL(
        cus_id: String,
        driving_license: String,
        adhar_linked_mobile: String,
        birth_date: String,
        state: String,
        pincode: String,
        rto_name: String,
        application_type: String,
        change_address: String,
        self_certified_adhar: String,
        fir_ncr_report: String,
        amount: String,
        fir_ncr: String
    )
    {
        Log.d("API_DATA", "applicationType: $application_type")
        Log.d("API_DATA", "changeAddress: $change_address")
        Log.d("API_DATA", "selfCertifiedAadhar: $self_certified_adhar")
        Log.d("API_DATA", "firNcrReport: $fir_ncr_report")
        Log.d("API_DATA", "amount: $amount")
        Log.d("API_DATA", "fir_ncr: $fir_ncr")
        findViewById<ProgressBar>(R.id.pb_dlConfirmm).visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, "APPLY_FOR_DL_DUPLICATE", this)
            mAPIcall.applyDuplicateDL(cus_id,driving_license,adhar_linked_mobile,birth_date,state,pincode,rto_name,
                application_type,change_address,self_certified_adhar,fir_ncr_report,amount,fir_ncr)
        } else {
            findViewById<ProgressBar>(R.id.pb_dlConfirmm).visibility = View.GONE
            toast(getString(R.string.error_internet))
        }
    }

    /**
     * Called only from onCreate, so without network the RTO suggestions stay empty for the life of
     * this screen.
     */
    private fun getRtoNameDl() {
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, "GET_RTO_NAME", this)
            mAPIcall.getRtoName()
        } else {
            toast(getString(R.string.error_internet))
        }
    }

    /**
     * Routes each reply by the flag given to its AppApiCalls. Every branch parses result as a JSON
     * object and treats the call as a success when the status text contains "true"; for example,
     * "false" falls through to the message toast.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag == "APPLY_FOR_DL_DUPLICATE") {
            Log.e("APPLY_FOR_DL_DUPLICATE", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            // The progress bar is hidden before the outcome is checked, so it clears on success
            // and failure alike; both outcomes only show the server's message.
            findViewById<ProgressBar>(R.id.pb_dlConfirmm).visibility = View.GONE
            if (status.contains("true")) {
                toast(jsonObject.getString("message"))
            } else {
                toast(jsonObject.getString("message"))
            }
        }
        if (flag == "GET_RTO_NAME") {
            if (flag == "GET_RTO_NAME") {

                // Clearing first means a repeated reply replaces the RTO list rather than
                // duplicating it.
                rtoNameList.clear()
                Log.e("GET_RTO_NAME", result)
                val jsonObject = JSONObject(result)
                val status = jsonObject.getString("status")
                Log.e("status", status)
                if (status.contains("true")) {
                    // On success the "message" key holds the RTO array, while on failure the same
                    // key holds the text shown in the toast.
                    val result = jsonObject.getJSONArray("message")
                    for (i in 0 until result.length()) {
                        val resultObject = result.getJSONObject(i)
                        // Gson maps each object's keys onto RtoNameModel fields by name.
                        rtoListModel = Gson().fromJson(
                            resultObject.toString(),
                            RtoNameModel::class.java
                        )
                        rtoNameList.add(rtoListModel)
                    }
                    setRtoNameList()
                } else {
                    toast(jsonObject.getString("message"))

                }
            }
        }
        if (flag == "GET_DRIVING_LINCESE_CHARGES") {
            findViewById<ProgressBar>(R.id.pb_dlConfirmm).visibility = View.GONE
            Log.e("DRIVING_LINCESE_CHARGES", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                // This reply carries "result" as an array and only its first object is used,
                // whereas the fee reply carries "result" as a single object.
                val result = jsonObject.getJSONArray("result")
                val notifyJsonOnject = result.getJSONObject(0)

                // Fee inclusion is read from the radio groups when the reply arrives, not when the
                // request was sent.
                val includeAddressChangeFee =
                    findViewById<RadioGroup>(R.id.selfAddharRadioGroup).checkedRadioButtonId == R.id.selfAddharYes
                val includeFIRFee =
                    findViewById<RadioGroup>(R.id.firRadioGroup).checkedRadioButtonId == R.id.firNo

                val Duplicate_theft_charge =
                    notifyJsonOnject.getString("Duplicate_theft_charge")
                val Address_Change_fee = notifyJsonOnject.getString("Address_Change_fee")
                val FIR_NCR_fees = notifyJsonOnject.getString("FIR_NCR_fees")
                val Consultancy_fees = notifyJsonOnject.getString("Consultancy_fees")
                showChargeDialog(
                    Duplicate_theft_charge,
                    Address_Change_fee,
                    FIR_NCR_fees,
                    Consultancy_fees,
                    includeAddressChangeFee,
                    includeFIRFee
                )
            } else {
                toast(jsonObject.getString("message"))
            }
        }

        if (flag == "GET_DRIVING_LINCESE_FEE") {
            Log.e("GET_DRIVING_LINCESE_FEE", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                // Government and consultancy amounts come from the Duplicate_dl_ keys; the address
                // change and FIR/NCR keys match those of the charges reply.
                val resultObject = jsonObject.getJSONObject("result")
                val includeAddressChangeFee =
                    findViewById<RadioGroup>(R.id.selfAddharRadioGroup).checkedRadioButtonId == R.id.selfAddharYes
                // The FIR/NCR fee is counted when No is checked in the FIR group, the opposite of
                // the address fee, which is counted when Yes is checked.
                val includeFIRFee =
                    findViewById<RadioGroup>(R.id.firRadioGroup).checkedRadioButtonId == R.id.firNo
                val Duplicate_theft_charge =
                    resultObject.getString("Duplicate_dl_Government_fees")
                val Address_Change_fee = resultObject.getString("Address_Change_fee")
                val FIR_NCR_fees = resultObject.getString("FIR_NCR_fees")
                val Consultancy_fees = resultObject.getString("Duplicate_dl_Consultancy_fees")
                showChargeDialog(
                    Duplicate_theft_charge,
                    Address_Change_fee,
                    FIR_NCR_fees,
                    Consultancy_fees,
                    includeAddressChangeFee,
                    includeFIRFee
                )
            } else {
                toast(jsonObject.getString("message"))
            }
        }

    }

    /**
     * The adapter holds RtoNameModel objects and ArrayAdapter shows each through its toString(),
     * so that method decides the text in the list.
     */
    private fun setRtoNameList() {
        val adapter =
            ArrayAdapter(
                this,
                android.R.layout.simple_spinner_dropdown_item,
                rtoNameList
            )
        findViewById<AppCompatAutoCompleteTextView>(R.id.etRtoName1).setAdapter(adapter)
        // AutoCompleteTextView raises a threshold of 0 to 1, so suggestions appear after the first
        // typed character.
        findViewById<AppCompatAutoCompleteTextView>(R.id.etRtoName1).threshold = 0
        // Only tapping a suggestion sets rtoNameId; text typed without choosing leaves the
        // previous id, or the empty default.
        findViewById<AppCompatAutoCompleteTextView>(R.id.etRtoName1).setOnItemClickListener { parent, _, position, _ ->
            rtoNameId = (parent.getItemAtPosition(position) as RtoNameModel).rto_id
        }
    }

    /**
     * Shows the fee breakdown and total in a dialog that back presses and outside taps cannot
     * close. Only Cancel, the close icon or OK dismiss it, and only OK submits. Amounts that are
     * not whole numbers, such as "200.00" or an empty string, count as 0.
     */
    private fun showChargeDialog(
        Duplicate_theft_charge: String,
        Address_Change_fee: String,
        FIR_NCR_fees: String,
        Consultancy_fees: String,
        includeAddressChangeFee: Boolean,
        includeFIRFee: Boolean
    ) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_dl_charges)
        val window = dialog.window
        window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val titleCharge = dialog.findViewById<TextView>(R.id.tvTitleCharges)
        val TheftAndDamageFees = dialog.findViewById<TextView>(R.id.tvTheftAndDamageFees)
        val AddressChangeFees = dialog.findViewById<TextView>(R.id.tvAddressChangeFees)
        val ivCancelDialog = dialog.findViewById<ImageView>(R.id.ivCancelDialog)
        val FIRFees = dialog.findViewById<TextView>(R.id.tvFIRFees)
        val llWheelercharges = dialog.findViewById<LinearLayout>(R.id.ll_two_wheeler)
        val llfour_wheelerCharges = dialog.findViewById<LinearLayout>(R.id.ll_four_wheeler)
        val counsultancy = dialog.findViewById<TextView>(R.id.tvConsultancyFees)
        val totalFees = dialog.findViewById<TextView>(R.id.tvTotalFeesDl)
        val btnCancel = dialog.findViewById<Button>(R.id.btnCancel)
        val btnOk = dialog.findViewById<Button>(R.id.btnOk)
        // The vehicle-class rows in the layout are hidden because this flow sends no wheeler
        // choice.
        llWheelercharges.visibility = View.GONE
        llfour_wheelerCharges.visibility = View.GONE
        // Calculate the  Total Fees
        val theftCharge = Duplicate_theft_charge.toIntOrNull() ?: 0
        // With charge 200, address fee 150, FIR/NCR fee 100 and consultancy 50, Yes for address
        // and No for FIR gives 200+150+100+50 = 500. Yes for FIR instead gives 400.
        val addressChangeFee = if (includeAddressChangeFee) Address_Change_fee.toIntOrNull() ?: 0 else 0
        val firNcrFees = if (includeFIRFee) FIR_NCR_fees.toIntOrNull() ?: 0 else 0
        val consultancyFees = Consultancy_fees.toIntOrNull() ?: 0

        val Total = theftCharge + addressChangeFee + firNcrFees + consultancyFees

        // Display the total amount
        titleCharge.text = "₹"+Total+" Amount will be deducted"
        // Each line shows the amount actually counted, so an excluded fee displays as 0 rather
        // than its server value.
        TheftAndDamageFees.text = ": ₹ "+theftCharge
        AddressChangeFees.text = ": ₹ "+addressChangeFee
        FIRFees.text = ": ₹ "+firNcrFees
        counsultancy.text = ": ₹ "+consultancyFees
        totalFees.text = ": ₹ "+Total

        btnCancel.setOnClickListener {
            dialog.dismiss()
        }

        ivCancelDialog.setOnClickListener {
            dialog.dismiss()
        }
        // Form values are read again when OK is tapped, not taken from the earlier validation, and
        // the total sent is the one shown in this dialog.
        btnOk.setOnClickListener {
            val cusId = userModel.cus_id
            val drivingLicense =
                findViewById<TextInputEditText>(R.id.etlicenseNo).text.toString().trim()
            val aadharLinkedMobile =
                findViewById<TextInputEditText>(R.id.etMobileNumber).text.toString().trim()
            val dateOfBirth =
                findViewById<TextInputEditText>(R.id.etDateOfBirth1).text.toString().trim()
            val state = findViewById<TextInputEditText>(R.id.etState).text.toString().trim()
            val pincode = findViewById<TextInputEditText>(R.id.etPincode).text.toString().trim()
            val applicationType =
                findViewById<AutoCompleteTextView>(R.id.etSelectService).text.toString().trim()
            // Both choices are sent as "yes" or "no" text; any state other than the Yes button
            // being checked gives "no".
            val changeAddress =
                if (findViewById<RadioGroup>(R.id.selfAddharRadioGroup).checkedRadioButtonId == R.id.selfAddharYes) "yes" else "no"
            val applyNCR =
                if (findViewById<RadioGroup>(R.id.firRadioGroup).checkedRadioButtonId == R.id.firYes) "yes" else "no"
            // Empty text is sent for any document that was not picked or failed to read.
            val selfCertifiedAadhar = encoded_img1 ?: ""
            val firNcrReport = encoded_img2 ?: ""

            applyDuplicateDL(
                cusId,
                drivingLicense,
                aadharLinkedMobile,
                dateOfBirth,
                state,
                pincode,
                rtoNameId,
                applicationType,
                changeAddress,
                selfCertifiedAadhar,
                firNcrReport,
                "${Total}", applyNCR
            )

            // The dialog closes right after the request starts; the outcome arrives later as the
            // APPLY_FOR_DL_DUPLICATE toast.
            dialog.dismiss()

        }
        dialog.show()
    }

}
