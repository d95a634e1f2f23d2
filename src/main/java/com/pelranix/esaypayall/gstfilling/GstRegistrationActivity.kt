/*
 * Collects a GST registration request on one screen. It reads the signed-in user from preferences,
 * loads help text, organization types and business categories from the server, and checks the form
 * before anything is sent. Every server call goes through AppApiCalls with a flag string, and
 * every reply comes back to onAPICallCompleteListner, which branches on that same flag. Submit
 * follows a fixed chain: field checks, a charge lookup, a dialog showing the fee, then one
 * application call with all form values and the PAN image string. The two dropdown ids, the image
 * string and the submit button's enabled state are shared by the click handlers and the reply
 * handler, so that chain only works in this order.
 */
package com.pelranix.esaypayall.gstfilling

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import android.text.Html
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView.OnItemClickListener
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.model.BusinessCategoryModel
import com.pelranix.esaypayall.model.GstOrganizationModel
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs
import com.pelranix.esaypayall.utils.ImageUtil
import com.pelranix.esaypayall.utils.toast
import java.io.IOException
import kotlinx.android.synthetic.main.activity_gst_registration.*
import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as its own API listener. Each AppApiCalls built here gets this activity as its first
 * argument and again as the listener that receives the reply.
 */
class GstRegistrationActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {
    /**
     * Overwritten once per row while organization types are parsed, so after a parse it holds the
     * last row. Nothing reads it; the list below is what the dropdown uses.
     */
    lateinit var gstOrganizationModel: GstOrganizationModel
    /**
     * Overwritten once per row while business categories are parsed, in the same way as
     * gstOrganizationModel.
     */
    lateinit var businessCategoryModel: BusinessCategoryModel
    /**
     * Rebuilt from the stored preference in onCreate. Its cus_id goes with every server call, so
     * it must be set before any request is made.
     */
    lateinit var userModel: UserModel
    /**
     * Records which image view opened the picker. Only "pan" is ever set, and onActivityResult
     * applies the picked bitmap only when the value matches.
     */
    var fromImageView = ""
    /**
     * Passed to requestPermissions so that a permission reply can be matched to this request.
     */
    private val PERMISSION_REQUEST_CODE: Int = 200
    /**
     * Request codes that onActivityResult compares to tell a gallery pick from a camera capture,
     * so the two values must stay distinct.
     */
    private val GALLERY = 1
    private var CAMERA = 2
    /**
     * Holds the PAN image as the string ImageUtil.convert returns. It stays empty until a picture
     * is chosen, and submit stops while it is empty. The string is sent as pan_img.
     */
    var imgPanCard = ""
    /**
     * Filled from the organization type reply and cleared before each parse, so a repeated reply
     * replaces the rows instead of appending to them.
     */
    private val gstOrganizationList: MutableList<GstOrganizationModel> = ArrayList()
    /**
     * Filled from the business category reply and cleared before each parse, in the same way as
     * gstOrganizationList.
     */
    private val businessCategoryList: MutableList<BusinessCategoryModel> = ArrayList()
    /**
     * Holds only Male and Female, added by setGender.
     */
    private val genderList: MutableList<String> = ArrayList()
    /**
     * This is set only when a row is picked from the dropdown, and it is cleared whenever the
     * field's text changes. Submit requires both the field's text and this id.
     */
    private var selectedOrganizationId = ""
    /**
     * Follows the same rule as selectedOrganizationId, but for the business category field. It
     * receives business_cat_id of the picked row.
     */
    private var selectedBusinessCategoryId = ""

