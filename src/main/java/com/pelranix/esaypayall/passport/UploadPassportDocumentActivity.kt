/*
 * Collects five identity-document images and submits a passport application for the signed-in
 * user. onCreate reads the stored user and the applicant details passed in the Intent, then wires
 * each document image: a tap checks the camera permission, records which slot was tapped in
 * fromImageView and opens a camera-or-gallery chooser. onActivityResult uses that slot to show the
 * returned bitmap and keep its ImageUtil.convert string. Submit first fetches the charges (flag
 * GET_PASSPORT_CHARGES) and shows them in a dialog; its OK button sends the application (flag
 * GET_PASSPORT). Both replies arrive in onAPICallCompleteListner, which branches on the flag.
 */
package com.pelranix.esaypayall.passport

import android.Manifest
import android.annotation.SuppressLint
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

import com.google.gson.Gson
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs
import com.pelranix.esaypayall.utils.ImageUtil
import com.pelranix.esaypayall.utils.toast

import java.io.IOException

import kotlinx.android.synthetic.main.activity_upload_passport_document.*

import org.json.JSONObject

class UploadPassportDocumentActivity : AppCompatActivity(),AppApiCalls.OnAPICallCompleteListener {
    /**
     * Filled in onCreate from the "userModel" preference; only its cus_id is read, when the
     * application is sent from the charge dialog.
     */
    lateinit var userModel:UserModel

    /**
     * Slot tag set just before the picker opens ("aadhaar", "pan", "voterId", "birthCert" or
     * "dl"). onActivityResult reads it to decide which view and field get the image, so it must be
     * set before the picker is launched.
     */
    var fromImageView:String=""

    /**
     * Each image field holds the ImageUtil.convert string of the chosen bitmap; it stays empty
     * until that slot gets an image, and submit checks exactly this emptiness.
     */
    var imgAadhaarCard:String =""
    var imgPanCard:String =""
    var imgVoterId:String=""
    var imgBirthCertificate:String=""
    var imgDrivingLicense:String=""

    //permission request code
    private val PERMISSION_REQUEST_CODE = 200
    //gallery pick code
    private val GALLERY = 1
    //camera pick code
    private var CAMERA = 2

    /**
     * Applicant details copied from the launching Intent; they are passed unchanged to the charges
     * request and to the application request.
     */
    var passport_category:String=""
    var applicant_name:String=""
    var applicant_email:String=""
    var applicant_phone:String=""
    var applicant_aadhar_no:String =""
    var selectedPage:String=""





    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upload_passport_document)

        //get the saved registered user data from preference
        var gson= Gson()
        // Gson turns the stored JSON back into a UserModel; userModel is lateinit and is only read
        // later, in the charge dialog.
        var json =AppPrefs.getStringPref("userModel",this)
        userModel=gson.fromJson(json, UserModel::class.java)

        val intent = getIntent()
        // toString on a missing extra gives the text "null" rather than an empty string, so these
        // fields are never empty even when the caller left an extra out.
        passport_category= intent.getStringExtra("passport_category").toString()
        applicant_name=intent.getStringExtra("applicant_name").toString()
        applicant_email=intent.getStringExtra("applicant_email").toString()
        applicant_phone=intent.getStringExtra("applicant_phone").toString()
        applicant_aadhar_no=intent.getStringExtra("applicant_aadhar_no").toString()
        selectedPage=intent.getStringExtra("pages").toString()



        //back button
        ivBackBtnpp.setOnClickListener {
            onBackPressed()
        }


//        --------------------Upload Aadhaar card------------------------------------
        ivUploadAadhaarPP.setOnClickListener({

            // Both picker paths, camera and gallery, depend only on the camera permission. When
            // the permission is missing, only the request is made, and the chooser opens on a
            // later tap once the permission is granted.
            if(checkPermission()){
                fromImageView="aadhaar"
                showPictureDialog()
            }else{
                requestPermission()
            }

        })


//        -------------------Upload Pan card--------------------------------------------
        ivUploadPanPP.setOnClickListener({

            if(checkPermission()){
                fromImageView="pan"
                showPictureDialog()
            }else{
                requestPermission()
            }

        })

//        -------------------Upload voter id-----------------------------------------
        ivVoterIdPP.setOnClickListener({

            if(checkPermission()){
                fromImageView="voterId"
                showPictureDialog()
            }else{
                requestPermission()
            }

        })

//        --------------------Upload Birthday certificate---------------------------------
        ivBirthdayCertPP.setOnClickListener({

            if(checkPermission()){
                fromImageView="birthCert"
                showPictureDialog()
            }else{
                requestPermission()
            }

        })


