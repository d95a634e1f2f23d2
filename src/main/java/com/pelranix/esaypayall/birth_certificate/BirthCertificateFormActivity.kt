/*
 * An Android screen for a birth certificate application. It validates the form fields in a fixed
 * order, then attaches one document, sends the request through AppApiCalls, and handles the JSON
 * reply in onAPICallCompleteListner. The document comes from the gallery, the camera or a PDF
 * picker, and each arrives in onActivityResult. Its bytes are turned into Base64 text and kept in
 * encoded_img, with file_type set to "image" or "pdf". Both are read only when the form is
 * submitted. The picker opens only after checkPermission passes. Gallery and camera results are
 * stored only when fromImageView is "certificate", which the image view's click sets first.
 */
package com.pelranix.esaypayall.birth_certificate

import android.Manifest
import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.network_calls.AppApiUrl
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs
import com.pelranix.esaypayall.utils.ImageUtil
import com.pelranix.esaypayall.utils.toast

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.Calendar

import org.json.JSONObject

/**
 * The activity registers itself as the API listener, so the reply to the request started in
 * birthCertificateReg comes back to onAPICallCompleteListner on this same instance.
 */
class BirthCertificateFormActivity  : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {
    /**
     * Built from the JSON text saved under the "userModel" preference; only its cus_id is sent
     * with the request.
     */
    lateinit var userModel: UserModel
    /**
     * GALLERY, CAMERA and PDF_FILE are the request codes passed to startActivityForResult, and
     * onActivityResult branches on them; the three values must stay distinct.
     */
    private val GALLERY = 1
    private var CAMERA = 2
    private val PDF_FILE = 3
    /**
     * Holds the Base64 text of the chosen image or PDF. An empty or null value stops the submit at
     * the last validation step.
     */
    var encoded_img: String? = ""

    private val PERMISSION_REQUEST_CODE = 200
    /**
     * Assigned only inside ConvertToString, so it is uninitialized until a PDF has been read.
     */
    lateinit var  bytes : ByteArray
    /**
     * Uppercased text of the checked gender radio button. The submit checks do not include it, so
     * gender is sent as whatever it holds, "" if nothing was picked.
     */
    var selectedValue=""
    /**
     * Assigned only when the launching intent carries extras; a missing key gives the text "null"
     * through toString(). It is sent as the charge on submit.
     */
    lateinit var birthcer_charge:String
    /**
     * "image" after a gallery or camera result, "pdf" after a PDF result; it is sent next to
     * encoded_img so both describe the same pick.
     */
    var file_type=""
    /**
     * uriString and extension are recorded by ConvertToString for the last PDF.
     */
    var uriString=""
    var extension=""
    var ansValue=""
    /**
     * Must equal "certificate" for gallery and camera results to be shown and encoded; the PDF
     * branch does not check it.
     */
    lateinit var fromImageView:String
     /**
      * Filled by the date picker through getAge and only logged.
      */
     lateinit var userAge:String