    /**
     * Builds the screen, starts three independent server loads and wires the form controls. The
     * charge lookup and the application call start later, from submit and the fee dialog.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gst_registration)
        // The user record is stored as JSON text under the key userModel, and Gson turns it back
        // into a UserModel. This screen expects that preference to hold a saved user record.
        val  gson: Gson? = Gson()
        val  value: String = AppPrefs.getStringPref("userModel", this)
        userModel = gson!!.fromJson(value, UserModel::class.java)
        // These three loads run at the same time and share one progress bar. Each reply hides the
        // bar, so it disappears with the first reply rather than the last.
        getGstSupport(userModel.cus_id)
        getGSTOrganisationtype(userModel.cus_id)
        getBusinessCategory(userModel.cus_id)
        // Gender suggestions are local, so this needs no network and no reply.
        setGender()
        // Any edit to the field clears the stored id, whether the user types or picks from the
        // dropdown. A pick still ends with an id: AutoCompleteTextView first writes the row text
        // into the field and then calls the item click listener, which sets the id again.
        et_OraganizationTypeReg.doAfterTextChanged { selectedOrganizationId = "" }
        et_BuisinessCategoryGst.doAfterTextChanged { selectedBusinessCategoryId = "" }
        // The picker opens only when CAMERA is already granted. Otherwise the permission prompt is
        // shown, and the picker opens on a later tap once checkPermission sees CAMERA granted.
        ivPanGst.setOnClickListener {
            if (checkPermission()) {
                fromImageView = "pan"
                showPictureDialog()
            } else {
                requestPermission()
            }
        }
        ivBackBtnGstReg.setOnClickListener {
            onBackPressed()
        }
        // Checking this box shows the WhatsApp number row, and submit then requires a number of
        // ten or more characters.
        cb_YesGst.setOnCheckedChangeListener { _, b ->
            ll_whatsApp.isVisible = b
        }
        // Checking this box shows the residential address rows. Submit then validates them and
        // showChargeDialog sends their values. Otherwise the business address values go in their
        // place.
        cb_NoBAGst.setOnCheckedChangeListener { _, b ->
            ll_residentialAddress.isVisible = b
        }
        // Checks run top to bottom and stop at the first failure. That field gets focus and an
        // error or a toast, so one problem is reported per tap. The order is PAN, image, name,
        // enterprise name, organization type, email, mobile, gender, WhatsApp, the business
        // address parts, business category and terms, then the residential parts if shown. Passing
        // every check only fetches the fee. Nothing is submitted until the fee dialog is
        // confirmed.
        btnSubmitGst.setOnClickListener {
            // The PAN text must have at least ten characters, and the length check alone already
            // rules out empty text. ABCDE1234F passes, while any nine-character entry fails here.
            if(etPanGst.text.toString().isNotEmpty() && etPanGst.text.toString().length>=10)
            {
                if(imgPanCard.isEmpty())
                {
                    toast("Please Upload Pan Card ")
                }
                else{
                    if(etNamePanGst.text.toString().isEmpty())
                    {
                        etNamePanGst.requestFocus()
                        etNamePanGst.error = "Please Enter Valid Name"
                    }
                    else{
                        if(etEnterprizeNamePanGst.text.toString().isEmpty())
                        {
                            etEnterprizeNamePanGst.requestFocus()
                            etEnterprizeNamePanGst.error = "Please Enter Valid Enterprise Name"
                        }
                        else{
                            // Text alone is not enough. If a name is typed in full but no row is
                            // picked, the id stays empty and the check fails here.
                            if(et_OraganizationTypeReg.text.toString().isEmpty() || selectedOrganizationId.isEmpty())
                            {
                                et_OraganizationTypeReg.requestFocus()
                                toast("Please Select Valid Organization Type")
                            }
                            else{
                                if(etEmailGst.text.toString().isEmpty())
                                {
                                    etEmailGst.requestFocus()
                                    etEmailGst.error = "Please Enter Valid Email"
                                }
                                else{
                                    if(etMobileGst.text.toString().isEmpty())
                                    {
                                        etMobileGst.requestFocus()
                                        etMobileGst.error = "Please Enter Valid mobile"
                                    }
                                    else{
                                        // Only the text is checked, so a typed value that is not
                                        // in the list is accepted.
                                        if(et_GenderGst.text.toString().isEmpty())
                                        {
                                            et_GenderGst.requestFocus()
                                            toast("Please Select Valid Gender")
                                        }
                                        else{
                                            if(et_GenderGst.text.toString().isEmpty())
                                            {
                                                et_GenderGst.requestFocus()
                                                toast("Please Select Valid Gender")
                                            }
                                            else {
                                                // && binds tighter than ||, so this passes when the
                                                // box is unchecked or when the number has ten or
                                                // more characters. With the box checked, 98765 fails
                                                // and 9876543210 passes.
                                                if (etWhatsAppNoGst.text.toString()
                                                        .isNotEmpty() && etWhatsAppNoGst.text.toString().length >= 10
                                                    || !cb_YesGst.isChecked
                                                ) {

                                                    // The business address parts are plain text checks.
                                                    // Each part only has to be non-empty.
                                                    if (etTalukaGst.text.toString().isEmpty()) {
                                                        etTalukaGst.requestFocus()
                                                        etTalukaGst.error = "Please Enter Valid Taluka"
                                                    } else {
                                                        if (etDistrictGst.text.toString().isEmpty()) {
                                                            etDistrictGst.requestFocus()
                                                            etDistrictGst.error =
                                                                "Please Enter Valid District"
                                                        } else {
                                                            if (etStateGst.text.toString().isEmpty()) {
                                                                etStateGst.requestFocus()
                                                                etStateGst.error =
                                                                    "Please Enter Valid State"
                                                            } else {

                                                                if (etBusinessAddressGst.text.toString()
                                                                        .isEmpty()
                                                                ) {
                                                                    etBusinessAddressGst.requestFocus()
                                                                    etBusinessAddressGst.error =
                                                                        "Please Enter Valid Business Address"
                                                                } else {
                                                                    if (etLandmarkGst.text.toString()
                                                                            .isEmpty()
                                                                    ) {
                                                                        etLandmarkGst.requestFocus()
                                                                        etLandmarkGst.error =
                                                                            "Please Enter Valid Landmark "
                                                                    } else {
                                                                        if (etPincodeGst.text.toString()
                                                                                .isEmpty()
                                                                        ) {
                                                                            etPincodeGst.requestFocus()
                                                                            etPincodeGst.error =
                                                                                "Please Enter Valid Pincode "
                                                                        } else {
                                                                            // As with organization type, the text and the id
                                                                            // picked from the dropdown must both be present.
                                                                            if (et_BuisinessCategoryGst.text.toString()
                                                                                    .isEmpty() || selectedBusinessCategoryId.isEmpty()
                                                                            ) {
                                                                                et_BuisinessCategoryGst.requestFocus()
                                                                                toast("Please select Business Category")
                                                                            } else {
                                                                                // The terms box is checked last among the
                                                                                // always-required fields, so its toast appears only
                                                                                // after every field above it has passed.
                                                                                if (!cb_termsConditionsGst.isChecked) {
                                                                                    toast("Please Agree Terms and Conditions by Checking the Check Box")
                                                                                } else {
                                                                                    // The residential rows are validated only while the
                                                                                    // box that shows them is checked. Otherwise the
                                                                                    // charge lookup starts at once.
                                                                                    if (cb_NoBAGst.isChecked) {
                                                                                        if (etTalukaGstRA.text.toString()
                                                                                                .isEmpty()
                                                                                        ) {
                                                                                            etTalukaGstRA.requestFocus()
                                                                                            etTalukaGstRA.error =
                                                                                                "Enter Taluka Please"
                                                                                        } else {

                                                                                            if (etDistrictGstRA.text.toString()
                                                                                                    .isEmpty()
                                                                                            ) {
                                                                                                etDistrictGstRA.requestFocus()
                                                                                                etDistrictGstRA.error =
                                                                                                    "Enter District Please"
                                                                                            } else {
                                                                                                if (etStateGstRA.text.toString()
                                                                                                        .isEmpty()
                                                                                                ) {
                                                                                                    etStateGstRA.requestFocus()
                                                                                                    etStateGstRA.error =
                                                                                                        "Enter State Please"
                                                                                                } else {
                                                                                                    if (etAddressGstRA.text.toString()
                                                                                                            .isEmpty()
                                                                                                    ) {
                                                                                                        etAddressGstRA.requestFocus()
                                                                                                        etAddressGstRA.error =
                                                                                                            "Enter residential address please"
                                                                                                    } else {
                                                                                                        if (etLandmarkGstRA.text.toString()
                                                                                                                .isEmpty()
                                                                                                        ) {
                                                                                                            etLandmarkGstRA.requestFocus()
                                                                                                            etLandmarkGstRA.error =
                                                                                                                "Enter residential address please"
                                                                                                        } else {
                                                                                                            if (etPincodeGstRA.text.toString()
                                                                                                                    .isEmpty()
                                                                                                            ) {
                                                                                                                etPincodeGstRA.requestFocus()
                                                                                                                etPincodeGstRA.error =
                                                                                                                    "Enter pincode please"
                                                                                                            } else {
                                                                                                                // Every residential check has passed, so the fee is
                                                                                                                // fetched. Its reply opens the fee dialog.
                                                                                                                getGstRegistrationCharges(
                                                                                                                    userModel.cus_id
                                                                                                                )

                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    } else {
                                                                                        // The residential rows are hidden, so the fee is
                                                                                        // fetched with no further checks.
                                                                                        getGstRegistrationCharges(
                                                                                            userModel.cus_id
                                                                                        )

                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }

                                                        }
                                                    }


                                                } else {
                                                    etWhatsAppNoGst.requestFocus()
                                                    etWhatsAppNoGst.error = "Please Enter Valid WhatsApp Number"
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            else{
                etPanGst.requestFocus()
                etPanGst.error = "Please Enter a Valid Pan Number"
            }

        }
    }

    /**
     * super closes this activity as usual. A new SelectGstActivity is then started, so going back
     * always leads to that screen.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        val intent = Intent(this,SelectGstActivity::class.java)
        startActivity(intent)
        finish()
    }
    /**
     * Requests the help image and description, and the reply fills the read-more panel. When
     * offline, the bar is hidden and a toast is shown, with no later retry.
     */
    private fun getGstSupport(cus_id: String) {
        pb_selectGst.visibility= View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(
                this, "GET_GST_SUPPORT", this
            )
            mAPIcall.getGstSupport(cus_id)
        } else {
            pb_selectGst.visibility = View.GONE
            val msg: String = resources.getString(R.string.error_internet)
            toast(msg)
        }
    }

    /**
     * Asks the server for the fee before anything is submitted. The reply handler passes the fee
     * to showChargeDialog.
     */
    private fun getGstRegistrationCharges(cus_id: String) {
        pb_selectGst.visibility= View.VISIBLE
        // Submit stays disabled while the charge lookup and its dialog are pending, so repeated
        // taps cannot stack requests. The button is re-enabled when the lookup cannot be sent or
        // fails, by the dialog's Cancel, or by the APPLY_GST_REGISTRATION response.
        btnSubmitGst.isEnabled = false
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(
                this, "GET_GST_REGISTRATION_CHARGES", this
            )
            mAPIcall.getGstRegistrationCharges(cus_id)
        } else {
            val msg: String = resources.getString(R.string.error_internet)
            toast(msg)
            pb_selectGst.visibility = View.GONE
            btnSubmitGst.isEnabled = true
        }
    }

    /**
     * Loads organization types. The reply fills gstOrganizationList and attaches it to the
     * dropdown.
     */
    private fun getGSTOrganisationtype(cus_id: String) {
        pb_selectGst.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(
                this, "GET_GST_ORAGANIZATION_TYPE", this
            )
            mAPIcall.getGSTOrganisationtype(cus_id)
        } else {
            pb_selectGst.visibility = View.GONE
            val msg: String = resources.getString(R.string.error_internet)
            toast(msg)
        }
    }
    /**
     * Sends the whole form in one request under the APPLY_GST_REGISTRATION flag. The b_ parameters
     * come from the residential fields or, when those rows are hidden, from the business address
     * fields, as chosen in showChargeDialog. amount is the fee the user has just confirmed.
     */
    private fun applyGstRegistration(cus_id: String,
                                     pan_no: String,
                                     applied_name: String,
                                     enterprise_name: String,
                                     enterprise_id: String,
                                     email: String,
                                     mobile: String,
                                     gender: String,
                                     whatsapp_no: String,
                                     taluka: String,
                                     district: String,
                                     state: String,
                                     business_address: String,
                                     landmark: String,
                                     pincode: String,
                                     b_taluka: String,
                                     b_district: String,
                                     b_state: String,
                                     b_address: String,
                                     b_landmark: String,
                                     b_pincode: String,
                                     business_category: String,
                                     pan_img: String,
                                     amount: String) {
        pb_selectGst.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(
                this, "APPLY_GST_REGISTRATION", this
            )
            mAPIcall.applyGstRegistration(cus_id,
                pan_no,
                applied_name,
                enterprise_name,
                enterprise_id,
                email,
                mobile,
                gender,
                whatsapp_no,
                taluka,
                district,
                state,
                business_address,
                landmark,
                pincode,
                b_taluka,
                b_district,
                b_state,
                b_address,
                b_landmark,
                b_pincode,
                business_category,
                pan_img,
                amount)
        } else {
            // When offline, the submit button is enabled again here, because no reply will arrive
            // to do it.
            val msg: String = resources.getString(R.string.error_internet)
            toast(msg)
            pb_selectGst.visibility = View.GONE
            btnSubmitGst.isEnabled = true
        }
    }
    /**
     * Loads business categories. The reply fills businessCategoryList and attaches it to its
     * dropdown.
     */
    private fun getBusinessCategory(cus_id: String) {
        pb_selectGst.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(
                this, "GET_GST_BUSINESS_CATEGORY", this
            )
            mAPIcall.getBusinessCategory(cus_id)
        } else {
            pb_selectGst.visibility = View.GONE
            val msg: String = resources.getString(R.string.error_internet)
            toast(msg)
        }
    }

    /**
     * Item positions map to actions: 0 opens the camera and 1 opens the gallery. Both results
     * arrive in onActivityResult under their request codes.
     */
    private fun showPictureDialog() {
        val pictureDialog = AlertDialog.Builder(this)
        pictureDialog.setTitle("Select Action")
        val pictureDialogItems = arrayOf(
            "Capture photo from Camera",
            "Upload from Gallery"
        )
        pictureDialog.setItems(pictureDialogItems) { dialog, which ->
            when (which) {
                0 -> takePhotoFromCamera()
                1 -> choosePhotoFromGallary()
            }
        }
        pictureDialog.show()
    }
    /**
     * Asks for camera and both storage permissions in one prompt, while checkPermission only looks
     * at CAMERA.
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
    /** Returns true only when CAMERA is granted; otherwise the caller requests permissions. */
    private fun checkPermission(): Boolean {
        val result1 = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
        return if (result1 != PackageManager.PERMISSION_GRANTED) {
            false
        } else true
    }
    /**
     * Opens the system picker for images in shared storage. The chosen URI comes back under the
     * GALLERY code.
     */
    fun choosePhotoFromGallary() {
        val galleryIntent = Intent(
            Intent.ACTION_PICK,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        )
        startActivityForResult(galleryIntent, GALLERY)
    }

    /**
     * No output location is given, so the camera app returns a small bitmap in the result extras
     * under data, which onActivityResult reads.
     */
    private fun takePhotoFromCamera() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        startActivityForResult(intent, CAMERA)
    }
    /**
     * A cancelled pick returns early, leaving the shown image and imgPanCard unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_CANCELED) {
            return
        }
        if (requestCode == GALLERY) {
            if (data != null) {
                val contentURI = data.data
                try {
                    // Decodes the picked image from its content URI, then shows it and stores its
                    // converted string. If reading fails, the earlier image stays in place and a
                    // toast explains why.
                    val bitmap = MediaStore.Images.Media.getBitmap(this.contentResolver, contentURI)
                    if (fromImageView.equals("pan")) {
                        ivPanGst.setImageBitmap(bitmap)
                        imgPanCard = ImageUtil.convert(bitmap)
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                    toast("Unable to read the selected image")
                }
            }
        } else if (requestCode == CAMERA) {
            // Reads the thumbnail bitmap that the camera returns in the data extra. This path
            // expects the result intent and its extras to be present.
            val thumbnail = data!!.extras!!["data"] as Bitmap?
            if (fromImageView.equals("pan")) {
                ivPanGst.setImageBitmap(thumbnail)
                imgPanCard = ImageUtil.convert(thumbnail!!)
            }
        }
    }

    /**
     * One reply handler serves every AppApiCalls made here. Each block matches the flag given when
     * its call was built, so a new call needs a new flag and a matching block. A reply that is not
     * valid JSON, or has no status, throws JSONException. Success means status contains true, so a
     * boolean true and the text true both count.
     */
    @Throws(JSONException::class)
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag.equals("GET_GST_SUPPORT")) {
            pb_selectGst.visibility = View.GONE
            Log.e("GET_GST_SUPPORT", result)
            val jsonObject = JSONObject(result)
            val strStatus = jsonObject.getString("status")
            Log.e("status", strStatus)
            if (strStatus.contains("true")) {
                tvNote.visibility=View.VISIBLE
                // For this flag, result holds one object with the image link and the description.
                val jsonArray = jsonObject.getJSONObject("result")
                // If the image cannot load, the add-profile drawable is shown in its place.
                Glide.with(this)
                    .load(jsonArray.getString("gst_registration_img"))
                    .error(R.drawable.icon_addprofile)
                    .into(ivRegImg)
                // The same description fills both the short view and the expanded view. The
                // read-more and read-less icons only swap which of the two is visible.
                tv_title_steps_GstReg.text = Html.fromHtml(jsonArray.getString("gst_registration_desc").trimIndent())
                tv_body_steps_GstReg.text = Html.fromHtml(jsonArray.getString("gst_registration_desc").trimIndent())
                // These listeners are set only after a successful reply, so the icons do nothing
                // before then.
                ivReadMoreGstReg.setOnClickListener {
                    ll_readMoreGstReg.visibility= View.VISIBLE
                    llReadLessGstReg.visibility = View.GONE
                    ivReadMoreGstReg.visibility = View.GONE
                    ivReadLessGstReg.visibility = View.VISIBLE
                }
                ivReadLessGstReg.setOnClickListener {
                    ll_readMoreGstReg.visibility= View.GONE
                    llReadLessGstReg.visibility = View.VISIBLE
                    ivReadMoreGstReg.visibility = View.VISIBLE
                    ivReadLessGstReg.visibility = View.GONE
                }

            } else {
                tvNote.visibility= View.GONE
                val message = jsonObject.getString("message")
                toast(message)
            }
        }
        if (flag.equals("GET_GST_ORAGANIZATION_TYPE")) {
            pb_selectGst.visibility = View.GONE
            Log.e("GST_ORAGANIZATION_TYPE", result)
            // Cleared before parsing so that a repeated reply does not duplicate rows.
            gstOrganizationList.clear()
            val jsonObject = JSONObject(result)
            val strStatus = jsonObject.getString("status")
            Log.e("status", strStatus)
            // On failure the list stays empty and no adapter is attached. The dropdown then offers
            // nothing, and submit cannot pass the organization check.
            if (strStatus.contains("true")) {
                val jsonArray = jsonObject.getJSONArray("result")
                val gson = Gson()
                for (i in 0 until jsonArray.length()) {
                    val jsonObject1 = jsonArray.getJSONObject(i)
                    // Gson maps each row to a GstOrganizationModel. enterprise_id is what a pick
                    // later stores as selectedOrganizationId.
                    gstOrganizationModel = gson.fromJson(
                        jsonObject1.toString(),
                        GstOrganizationModel::class.java
                    )
                    gstOrganizationList.add(gstOrganizationModel)
                }
                setOrganizationType()
            } else {
                tvNote.visibility= View.GONE
                val message = jsonObject.getString("message")
                toast(message)
            }
        }
        // The button is enabled again first, so a failed submission can be retried without leaving
        // the screen.
        if (flag.equals("APPLY_GST_REGISTRATION")) {
            pb_selectGst.visibility = View.GONE
            btnSubmitGst.isEnabled = true
            Log.e("APPLY_GST_REGISTRATION", result)
            val jsonObject = JSONObject(result)
            val strStatus = jsonObject.getString("status")
            Log.e("status", strStatus)
            // On success the user goes back to SelectGstActivity and this screen closes. On
            // failure the toast text is read from result, not from message as in the other blocks.
            if (strStatus.contains("true")) {
                val message = jsonObject.getString("message")
                toast(message)
                startActivity(Intent(this, SelectGstActivity::class.java))
                finish()
            } else {
                val message = jsonObject.getString("result")
                toast(message)
            }
        }
        if(flag.equals("GET_GST_BUSINESS_CATEGORY"))
        {
            pb_selectGst.visibility = View.GONE
            Log.e("BUSINESS_CATEGORY", result)
            // Cleared before parsing, so a repeated reply does not duplicate categories.
            businessCategoryList.clear()
            val jsonObject = JSONObject(result)
            val strStatus = jsonObject.getString("status")
            Log.e("status", strStatus)
            // On failure no adapter is attached, so submit cannot pass the business category
            // check.
            if (strStatus.contains("true")) {
                val jsonArray = jsonObject.getJSONArray("result")
                val gson = Gson()
                for (i in 0 until jsonArray.length()) {
                    val jsonObject1 = jsonArray.getJSONObject(i)
                    businessCategoryModel = gson.fromJson(
                        jsonObject1.toString(),
                        BusinessCategoryModel::class.java
                    )
                    businessCategoryList.add(businessCategoryModel)
                }
                setBusinessCategory()
            } else {
                val message = jsonObject.getString("message")
                toast(message)
            }
        }
        // Success opens the fee dialog and keeps submit disabled until the dialog or the
        // application reply enables it again. Failure enables it at once.
        if (flag.equals("GET_GST_REGISTRATION_CHARGES")) {
            pb_selectGst.visibility = View.GONE
            Log.e("REGISTRATION_CHARGES", result)
            val jsonObject = JSONObject(result)
            val strStatus = jsonObject.getString("status")
            Log.e("status", strStatus)
            if (strStatus.contains("true")) {
                // The fee is read as text from result.gst_registration_consultancy_fees. It is
                // passed on unchanged, both for display and as the amount sent.
                val consultancyAmount = jsonObject.getJSONObject("result")
                    .getString("gst_registration_consultancy_fees")
                showChargeDialog(consultancyAmount)
            } else {
                btnSubmitGst.isEnabled = true
                val message = jsonObject.getString("message")
                toast(message)
            }
        }
    }

    /**
     * Attaches the parsed organization types as the suggestion source of the field and records the
     * id of whichever row is picked.
     */
    private fun setOrganizationType() {
        // ArrayAdapter renders each model through its toString(). That string is what lands in the
        // field text, which submit checks together with the picked id.
        val productAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, gstOrganizationList as List<GstOrganizationModel>)
        et_OraganizationTypeReg.setAdapter(productAdapter)
        et_OraganizationTypeReg.threshold = 0
        // The row is read through the adapter rather than from gstOrganizationList, because
        // position counts rows in the adapter's current filtered view. Once typing narrows the
        // list, position 0 can be any row.
        et_OraganizationTypeReg.onItemClickListener = OnItemClickListener { parent, view, position, id ->
            selectedOrganizationId = (et_OraganizationTypeReg.adapter.getItem(position) as GstOrganizationModel).enterprise_id
        }
    }

    /**
     * Attaches the parsed business categories to their field, in the same way as
     * setOrganizationType.
     */
    private fun setBusinessCategory() {
        val productAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, businessCategoryList as List<BusinessCategoryModel>)
        et_BuisinessCategoryGst.setAdapter(productAdapter)
        et_BuisinessCategoryGst.threshold = 0
        // The row is again read through the adapter, so the position matches the filtered
        // suggestions the user saw.
        et_BuisinessCategoryGst.onItemClickListener = OnItemClickListener { parent, view, position, id ->
            selectedBusinessCategoryId = (et_BuisinessCategoryGst.adapter.getItem(position) as BusinessCategoryModel).business_cat_id
        }
    }
    /**
     * Gender is a fixed local list with no ids. Unlike the other two dropdowns, nothing records
     * whether a row was actually picked.
     */
    private fun setGender() {
        genderList.clear()
        genderList.add("Male")
        genderList.add("Female")
        val productAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, genderList)
        et_GenderGst.setAdapter(productAdapter)
        et_GenderGst.threshold = 0
    }
    /**
     * Shows the fee and waits for the user. Back and outside taps cannot close the dialog, so only
     * Cancel or OK ends it. That keeps the submit button from staying disabled with no pending
     * request.
     */
    private fun showChargeDialog(consultancyAmount:String) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_gst_reg_charges)
        val window = dialog.window
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val tvTitle_gst_reg_charges=dialog.findViewById<TextView>(R.id.tvTitle_gst_reg_charges)
        val tvCommisionFees=dialog.findViewById<TextView>(R.id.tvCommisionFees)
        val btnCancel=dialog.findViewById<Button>(R.id.btnCancelGstRegCharges)
        val btnOk=dialog.findViewById<Button>(R.id.btnOkGstRegCharges)
        // For a fee of 250, the title reads ₹250 Amount will be deducted and the fee line reads
        // ₹250.
        tvTitle_gst_reg_charges.text = "₹"+consultancyAmount+" Amount will be deducted"
        tvCommisionFees.text = "₹"+consultancyAmount
        // Cancel sends nothing and enables submit again, so the user can edit the form and retry.
        btnCancel.setOnClickListener {
            dialog.dismiss()
            btnSubmitGst.isEnabled = true
        }
        // Form values are read from the fields when OK is tapped, not copied when validation
        // passed.
        btnOk.setOnClickListener {
            // With the residential rows shown, their six fields fill the b_ parameters.
            if (cb_NoBAGst.isChecked) {
                applyGstRegistration(
                    userModel.cus_id,
                    etPanGst.text.toString(),
                    etNamePanGst.text.toString(),
                    etEnterprizeNamePanGst.text.toString(),
                    selectedOrganizationId,
                    etEmailGst.text.toString(),
                    etMobileGst.text.toString(),
                    et_GenderGst.text.toString(),
                    etWhatsAppNoGst.text.toString(),
                    etTalukaGst.text.toString(),
                    etDistrictGst.text.toString(),
                    etStateGst.text.toString(),
                    etBusinessAddressGst.text.toString(),
                    etLandmarkGst.text.toString(),
                    etPincodeGst.text.toString(),
                    etTalukaGstRA.text.toString(),
                    etDistrictGstRA.text.toString(),
                    etStateGstRA.text.toString(),
                    etAddressGstRA.text.toString(),
                    etLandmarkGstRA.text.toString(),
                    etPincodeGstRA.text.toString(),
                    selectedBusinessCategoryId,
                    imgPanCard,
                    consultancyAmount)
                // The dialog closes right after the request starts. Submit stays disabled until
                // the reply arrives, unless the device was offline.
                dialog.dismiss()
            } else {
                // With the residential rows hidden, the business taluka, district, state, address,
                // landmark and pincode are sent a second time in the b_ parameters, so the request
                // always carries both sets.
                applyGstRegistration(userModel.cus_id,
                    etPanGst.text.toString(),
                    etNamePanGst.text.toString(),
                    etEnterprizeNamePanGst.text.toString(),
                    selectedOrganizationId,
                    etEmailGst.text.toString(),
                    etMobileGst.text.toString(),
                    et_GenderGst.text.toString(),
                    etWhatsAppNoGst.text.toString(),
                    etTalukaGst.text.toString(),
                    etDistrictGst.text.toString(),
                    etStateGst.text.toString(),
                    etBusinessAddressGst.text.toString(),
                    etLandmarkGst.text.toString(),
                    etPincodeGst.text.toString(),
                    etTalukaGst.text.toString(),
                    etDistrictGst.text.toString(),
                    etStateGst.text.toString(),
                    etBusinessAddressGst.text.toString(),
                    etLandmarkGst.text.toString(),
                    etPincodeGst.text.toString(),
                    selectedBusinessCategoryId,
                    imgPanCard,
                    consultancyAmount)
                dialog.dismiss()
            }
        }
        dialog.show()
    }
}