//        ---------------------upload driving license---------------------------------------
        ivDrivingLicensePP.setOnClickListener({

            if(checkPermission()){
                fromImageView="dl"
                showPictureDialog()
            }else{
                requestPermission()
            }

        })

//        -------------------------on submit--------------------------------------------------

        btnSubmitPP.setOnClickListener {
            Log.d("BTN_CLICKED","btn_clicked")

            // The checks run in a fixed order and only the first missing item is reported; for
            // example, with Aadhaar and PAN uploaded but no voter ID, only "Upload Voter ID
            // please" is shown.
            if (imgAadhaarCard.isEmpty()){
                toast(this,"Upload Aadhaar Card please")
            }else if (imgPanCard.isEmpty()){
                toast(this,"Upload Pan Card please")
            }else if (imgVoterId.isEmpty()){
                toast(this,"Upload Voter ID please")
            }else if (imgBirthCertificate.isEmpty()){
                toast(this,"Upload Birthday Certificate please")
            }else if (imgDrivingLicense.isEmpty()){
                toast(this,"Upload Driving License please")
            }else if (!cb_termsConditions.isChecked){
                toast(this,"Please Agree Terms and Conditions by Checking the Check Box")

            } else{
                // Nothing is sent here; the application request goes out only after the user
                // confirms the fetched charges in the dialog.
                getPassportCharges(passport_category,selectedPage)

            }

        }

    }


    //---------------------------------------Permission Part------------------------------------------
//check permission
    private fun checkPermission(): Boolean {
        // Only CAMERA is checked, even though requestPermission also asks for the two storage
        // permissions.
        val permissionState = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
        if (permissionState != PackageManager.PERMISSION_GRANTED) {
            return false
        }
        return true
    }



    fun choosePhotoFromGallary() {

        // ACTION_PICK on the external images URI returns a content URI in the result Intent, which
        // onActivityResult decodes under request code GALLERY.
        val galleryIntent = Intent(Intent.ACTION_PICK,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI)

        startActivityForResult(galleryIntent, GALLERY)
    }

    @SuppressLint("QueryPermissionsNeeded")
    private fun takePhotoFromCamera() {
        // Without an output URI, the camera app returns only a small thumbnail bitmap in the
        // "data" extra, which the CAMERA branch of onActivityResult reads.
        val intent= Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        startActivityForResult(intent,CAMERA)


    }


    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a cancelled result is dropped here; any other result code goes on to the
        // request-code branches.
        if (resultCode == Activity.RESULT_CANCELED) {
            return
        }
        if (requestCode == GALLERY) {
            if (data != null) {
                // The content URI is decoded to a full bitmap through the ContentResolver; a read
                // failure is caught below and shown as a toast, and the slot keeps its old value.
                val contentURI = data!!.data
                try {
                    val bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), contentURI)

                    // A fromImageView value that matches none of the five tags leaves every slot
                    // unchanged.
                    if (fromImageView=="aadhaar"){
                        ivUploadAadhaarPP.setImageBitmap(bitmap)
                        imgAadhaarCard=ImageUtil.convert(bitmap)

                    }else if (fromImageView=="pan"){
                        ivUploadPanPP.setImageBitmap(bitmap)
                        imgPanCard=ImageUtil.convert(bitmap)

                    }else if (fromImageView=="voterId"){
                        ivVoterIdPP.setImageBitmap(bitmap)
                        imgVoterId=ImageUtil.convert(bitmap)

                    }else if (fromImageView=="birthCert"){
                        ivBirthdayCertPP.setImageBitmap(bitmap)
                        imgBirthCertificate=ImageUtil.convert(bitmap)

                    }else if (fromImageView=="dl"){
                        ivDrivingLicensePP.setImageBitmap(bitmap)
                        imgDrivingLicense=ImageUtil.convert(bitmap)
                    }



                } catch (e: IOException) {
                    e.printStackTrace()
                    toast(this, "Unable to read the selected image")

                }

            }

        } else if (requestCode == CAMERA) {
            // The CAMERA branch reads the "data" extra as a nullable Bitmap, and the branches
            // below convert it with a non-null assertion.
            val thumbnail = data!!.getExtras()!!.get("data") as Bitmap?



            if (fromImageView=="aadhaar"){
                ivUploadAadhaarPP.setImageBitmap(thumbnail)
                imgAadhaarCard=ImageUtil.convert(thumbnail!!)

            }else if (fromImageView=="pan"){
                ivUploadPanPP.setImageBitmap(thumbnail)
                imgPanCard=ImageUtil.convert(thumbnail!!)

            }else if (fromImageView=="voterId"){
                ivVoterIdPP.setImageBitmap(thumbnail)
                imgVoterId=ImageUtil.convert(thumbnail!!)

            }else if (fromImageView=="birthCert"){
                ivBirthdayCertPP.setImageBitmap(thumbnail)
                imgBirthCertificate=ImageUtil.convert(thumbnail!!)

            }else if (fromImageView=="dl"){
                ivDrivingLicensePP.setImageBitmap(thumbnail)
                imgDrivingLicense=ImageUtil.convert(thumbnail!!)
            }



        }
    }


