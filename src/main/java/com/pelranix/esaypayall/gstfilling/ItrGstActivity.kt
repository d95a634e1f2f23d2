/*
 * Runs the screen where a customer applies for ITR filing. On creation it reads the stored user
 * JSON and starts two requests, one for support content and one for the category list. The user
 * then fills a form and attaches two images from the camera or the gallery. Submit validates the
 * form and fetches the fee, a confirmation dialog shows that fee, and only OK in the dialog sends
 * the application. All four requests report back through one listener method that branches on the
 * flag string given to each AppApiCalls instance, and they all share the pb_selectItrGst progress
 * bar.
 */
package com.pelranix.esaypayall.gstfilling

import android.Manifest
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
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.model.ItrCategoryModel
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs
import com.pelranix.esaypayall.utils.ImageUtil
import com.pelranix.esaypayall.utils.toast

import java.io.IOException

import kotlinx.android.synthetic.main.activity_itr_gst.*

import org.json.JSONObject

/**
 * Each AppApiCalls instance is built with this activity as its listener, so every response comes
 * back into onAPICallCompleteListner along with the flag string the call was created with.
 */
class ItrGstActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {
    /**
     * Set by the dialog's show listener and cleared by its dismiss listener, so showChargeDialog
     * returns early while a charge dialog is already on screen.
     */
    private var isDialogShowing = false
    lateinit var itrCategoryModel: ItrCategoryModel
    lateinit var userModel: UserModel
    /**
     * Backs the category dropdown. The GET_ITR_CATEGORIES branch clears it before refilling it.
     */
    private val ItrCategoryList: MutableList<ItrCategoryModel> = ArrayList()
    /**
     * Stays empty until the user picks an entry from the dropdown, so typing text into the field
     * alone does not pass the submit check.
     */
    var selectedItrCategoryId = ""
    private val PERMISSION_REQUEST_CODE = 200
    /**
     * GALLERY and CAMERA are request codes that onActivityResult uses to tell the two image
     * sources apart.
     */
    private val GALLERY = 1
    private var CAMERA = 2
    /**
     * Set to "yes" or "no" only when OK is pressed in the charge dialog. If neither checkbox is
     * ticked, it keeps its earlier value, which starts as empty.
     */
    var mediclaim_insurance = ""
    var insurance_policy = ""
    /**
     * Records which image slot the next picked image fills, either "bank_statement" or "salary".
     * It must be set before the picture dialog opens.
     */
    var fromImageView = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_itr_gst)
        val gson = Gson()
        val json = AppPrefs.getStringPref("userModel", this)
        // userModel must be parsed before the requests below, because they read cus_id from it.
        userModel = gson.fromJson(json, UserModel::class.java)
        // Both requests show the shared progress bar, and the first response to arrive hides it
        // even if the other request is still pending.
        getGstSupport(userModel.cus_id)
        getItrCategory(userModel.cus_id)


        ivBankStatementGst.setOnClickListener {
            // Only the CAMERA permission is checked, and the gallery choice sits behind the same
            // check. If permission is missing, the request is made and the user has to tap the
            // image again once it is granted.
            if (checkPermission()) {
                fromImageView = "bank_statement"
                showPictureDialog()
            } else {
                requestPermission()
            }
        }

        ivSalaryGst.setOnClickListener {
            if (checkPermission()) {
                fromImageView = "salary"
                showPictureDialog()
            } else {
                requestPermission()
            }
        }

        ivBackBtnGstItr.setOnClickListener {
            val intent = Intent(this, SelectGstActivity::class.java)
            startActivity(intent)
            finish()
        }

        // This only toggles the visibility of the WhatsApp field. The field's text is sent in the
        // application whether or not the box is ticked.
        cb_YesGstItr.setOnCheckedChangeListener { _, isChecked ->
            ll_whatsAppItr.visibility = if (isChecked) View.VISIBLE else View.GONE
        }

        btnSubmitGst.setOnClickListener {
            // Both checks are needed because the visible text can be typed by hand while
            // selectedItrCategoryId is only set by a dropdown click.
            if (et_CategoryItrGst.text.toString().isEmpty() || selectedItrCategoryId.isEmpty()) {
                toast("Please Select ITR Category")
            } else if (etPanNameGstItr.text.toString().isEmpty()) {
                etPanNameGstItr.requestFocus()
                etPanNameGstItr.error = "Please Enter Name As Per Pan"
            } else if (etPanNoGstItr.text.toString().isEmpty()) {
                etPanNoGstItr.requestFocus()
                etPanNoGstItr.error = "Please Enter Pan Number"
            } else if (etAadhaarNoGstItr.text.toString().isEmpty()) {
                etAadhaarNoGstItr.requestFocus()
                etAadhaarNoGstItr.error = "Please Enter Aadhaar Number"
            } else if (etMobileNoGstItr.text.toString().isEmpty()) {
                etMobileNoGstItr.requestFocus()
                etMobileNoGstItr.error = "Please Enter Mobile Number"
            } else if (etEmailGstItr.text.toString().isEmpty()) {
                etEmailGstItr.requestFocus()
                etEmailGstItr.error = "Please Enter Email Address"
            } else if (imgBankStatement.isEmpty()) {
                toast("Please Upload Bank Statement")
            } else if (imgSalaryStatement.isEmpty()) {
                toast("Please Upload For Salary or Other Income")
            } else if (!cb_termsConditionsGst.isChecked) {
                toast("Please Agree Terms and Conditions by Checking the Check Box")
            } else {

                // Submit does not send the application. It only fetches the fee, and
                // showChargeDialog then leads to applyItrGst.
                getItrCharges(userModel.cus_id)
            }
        }


    }


    //getGstSupport..................................................................
    private fun getGstSupport(cus_id: String) {
        pb_selectItrGst.visibility = View.VISIBLE
        // When the network check fails, no request is made, so the progress bar is hidden here,
        // since no callback will come to hide it.
        if (AppCommonMethods(this).isNetworkAvailable) {
            val mAPIcall = AppApiCalls(this, "GET_GST_SUPPORT", this)
            mAPIcall.getGstSupport(cus_id)
        } else {
            pb_selectItrGst.visibility = View.GONE
            toast(getString(R.string.error_internet))
        }
    }

    //getItrCharges..................................................................
    private fun getItrCharges(cus_id: String) {
        pb_selectItrGst.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable) {
            val mAPIcall = AppApiCalls(this, "GET_ITR_CHARGES", this)
            mAPIcall.getItrCharges(cus_id)
        } else {
            pb_selectItrGst.visibility = View.GONE
            toast(getString(R.string.error_internet))
        }
    }

    //getItrCategory..................................................................
    private fun getItrCategory(cus_id: String) {
        pb_selectItrGst.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable) {
            val mAPIcall = AppApiCalls(this, "GET_ITR_CATEGORIES", this)
            mAPIcall.getItrCategory(cus_id)
        } else {
            pb_selectItrGst.visibility = View.GONE
            toast(getString(R.string.error_internet))
        }
    }

    //applyItrGst..................................................................
    private fun applyItrGst(
        cus_id: String,
        category_id: String,
        applied_name: String,
        pan_no: String,
        aadhar_no: String,
        mediclaim_insurance: String,
        insurance_policy: String,
        applied_mob_no: String,
        whatsapp_no: String,
        applied_email_add: String,
        amount: String,
        upload_bank_statement: String,
        upload_form_16: String,
    ) {
        pb_selectItrGst.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable) {
            val mAPIcall = AppApiCalls(this, "APPLY_ITR", this)
            mAPIcall.applyItrGst(
                cus_id,
                category_id,
                applied_name,
                pan_no,
                aadhar_no,
                mediclaim_insurance,
                insurance_policy,
                applied_mob_no,
                whatsapp_no,
                applied_email_add,
                amount,
                upload_bank_statement,
                upload_form_16
            )
        } else {
            pb_selectItrGst.visibility = View.GONE
            // Submit is disabled by the dialog's OK button before this method runs. No response
            // will arrive when offline, so it is re-enabled here.
            btnSubmitGst.isEnabled = true
            toast(getString(R.string.error_internet))
        }
    }

    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        // flag is nullable, and Kotlin's equals on a null String? returns false, so a null flag
        // matches none of the branches. The four branches are separate ifs and each compares
        // against its own flag.
        if (flag.equals("GET_GST_SUPPORT")) {
            pb_selectItrGst.visibility = View.GONE
            Log.e("GET_GST_SUPPORT", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            // This is a substring test, so any status text containing "true" counts as success.
            if (status.contains("true")) {
                tvNoteGstItr.visibility = View.VISIBLE
                val jsonObject1 = jsonObject.getJSONObject("result")
                Glide.with(this).load(jsonObject1.getString("itr_img"))
                    .error(R.drawable.icon_addprofile).into(ivGstItrImg)

                // The title and the body are both filled from the same itr_desc field.
                tv_title_steps_GstItr.setText(Html.fromHtml(jsonObject1.getString("itr_desc").trimIndent()))
                tv_body_steps_GstItr.setText(Html.fromHtml(jsonObject1.getString("itr_desc").trimIndent()))
                // Expand or collapse the steps description
                ivReadMoreGstItr.setOnClickListener {
                    ll_readMoreGstItr.visibility = View.VISIBLE
                    llReadLessGstItr.visibility = View.GONE
                    ivReadMoreGstItr.visibility = View.GONE
                    ivReadLessGstItr.visibility = View.VISIBLE

                }
                ivReadLessGstItr.setOnClickListener {
                    ll_readMoreGstItr.visibility = View.GONE
                    llReadLessGstItr.visibility = View.VISIBLE
                    ivReadMoreGstItr.visibility = View.VISIBLE
                    ivReadLessGstItr.visibility = View.GONE

                }

            } else {
                tvNoteGstItr.visibility = View.GONE
                toast(jsonObject.getString("message"))
            }
        }
        if (flag.equals("GET_ITR_CATEGORIES")) {
            pb_selectItrGst.visibility = View.GONE
            // Clearing first keeps a repeated response from adding the same categories twice.
            ItrCategoryList.clear()
            Log.e("GET_ITR_CATEGORIES", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                val jsonArray = jsonObject.getJSONArray("result")
                val size = jsonArray.length()
                for (i in 0 until size) {
                    val dataObj = jsonArray.getJSONObject(i)
                    // Each array element is parsed by Gson separately. The itrCategoryModel
                    // property ends up holding the last element parsed.
                    itrCategoryModel = Gson().fromJson(
                        dataObj.toString(),
                        ItrCategoryModel::class.java
                    )
                    ItrCategoryList.add(itrCategoryModel)
                }
                // The adapter is rebuilt from the refilled list on every successful response.
                setItrCategory()
            } else {
                toast(jsonObject.getString("message"))
            }
        }
        if (flag.equals("GET_ITR_CHARGES")) {
            pb_selectItrGst.visibility = View.GONE
            Log.e("GET_ITR_CHARGES", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                // org.json's getString turns a JSON null into the text "null", which this check
                // also treats as missing. For example, a fee of null becomes "0", and the dialog
                // then shows "₹0".
                var Consultancy_amount = jsonObject.getJSONObject("result").getString("gst_itr_consultancy_fees")
                if (Consultancy_amount.isNullOrEmpty() || Consultancy_amount.equals("null")||Consultancy_amount.equals(""))
                { Consultancy_amount="0" }
                showChargeDialog(Consultancy_amount)
            } else {
                toast(jsonObject.getString("message"))
            }
        }
        if (flag.equals("APPLY_ITR")) {
            pb_selectItrGst.visibility = View.GONE
            // Submit is re-enabled on every APPLY_ITR response, whether it succeeds or fails, so a
            // failed application can be sent again.
            btnSubmitGst.isEnabled = true
            Log.e("APPLY_ITR", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                toast(jsonObject.getString("message"))
                val intent = Intent(this, SelectGstActivity::class.java)
                startActivity(intent)
                finish()
            } else {
                toast(jsonObject.getString("message"))
            }
        }
    }

    private fun showChargeDialog(Consultancy_amount:String) {
        // This check stops a second charge dialog from stacking on an open one while
        // isDialogShowing is true.
        if (isDialogShowing) return

        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The dialog cannot be cancelled, so the user must press Cancel, which re-enables submit,
        // or OK, which sends the application.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_gst_reg_charges)

        dialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        val btnCancelGstRegCharges = dialog.findViewById<Button>(R.id.btnCancelGstRegCharges)
        val btnOkGstRegCharges = dialog.findViewById<Button>(R.id.btnOkGstRegCharges)
        val titleCharge = dialog.findViewById<TextView>(R.id.tvTitle_gst_reg_charges)
        val tvCommisionFees = dialog.findViewById<TextView>(R.id.tvCommisionFees)
        // The fee string is shown exactly as received, for example "₹150 Amount will be deducted"
        // when the fee is "150".
        titleCharge.text = "₹" + Consultancy_amount + " Amount will be deducted"
        tvCommisionFees.text = "₹" + Consultancy_amount
        btnCancelGstRegCharges.setOnClickListener {
            dialog.dismiss()
            btnSubmitGst.isEnabled=true

        }
        btnOkGstRegCharges.setOnClickListener {
            // If both the Yes and No boxes are ticked, the Yes branch wins because it is tested
            // first.
            if (cb_YesMiGstITR.isChecked) {
                mediclaim_insurance = "yes"
            } else if (cb_NoMiGstItr.isChecked) {
                mediclaim_insurance = "no"
            }
            if (cb_YesIpGstITR.isChecked) {
                insurance_policy = "yes"
            } else if (cb_NoIpGstItr.isChecked) {
                insurance_policy = "no"
            }
            // Submit stays disabled until an APPLY_ITR response arrives or applyItrGst finds no
            // network.
            btnSubmitGst.isEnabled = false
            // The amount sent is the same fee string shown in the dialog, after the "0"
            // substitution made in the GET_ITR_CHARGES branch.
            applyItrGst(
                userModel.cus_id,
                selectedItrCategoryId,
                etPanNameGstItr.text.toString(),
                etPanNoGstItr.text.toString(),
                etAadhaarNoGstItr.text.toString(),
                mediclaim_insurance,
                insurance_policy,
                etMobileNoGstItr.text.toString(),
                etWhatsAppNoItrGst.text.toString(),
                etEmailGstItr.text.toString(),
                Consultancy_amount,
                imgBankStatement,
                imgSalaryStatement,
            )
            dialog.dismiss()
        }
        // Both listeners are registered before show() so the show listener fires for this dialog
        // and sets the flag.
        dialog.setOnDismissListener { isDialogShowing = false }
        dialog.setOnShowListener { isDialogShowing = true }
        dialog.show()
    }

    private fun setItrCategory() {
        // ArrayAdapter displays each ItrCategoryModel using its toString().
        val arrayAdapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_dropdown_item,
            ItrCategoryList
        )
        et_CategoryItrGst.setAdapter(arrayAdapter)
        // Android applies a threshold of 1 to any value of 0 or less, so suggestions appear after
        // one typed character.
        et_CategoryItrGst.threshold = 0
        et_CategoryItrGst.onItemClickListener =
            AdapterView.OnItemClickListener { adapterView, view, position, id ->
                selectedItrCategoryId = (et_CategoryItrGst.adapter.getItem(position) as ItrCategoryModel).itr_category_id
            }
    }

    override fun onBackPressed() {
        // super.onBackPressed finishes this activity, and the selection screen is then started
        // explicitly.
        super.onBackPressed()
        val intent = Intent(this, SelectGstActivity::class.java)
        startActivity(intent)
        finish()
    }

    private fun showPictureDialog() {
        val pictureDialog = AlertDialog.Builder(this)
        pictureDialog.setTitle("Select Action")
        val pictureDialogItems =
            arrayOf(
                "Capture photo from Camera",
                "Upload from Gallery"
            )
        pictureDialog.setItems(pictureDialogItems) { _, which ->
            when (which) {
                0 -> takePhotoFromCamera()
                1 -> choosePhotoFromGallary()
            }
        }
        pictureDialog.show()
    }

    private fun requestPermission() {

        // These three permissions are asked for together under PERMISSION_REQUEST_CODE, but
        // checkPermission looks only at CAMERA.
        ActivityCompat.requestPermissions(
            this, arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ),
            PERMISSION_REQUEST_CODE
        )
    }

    private fun checkPermission(): Boolean {
        var Permission = true
        val CamPer = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
        if (CamPer != PackageManager.PERMISSION_GRANTED) {
            Permission = false
        }
        return Permission
    }

    fun choosePhotoFromGallary() {
        // ACTION_PICK on the external images URI returns the chosen image's content URI in
        // data.data.
        val galleryIntent = Intent(
            Intent.ACTION_PICK,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        )

        startActivityForResult(galleryIntent, GALLERY)
    }

    private fun takePhotoFromCamera() {
        // Without EXTRA_OUTPUT, the camera app returns only a small thumbnail bitmap in the "data"
        // extra, and that thumbnail is what gets stored.
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        startActivityForResult(intent, CAMERA)
    }

    /**
     * These hold the encoded images from ImageUtil.convert, and they are sent as
     * upload_bank_statement and upload_form_16.
     */
    var imgBankStatement = ""
    var imgSalaryStatement = ""
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 0 is RESULT_CANCELED, so backing out of the camera or gallery leaves any earlier image
        // in that slot as it was.
        if (resultCode == 0) {
            return
        }
        if (requestCode == GALLERY) {
            if (data != null) {
                val contentURI = data.data
                try {
                    val bitmap =
                        MediaStore.Images.Media.getBitmap(this.contentResolver, contentURI)

                    // fromImageView decides the slot. Any value other than the two known ones
                    // drops the picked image.
                    if (fromImageView.equals("bank_statement")) {
                        ivBankStatementGst.setImageBitmap(bitmap)
                        imgBankStatement = ImageUtil.convert(bitmap)
                    } else if (fromImageView.equals("salary")) {
                        ivSalaryGst.setImageBitmap(bitmap)
                        imgSalaryStatement = ImageUtil.convert(bitmap)
                    }

                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        } else if (requestCode == CAMERA) {
            // The thumbnail is taken from the "data" extra of the returned intent.
            val thumbnail = data!!.extras!!["data"] as Bitmap?

            if (fromImageView.equals("bank_statement")) {
                ivBankStatementGst.setImageBitmap(thumbnail)
                imgBankStatement = ImageUtil.convert(thumbnail!!)
            } else if (fromImageView.equals("salary")) {
                ivSalaryGst.setImageBitmap(thumbnail)
                imgSalaryStatement = ImageUtil.convert(thumbnail!!)
            }
        }

    }

}