    /**
     * Restores the user and charge, then wires the listeners for gender, submit, date and document
     * pick. No request is sent until the submit button passes every check.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_birth_certificate_form)

        val bundle = intent.extras
        if (bundle != null){
            birthcer_charge = bundle.getString("birthcer_charge").toString()
        }

        val gson = Gson()
        // A missing preference gives no user, and userModel.cus_id is read at submit.
        val json = AppPrefs.getStringPref("userModel", this)
        userModel = gson.fromJson(json, UserModel::class.java)

        val context: Context = this@BirthCertificateFormActivity
        val backimg: ImageView =findViewById(R.id.ivBackBtn_b)

        backimg.setOnClickListener { onBackPressed() }


        val rg: RadioGroup = findViewById(R.id.gender_rd)


        // checkedId is -1 when the group's selection is cleared, so that case only shows a toast
        // and leaves selectedValue unchanged.
        rg.setOnCheckedChangeListener { group, checkedId ->
            if (checkedId != -1) {

                // The checked id belongs to one of the group's RadioButtons, so looking it up on
                // the activity finds that button.
                val selectedRadioButton: RadioButton = findViewById(checkedId)
                selectedValue = selectedRadioButton.text.toString().uppercase()

                Toast.makeText(this, "Selected: $selectedValue", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this, "No option selected", Toast.LENGTH_SHORT).show()
            }
        }

        // Checks run top to bottom and stop at the first empty field, which gets focus and an
        // error; for example, with name filled and date empty, only the date field is flagged.
        // Tahsil and district are not among the checks, so they may be sent empty.
        findViewById<Button>(R.id.btnEnquire).setOnClickListener {
            if (findViewById<TextInputEditText>(R.id.etRegisterUserName).text.toString().isEmpty()) {
                findViewById<TextInputEditText>(R.id.etRegisterUserName).requestFocus()
                findViewById<TextInputEditText>(R.id.etRegisterUserName).error = "Field Required"
            }else if (findViewById<TextView>(R.id.etDOB1).text.toString().isEmpty()) {
                findViewById<TextView>(R.id.etDOB1).requestFocus()
                findViewById<TextView>(R.id.etDOB1).error = "Field Required"
            }
           else if (findViewById<TextInputEditText>(R.id.etDOB2).text.toString().isEmpty()) {
                findViewById<TextInputEditText>(R.id.etDOB2).requestFocus()
                findViewById<TextInputEditText>(R.id.etDOB2).error = "Field Required"
            }else if (findViewById<TextInputEditText>(R.id.etPlaceOfBirth).text.toString().isEmpty()) {
                findViewById<TextInputEditText>(R.id.etPlaceOfBirth).requestFocus()
                findViewById<TextInputEditText>(R.id.etPlaceOfBirth).error = "Field Required"
            }else if (findViewById<TextInputEditText>(R.id.etFatherName).text.toString().isEmpty()) {
                findViewById<TextInputEditText>(R.id.etFatherName).requestFocus()
                findViewById<TextInputEditText>(R.id.etFatherName).error = "Field Required"
            }else if (findViewById<TextInputEditText>(R.id.etFatherAadhar).text.toString().isEmpty()) {
                findViewById<TextInputEditText>(R.id.etFatherAadhar).requestFocus()
                findViewById<TextInputEditText>(R.id.etFatherAadhar).error = "Field Required"
            }else if (findViewById<TextInputEditText>(R.id.etMotherName).text.toString().isEmpty()) {
                findViewById<TextInputEditText>(R.id.etMotherName).requestFocus()
                findViewById<TextInputEditText>(R.id.etMotherName).error = "Field Required"
            }else if (findViewById<TextInputEditText>(R.id.etMotherAadhar).text.toString().isEmpty()) {
                findViewById<TextInputEditText>(R.id.etMotherAadhar).requestFocus()
                findViewById<TextInputEditText>(R.id.etMotherAadhar).error = "Field Required"
            }else if (findViewById<TextInputEditText>(R.id.etVillage).text.toString().isEmpty()) {
                findViewById<TextInputEditText>(R.id.etVillage).requestFocus()
                findViewById<TextInputEditText>(R.id.etVillage).error = "Field Required"
            }else if (findViewById<TextInputEditText>(R.id.etPost).text.toString().isEmpty()) {
                findViewById<TextInputEditText>(R.id.etPost).requestFocus()
                findViewById<TextInputEditText>(R.id.etPost).error = "Field Required"
            }else if (findViewById<TextInputEditText>(R.id.etState).text.toString().isEmpty()) {
                findViewById<TextInputEditText>(R.id.etState).requestFocus()
                findViewById<TextInputEditText>(R.id.etState).error = "Field Required"
            }else if (findViewById<TextInputEditText>(R.id.etPin).text.toString().isEmpty()) {
                findViewById<TextInputEditText>(R.id.etPin).requestFocus()
                findViewById<TextInputEditText>(R.id.etPin).error = "Field Required"
            }
            else if (findViewById<TextInputEditText>(R.id.etPin).text.toString().isEmpty()) {
                findViewById<TextInputEditText>(R.id.etPin).requestFocus()
                findViewById<TextInputEditText>(R.id.etPin).error = "Field Required"
            }
            else if (encoded_img.isNullOrEmpty()) {
                toast(context, "Birth Certificte Image require")
            }


            else {

                // Logs the whole Base64 payload, which can be long for a PDF.
                Log.e("encoded_img", encoded_img.toString())


                // Names, places and the date in words are uppercased; the date, both Aadhaar
                // numbers and the pincode are sent as typed.
                var user_name = findViewById<TextInputEditText>(R.id.etRegisterUserName).text.toString().uppercase()
                var gender = selectedValue
                var  dob = findViewById<TextView>(R.id.etDOB1).text.toString()
                var  dobInWords = findViewById<TextInputEditText>(R.id.etDOB2).text.toString().uppercase()
                var  placeOfBirth = findViewById<TextInputEditText>(R.id.etPlaceOfBirth).text.toString().uppercase()
                var  fatherName = findViewById<TextInputEditText>(R.id.etFatherName).text.toString().uppercase()
                var  fatherAadhaarNo = findViewById<TextInputEditText>(R.id.etFatherAadhar).text.toString()
                var  motherName = findViewById<TextInputEditText>(R.id.etMotherName).text.toString().uppercase()
                var  motherAadhaarNo = findViewById<TextInputEditText>(R.id.etMotherAadhar).text.toString()
                var  village_town = findViewById<TextInputEditText>(R.id.etVillage).text.toString().uppercase()
                var  post = findViewById<TextInputEditText>(R.id.etPost).text.toString().uppercase()
                var  tahsil = findViewById<TextInputEditText>(R.id.etTahshil).text.toString().uppercase()
                var  district = findViewById<TextInputEditText>(R.id.etDistrict).text.toString().uppercase()
                var  state = findViewById<TextInputEditText>(R.id.etState).text.toString().uppercase()
                var  pincode = findViewById<TextInputEditText>(R.id.etPin).text.toString()
                var  cus_id = userModel.cus_id
                var  device_name = AppCommonMethods.getDeviceName()
                var  device_id = AppCommonMethods.getDeviceId(this)
                var  app_version = AppPrefs.getStringPref("version", this)

                // calling register api
                birthCertificateReg(user_name, gender,dob,dobInWords,placeOfBirth,fatherName,fatherAadhaarNo,motherName,motherAadhaarNo,village_town,post,tahsil,district,state,pincode,encoded_img!!,
                    cus_id,device_name,device_id, app_version!!.toString(),birthcer_charge,file_type)

            }

        }

        // Runs once during onCreate, before any pick, so it logs the initial empty value.
        Log.e("encoded_img", encoded_img.toString())

        Log.e("gender_rd", rg.toString())



        // The date field is filled only through the picker; its text is the formatted date that
        // gets validated and sent.
        findViewById<TextView>(R.id.etDOB1).setOnClickListener { TodatePicker() }


        // Sets fromImageView before the permission check, so a result that arrives later is
        // matched to this view.
        findViewById<ImageView>(R.id.ivBirthCer).setOnClickListener {
            fromImageView="certificate"
            if (checkPermission()) {
                showPictureDialog()
            } else {
                requestPermission()
            }
        }

    }

    /**
     * Shows the progress bar and, when a network is present, forwards every field in the same
     * order to AppApiCalls.birthCertificateReg. The BIRTH_CERTIFICATE_REG URL also serves as the
     * flag that onAPICallCompleteListner matches.
     */
    fun birthCertificateReg(
        name: String,
        gender: String,
        dateOfBirth: String,
        dateOfBirthInWords: String,
        placeOfBirth: String,
        fatherName: String,
        fatherAadhaarNo: String,
        motherName: String,
        motherAadhaarNo: String,
        village_town: String,
        post:String,
        tahsil:String,
        district: String,
        state:String,
        pincode:String,
        birth_certificate:String,
        cus_id: String,

        deviceName: String,
        deviceId: String,
        appVersion: String,
        charge: String,

        file_type: String
    ) {

        // The bar is shown before the network check. onAPICallCompleteListner hides it, or the
        // no-network branch below.
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE // show progress bar

        // check whether network is available or not
        if (AppCommonMethods(this).isNetworkAvailable()) {

            //  API call for registration
            val mAPIcall = AppApiCalls(this, AppApiUrl.BIRTH_CERTIFICATE_REG, this)
            // Every argument is a String, so two swapped positions still compile; the order here
            // must match the parameter order of AppApiCalls.birthCertificateReg.
            mAPIcall.birthCertificateReg(
                name,
                gender,
                dateOfBirth,
                dateOfBirthInWords,
                placeOfBirth,
                fatherName,
                fatherAadhaarNo,
                motherName,
                motherAadhaarNo,
                village_town,
                post,tahsil,
                district,state,
                pincode,
                birth_certificate,
                cus_id,
                deviceName,
                deviceId,
                appVersion,
                charge,
                file_type
            )
        } else {
            // Without a network no request is made, so the bar is hidden here instead of in the
            // reply handler.
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE // hide progress bar
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }


    // Reports missing permissions when any of the three is denied
    private fun checkPermission(): Boolean {
        return if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            )
            != PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED
        ) {
            // When any of the three permissions is missing, the caller requests permissions.
            false
        } else {
            true
        }
    }

    /**
     * Requests all three permissions together under code 200, and the answer arrives in
     * onRequestPermissionsResult.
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
     * Only the first grant result, for CAMERA since it comes first in the requested array, decides
     * between the "Granted" and "Denied" toasts.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Permission Granted", Toast.LENGTH_SHORT).show()
            } else {
                var permissions = arrayOf<String>(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show()
                // Each of the three permissions that is still denied opens its own dialog, so up
                // to three can stack. OK in any of them asks for all three permissions again.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (android.content.pm.PackageManager.PERMISSION_GRANTED !=
                        ActivityCompat.checkSelfPermission(
                            this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
                    ) {
                        showMessageOKCancel(
                            "You need to allow access permissions",
                            DialogInterface.OnClickListener { dialog, which ->
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    requestPermission()
                                }
                            })
                    }
                    if (android.content.pm.PackageManager.PERMISSION_GRANTED !=
                        ActivityCompat.checkSelfPermission(
                            this,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        )
                    ) {
                        showMessageOKCancel(
                            "You need to allow access permissions",
                            DialogInterface.OnClickListener { dialog, which ->
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    requestPermission()
                                }
                            })
                    }
                    if (android.content.pm.PackageManager.PERMISSION_GRANTED !=
                        ActivityCompat.checkSelfPermission(
                            this,
                            Manifest.permission.CAMERA
                        )
                    ) {
                        showMessageOKCancel(
                            "You need to allow access permissions",
                            DialogInterface.OnClickListener { dialog, which ->
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    requestPermission()
                                }
                            })
                    }
                }
            }
        }
    }


    /**
     * Routes a picker result by request code. Each branch that succeeds updates the preview,
     * encoded_img and file_type together, so the submit sends a matching pair.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)
        // The gallery branch does not check resultCode; a cancelled pick usually returns null data
        // and is skipped by the null check.
        if (requestCode == GALLERY) {
            if (data != null) {
                val contentURI = data!!.data
                try {
                    // Decodes the full-size image from the content URI; only IOException is
                    // caught, which leaves the previous encoded_img in place.
                    val bitmap = MediaStore.Images.Media.getBitmap(this.contentResolver, contentURI)
                    if (fromImageView=="certificate") {
                        findViewById<ImageView>(R.id.ivBirthCer).setImageBitmap(bitmap)
                        // The bitmap goes through ImageUtil.convert, and the text it returns is
                        // what gets sent.
                        encoded_img =ImageUtil.convert(bitmap)
                        file_type="image"
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
        } else if (requestCode == CAMERA && resultCode == RESULT_OK && data != null) {
            // With no EXTRA_OUTPUT on the capture intent, the camera returns a small preview
            // bitmap under the "data" extra, and that bitmap is what gets encoded.
            val thumbnail = data!!.extras!!.get("data") as Bitmap?
            if (fromImageView=="certificate") {
                findViewById<ImageView>(R.id.ivBirthCer).setImageBitmap(thumbnail)
                encoded_img = ImageUtil.convert(thumbnail!!)
                file_type="image"
            }
        }else if (requestCode == PDF_FILE && data != null) {
            val pdfUri = data.data

            ConvertToString(data.data!!)
            file_type="pdf"

            pdfUri?.let {
                displayPdf(it)
            } ?: run {
                Toast.makeText(this, "Invalid PDF file", Toast.LENGTH_SHORT).show()
            }
        }
    }

     /**
      * Reads the whole file behind the URI into memory and stores its Base64 text in encoded_img.
      * On any exception inside the try, encoded_img is reset to "" so a failed read cannot be
      * submitted.
      */
     fun ConvertToString(uri: Uri) {

        uriString = uri.toString()
        Log.d("mydata", "onActivityResult: uri${uriString}")
        val dataType =contentResolver.getType(uri)
        // Keeps the MIME subtype, for example "application/pdf" becomes "pdf".
        extension = dataType!!.substringAfter("/")
        Log.e("mydata", dataType.toString())

        try {
            val inputStream = contentResolver.openInputStream(uri)

            // use closes the stream once reading ends, whether it returns or throws.
            bytes = inputStream.use { getBytes(it) }

            Log.d("data", "onActivityResult: bytes size=${bytes.size}")
            // Base64.DEFAULT wraps the output with line breaks, and the same wrapped text is what
            // encoded_img receives below.
            Log.d("data", "onActivityResult: Base64string=${Base64.encodeToString(bytes,Base64.DEFAULT)}")
            encoded_img = Base64.encodeToString(bytes,Base64.DEFAULT)
            Log.e("BASE64",ansValue)
        } catch (ex: Exception) {
            ex.printStackTrace()
            encoded_img = ""
            Log.d("error", "onActivityResult: %s".format(ex.toString()))
        }

    }

    /**
     * Renders only the first page of the PDF into a bitmap at the page's own size and shows it as
     * the preview. Open and render failures each show a toast.
     */
    private fun displayPdf(pdfUri: Uri) {
        try {
            val parcelFileDescriptor: ParcelFileDescriptor? = contentResolver.openFileDescriptor(pdfUri, "r")

            parcelFileDescriptor?.let { fileDescriptor ->
                // The page must be closed before the renderer, since PdfRenderer allows one open
                // page at a time and close() fails while one is open. Closing the renderer also
                // closes the descriptor it took ownership of; each use closes also on an error.
                fileDescriptor.use {
                    PdfRenderer(fileDescriptor).use { pdfRenderer ->
                        pdfRenderer.openPage(0).use { page -> // Open the first page
                            val bitmap = Bitmap.createBitmap(page.width, page.height, Bitmap.Config.ARGB_8888)
                            // Null clip and transform draw the whole page scaled to fill the
                            // bitmap, which has the same size as the page.
                            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                            findViewById<ImageView>(R.id.ivBirthCer).setImageBitmap(bitmap)
                        }
                    }
                }
            } ?: run {
                Toast.makeText(this, "Failed to open PDF", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this, "Failed to display PDF", Toast.LENGTH_SHORT).show()
        }
    }
     /**
      * Copies the stream in 1024-byte chunks until read returns -1. For example, a 2500-byte file
      * is read as 1024, 1024 and 452 bytes. A null stream throws NullPointerException, which
      * ConvertToString catches with its other errors.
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

    private fun handleSelectedPdf(pdfUri: Uri) {
        Toast.makeText(this, "Selected PDF: $pdfUri", Toast.LENGTH_SHORT).show()
    }


    /**
     * Cancel has no listener, so it only closes the dialog.
     */
    private fun showMessageOKCancel(
        message: String,
        okListener: DialogInterface.OnClickListener
    ) {
        AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton("OK", okListener)
            .setNegativeButton("Cancel", null)
            .create()
            .show()
    }

    /**
     * The item index picks the source: 0 for the gallery, 1 for the camera, 2 for a PDF.
     */
    private fun showPictureDialog() {
        val pictureDialog = AlertDialog.Builder(this)
        pictureDialog.setTitle("Select Action")
        val pictureDialogItems = arrayOf("Select photo from Gallery", "Capture photo from Camera", "Select PDF file")

        pictureDialog.setItems(pictureDialogItems) { _, which ->
            when (which) {
                0 -> choosePhotoFromGallary()
                1 -> takePhotoFromCamera()
                2 -> selectPdfFile()
            }
        }
        pictureDialog.show()
    }

    private fun selectPdfFile() {
        // file_type is set to "pdf" when a PDF result arrives. It is sent with whatever
        // encoded_img holds at submit time.
        val pdfIntent = Intent(Intent.ACTION_GET_CONTENT)
        // The MIME filter limits the picker to PDF documents.
        pdfIntent.type = "application/pdf"
        startActivityForResult(pdfIntent, PDF_FILE)
    }

    public fun choosePhotoFromGallary() {
        val galleryIntent = Intent(
            Intent.ACTION_PICK,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        )
        // The result comes back under GALLERY, and its data URI is decoded in onActivityResult.
        startActivityForResult(galleryIntent, GALLERY)
    }

    private fun takePhotoFromCamera() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // No output file is given, so only the preview bitmap in the result extras is available.
        startActivityForResult(intent, CAMERA)
    }


    /**
     * Opens a date picker set to today. The chosen date is written into the date field and also
     * passed to getAge.
     */
    fun TodatePicker() {
        val c: Calendar = Calendar.getInstance()
        val year: Int = c.get(Calendar.YEAR)
        val month: Int = c.get(Calendar.MONTH)
        val day: Int = c.get(Calendar.DAY_OF_MONTH)


        val dpd = DatePickerDialog(
            this,
            DatePickerDialog.OnDateSetListener { view, mYear, mMonth, mDay ->
                var mmMonth = mMonth + 1
                // Month and day are not zero-padded, so March 7, 2019 becomes "2019-3-7".
                var date = mYear.toString() + "-" + mmMonth + "-" + mDay.toString()
                // Calendar months are zero-based
                userAge = getAge(mYear, mMonth, mDay)
                Log.e("Age", userAge)
                findViewById<TextView>(R.id.etDOB1).setText(date)
            },
            year,
            month,
            day
        )
        dpd.show()
    }

    /**
     * Takes a zero-based month, as the picker supplies it, and returns whole years between that
     * date and today as text.
     */
    private fun getAge(year: Int, month: Int, day: Int): String {
        val dob = Calendar.getInstance()
        val today = Calendar.getInstance()
        // Sets year, month and day on a copy of now, keeping the current time of day; only the
        // date parts are compared below.
        dob[year, month] = day
        var age = today[Calendar.YEAR] - dob[Calendar.YEAR]
        // Subtracts a year while this year's month and day are still before the birth month and day.
        // For example, years 10 apart with today in May and the birth in July give 9.
        if (today[Calendar.MONTH] < dob[Calendar.MONTH] ||
            (today[Calendar.MONTH] == dob[Calendar.MONTH] && today[Calendar.DAY_OF_MONTH] < dob[Calendar.DAY_OF_MONTH])) {
            age--
        }
        return age.toString()

    }


    /**
     * Handles only replies whose flag is BIRTH_CERTIFICATE_REG. A result that is not a JSON object
     * with "status" and "message" throws JSONException here.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag.equals(AppApiUrl.BIRTH_CERTIFICATE_REG)) {
            Log.e(AppApiUrl.BIRTH_CERTIFICATE_REG, result)


            val jsonObject = JSONObject(result)
            var status = jsonObject.getString("status")
            Log.e("status", status)

            // if registration details were submitted successfully, close this page
            if (status.contains("true")) {
                findViewById<ProgressBar>(R.id.progress_bar).visibility =
                    View.INVISIBLE // hide progress bar

                toast(this, jsonObject.getString("message"))
                // Leaves the screen after success, so a second tap cannot send the same request
                // from this page.
                onBackPressed()
            } else {
                findViewById<ProgressBar>(R.id.progress_bar).visibility =
                    View.INVISIBLE // hide progress bar

                toast(this, jsonObject.getString("message"))
            }

        }

    }
}