// showing a picture choosing dialog where user can select the entity kind of photo picker method
    private fun showPictureDialog(): Unit {
        val pictureDialog = AlertDialog.Builder(this)
        pictureDialog.setTitle("Select Action")
        val pictureDialogItems = arrayOf<String>("Capture photo from Camera", "Upload from Gallery")
        // The index of the tapped item chooses the action: 0 opens the camera and 1 opens the
        // gallery, in the order of pictureDialogItems.
        pictureDialog.setItems(pictureDialogItems
        ) { dialog, which ->
            when (which) {
                // for capturing photo form camera
                0 -> takePhotoFromCamera()
                // for choosing from gallery
                1 -> choosePhotoFromGallary()
            }
        }
        pictureDialog.show()

    }

    private fun requestPermission() {
        // All three permissions are asked for under PERMISSION_REQUEST_CODE.
        ActivityCompat.requestPermissions(
            this, arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,

                ), PERMISSION_REQUEST_CODE
        )
    }


    //---------------------------------------------------on back pressed------------------------

    override fun onBackPressed() {
        // The default back action finishes this activity, and the next two lines then open
        // SelectPassportActivity, so back always returns to the category screen.
        super.onBackPressed()
        startActivity(Intent(this, SelectPassportActivity::class.java))
        finish()
    }



//    ---------------------------------------apply passport--------------------------------------------------------
    private fun applyForPassPort(cus_id:String,passport_category:String,applicant_name:String,applicant_email:String,applicant_phone:String,applicant_aadhar_no:String,applicant_aadhar_img:String,applicant_pancard_img:String,applicant_voter_id_img:String,applicant_birthcer_or_10th:String,applicant_driving_license:String, pages:String,amount:String){
        // The progress bar stays visible until the GET_PASSPORT branch of the callback hides it,
        // or is hidden at once below when there is no network.
        pb_uploadDocPp.visibility = View.VISIBLE

        val mAppCommonMethods = AppCommonMethods(this)

        if (mAppCommonMethods.isNetworkAvailable()) {
            // The "GET_PASSPORT" tag given here comes back as the flag in
            // onAPICallCompleteListner, which is how this reply is told apart from the charges
            // reply.
            val mAPIcall = AppApiCalls(this, "GET_PASSPORT", this)
            mAPIcall.submitPassport(cus_id,passport_category,applicant_name,applicant_email,applicant_phone,applicant_aadhar_no,applicant_aadhar_img,applicant_pancard_img,applicant_voter_id_img,applicant_birthcer_or_10th,applicant_driving_license,pages,amount)
        } else {
            pb_uploadDocPp.visibility = View.GONE
            btnSubmitPP.setEnabled(true)
            toast(this, this.getString(R.string.error_internet))
        }
    }
// -------------------------------Get passport Charges------------------------------------
    private fun getPassportCharges(category:String,pages:String){
        pb_uploadDocPp.visibility = View.VISIBLE
        // The button is re-enabled in the GET_PASSPORT branch of the callback, or at once when
        // there is no network.
        btnSubmitPP.setEnabled(false)


        val mAppCommonMethods = AppCommonMethods(this)

        if (mAppCommonMethods.isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, "GET_PASSPORT_CHARGES", this)
            mAPIcall.getPassportCharges(category,pages)
        } else {
            pb_uploadDocPp.visibility = View.GONE
            btnSubmitPP.setEnabled(true)
            toast(this, this.getString(R.string.error_internet))
        }
    }

    /**
     * Handles both requests made by this activity, branching on the tag passed to AppApiCalls.
     * Both branches parse result as a JSON object with a "status" string and show "message" when
     * it is not successful.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {

        //        -------------------------step1 result=================
        if(flag=="GET_PASSPORT"){
            // Hiding the progress bar and re-enabling submit happen before parsing, so both run
            // even when the JSON turns out to be invalid.
            pb_uploadDocPp.visibility = View.GONE
            btnSubmitPP.setEnabled(true)
            Log.e("GET_PASSPORT",result)

            var mJsonObject = JSONObject(result)
            // getString throws a JSONException when the reply has no "status" key.
            val status = mJsonObject.getString("status");

            Log.e("status",status)

            // Success is tested with a substring match, so "true" passes and "false" does not; the
            // match is case-sensitive.
            if (status.contains("true")) {
                toast(this,mJsonObject.getString("message"))
                startActivity(Intent(this, SelectPassportActivity::class.java))
                finish()


            } else {
                toast(this,mJsonObject.getString("message"))

            }

        }
        //        ------------------get passport Charges-------------------------------------
        if(flag=="GET_PASSPORT_CHARGES"){

            // In this branch, submit is not re-enabled; the flow goes on through the charge
            // dialog, whose OK button starts the application request.
            pb_uploadDocPp.visibility = View.GONE
            Log.e("GET_PASSPORT_CHARGES",result)

            var mJsonObject = JSONObject(result)
            val status = mJsonObject.getString("status");

            Log.e("status",status)

            if (status.contains("true")) {
                // Only the first entry of the "result" array is read; an empty array makes
                // getJSONObject(0) throw.
                val aryresult = mJsonObject.getJSONArray("result")

                // The four fields are read as strings and shown exactly as the server sends them;
                // Total is also the amount passed to the application request.
                val notifyJsonOnject = aryresult.getJSONObject(0)

                val Category_name=notifyJsonOnject.getString("Category_name")
                val Fee=notifyJsonOnject.getString("Fee")
                val Consultancy_fees=notifyJsonOnject.getString("Consultancy_fees")
                val Total=notifyJsonOnject.getString("Total")



                showChargeDialog(Category_name,Fee,Consultancy_fees,Total)


            } else {
                toast(this,mJsonObject.getString("message"))

            }

        }


    }

    /**
     * Shows the fetched charges and holds the only path to applyForPassPort; the dialog cannot be
     * cancelled from outside, and it closes only through its two cancel controls or OK.
     */
    private fun showChargeDialog(Category_name:String,Fee:String,Consultancy_fees:String,Total:String) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // setCancelable(false) ignores back presses and outside taps, so the user must pick one of
        // the dialog's own buttons.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_passport_charges)

        val window = dialog.window
        if (window != null) {
            window.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }

        val titleCharge = dialog.findViewById(R.id.tvTitleChargesPP) as TextView
        val ivCancelDialog = dialog.findViewById(R.id.ivCancelDialogPP) as ImageView

        val tvCategoryNamePP = dialog.findViewById(R.id.tvCategoryNamePP) as TextView
        val tvCategoryFeesPP = dialog.findViewById(R.id.tvCategoryFees) as TextView
        val counsultancy = dialog.findViewById(R.id.tvConsultancyFeesPP) as TextView
        val totalFees = dialog.findViewById(R.id.tvTotalFeesPP) as TextView

        val btnCancel = dialog.findViewById(R.id.btnCancel) as Button
        val btnOk = dialog.findViewById(R.id.btnOk) as Button


        // For example, a Total of "1500" gives the title "₹1500 Amount will be deducted".
        titleCharge.text="₹"+Total+" Amount will be deducted"
        // Only these four category codes get a label; any other code leaves the name view with its
        // text from the layout.
        if (Category_name=="new_passport"){
            tvCategoryNamePP.text="New Passport Fees"
        }else if (Category_name=="reissue_passport"){
            tvCategoryNamePP.text="Re-Issue Passport Fees"

        }else if (Category_name=="new_passport_tatkal"){
            tvCategoryNamePP.text="New Passport(Tatkal) Fees"

        }else if (Category_name=="reissue_passport_tatkal"){
            tvCategoryNamePP.text="Re-Issue Passport(Tatkal) Fees"

        }
        tvCategoryFeesPP.text=Fee
        totalFees.text=Total
        counsultancy.text=Consultancy_fees

        btnCancel.setOnClickListener {
            dialog.dismiss()
        }

        ivCancelDialog.setOnClickListener {
            dialog.dismiss()
        }
        btnOk.setOnClickListener {
            // The request is started before the dialog is dismissed, and it sends the stored image
            // strings together with the applicant fields and the Total shown in this dialog.
            applyForPassPort(userModel.cus_id,passport_category,applicant_name,applicant_email,applicant_phone,applicant_aadhar_no,imgAadhaarCard,imgPanCard,imgVoterId,imgBirthCertificate,imgDrivingLicense, selectedPage,Total)
            dialog.dismiss()

        }
        dialog.show()
    }
}
