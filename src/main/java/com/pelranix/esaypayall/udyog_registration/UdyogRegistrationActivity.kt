/*
 * Runs a registration form that loads two dropdown lists from the network, checks the entries,
 * fetches a fee, asks the user to confirm it and then submits the application. onCreate reads the
 * stored user record, wires the show/hide toggles, fills the gender list and starts the social
 * category and entity type requests. Every request is built with a flag string and this activity
 * as listener, and onAPICallCompleteListner branches on the same flags. The chain is: submit
 * click, validation, getUdyogRegCharges, charges response, showChargeDialog, OK, applyUdyog, apply
 * response. The selected category and entity IDs are written by dropdown clicks, then read by
 * validation and by the final submit, and the single progress bar is shown and hidden by all four
 * requests.
 */
package com.pelranix.esaypayall.udyog_registration

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.util.Patterns
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.Gson
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.model.EntityTypeModel
import com.pelranix.esaypayall.model.SocialCategoryModel
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs
import com.pelranix.esaypayall.utils.toast

import kotlinx.android.synthetic.main.activity_udyog_registration.*

import org.json.JSONObject

class UdyogRegistrationActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {
    /**
     * Parsed in onCreate from JSON stored under the "userModel" preference key; only its cus_id is
     * used, as the first value sent by applyUdyog.
     */
    lateinit var userModel: UserModel
    /**
     * Empty until a social category row is clicked, then holds that item's category_id. Typing in
     * the field later does not reset it, which is why validation also compares the field text.
     */
    var selectedSocialCategoryID: String = ""
    /**
     * Holds the clicked entity type's entity_id, not its display text, and is sent as entity_type.
     */
    var selectedEntityType: String = ""
    /**
     * Reassigned for each parsed array element, so after a response it holds the last item, and
     * every item is also added to the list.
     */
    lateinit var socialCategoryModel: SocialCategoryModel
    /**
     * Backs the social category dropdown adapter. It is cleared and refilled on every social
     * category response, and stays empty if that response fails.
     */
    private val socialCategoryList: MutableList<SocialCategoryModel> = ArrayList()
    /**
     * Filled only by setGender, which clears it first so repeated calls cannot duplicate entries.
     */
    private val genderList: MutableList<String> = ArrayList()
    /**
     * Backs the entity type dropdown, filled from the entity response in the same way as the
     * social category list.
     */
    private val entityTypeList: MutableList<EntityTypeModel> = ArrayList()

    /**
     * Same role as socialCategoryModel: a scratch holder for the element being parsed in the
     * entity loop.
     */
    lateinit var entityTypeModel: EntityTypeModel


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_udyog_registration)
        val mGson = Gson()
        val json: String? = AppPrefs.getStringPref("userModel", this)
        userModel= mGson.fromJson(json, UserModel::class.java)


        // The two icons swap so only one shows at a time, and the extra text block follows them.
        ivReadMore.setOnClickListener {
            ll_readMore.visibility = View.VISIBLE
            ivReadMore.visibility = View.GONE
            ivReadLess.visibility = View.VISIBLE
        }
        ivReadLess.setOnClickListener {
            ll_readMore.visibility = View.GONE
            ivReadMore.visibility = View.VISIBLE
            ivReadLess.visibility = View.GONE
        }
        // Only toggles visibility. Any text typed into the WhatsApp field is still sent on submit
        // even if this box is later unchecked.
        cb_YesWAUdyogReg.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                ll_whatsApp.visibility = View.VISIBLE
            } else {
                ll_whatsApp.visibility = View.GONE
            }
        }
        // Same pattern for the GST field: when unchecked the field is hidden but keeps its text,
        // which showChargeDialog still sends.
        cb_YesGstUdyogReg.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                ll_GstNo.visibility = View.VISIBLE
            } else {
                ll_GstNo.visibility = View.GONE
            }
        }
        // Routed through onBackPressed so the toolbar arrow also opens the selection screen.
        ivBackBtnApplyUdyogReg.setOnClickListener {
            onBackPressed()
        }
// Gender is filled locally at once. The two list requests run in parallel and each hides the
// progress bar when its own response is handled.
setGender()
        getSocialCategory()
        getEntityUAR()
        // Validate the form field by field before fetching the registration charges
        btnSubmitUdyogReg.setOnClickListener {

            // Checks run in a fixed order, and only the first failing field gets focus and a
            // message, so later fields are not examined on that click. Aadhaar only needs at least
            // 12 characters; for example "12345678901" (11) fails and any 12 or more characters
            // pass.
            if (etAadhaarNoUdyogReg.text.toString().isNotEmpty() && etAadhaarNoUdyogReg.text.toString().length >= 12) {
                if (etNameUdyogReg.text.toString().isEmpty()) {
                    etNameUdyogReg.requestFocus()
                    etNameUdyogReg.error = "Enter Valid Name"
                } else {
                    // PAN is checked by length only: 10 or more characters of any kind.
                    if (etPanUdyogReg.text.toString().isNotEmpty() && etPanUdyogReg.text.toString().length >= 10) {
                        // Email must be non-empty and match Android's Patterns.EMAIL_ADDRESS
                        // regex.
                        if ((etEmailUdyogReg.text.toString().isNotEmpty()) && Patterns.EMAIL_ADDRESS.matcher(
                                etEmailUdyogReg.text.toString()
                            ).matches()
                        ) {
                            // Contact needs at least 10 characters, and no digit-only check is
                            // made here.
                            if (etContactUdyogReg.text.toString().isNotEmpty() && etContactUdyogReg.text.toString().length >= 10) {
                                // Only emptiness is checked. The gender click listener stores
                                // nothing, so the field text itself, typed or picked, is what gets
                                // sent.
                                if (et_GenderUdyogReg.text.toString().isEmpty()) {
                                    et_GenderUdyogReg.requestFocus()
                                    toast(this, "Select Valid Gender")
                                } else {
                                    // The WhatsApp number is checked only while the box is ticked.
                                    // return@setOnClickListener leaves the whole click handler, so
                                    // no later checks run.
                                    if (cb_YesWAUdyogReg.isChecked) {
                                        if (etWhatsAppNoUdyogReg.text.toString().isEmpty() || etWhatsAppNoUdyogReg.text.toString().length < 10) {
                                            etWhatsAppNoUdyogReg.requestFocus()
                                            etWhatsAppNoUdyogReg.error = "Enter Valid WhatsApp Number"
                                            return@setOnClickListener
                                        }
                                    }
                                    // The field text must match the item whose ID was stored by
                                    // the dropdown item click; that ID is the one sent later.
                                    if (socialCategoryList.none { it.category_id == selectedSocialCategoryID && it.toString() == et_socialCategoryUdyogReg.text.toString() }) {
                                        toast(this, "Select Social Category Please")
                                        et_socialCategoryUdyogReg.requestFocus()
                                    } else {
                                        // GST is checked only for emptiness and only when its box
                                        // is ticked, then the handler exits as with WhatsApp.
                                        if (cb_YesGstUdyogReg.isChecked){
                                            if (etGstNoUdyogReg.text.toString().isEmpty()) {
                                                etGstNoUdyogReg.requestFocus()
                                                etGstNoUdyogReg.error = "Enter Valid GST Number"
                                                return@setOnClickListener
                                            }
                                        }
                                        if (etShopNameUdyogReg.text.toString().isEmpty()) {
                                            etShopNameUdyogReg.error = "Enter Valid Shop Name "
                                            etShopNameUdyogReg.requestFocus()
                                        } else {
                                            // Same rule as the social category: the field text
                                            // must equal the toString of the item whose entity_id
                                            // was stored. The dropdown rows show that same
                                            // toString, so a clicked row always matches.
                                            if (entityTypeList.none { it.entity_id == selectedEntityType && it.toString() == et_entityTypeUdyogReg.text.toString() }) {
                                                toast(this, "Please Select Entity Type ")
                                                et_entityTypeUdyogReg.requestFocus()
                                            } else {
                                                // Employee count, investment, account number, IFSC
                                                // and turnover are only checked for being non-empty;
                                                // none is parsed as a number or matched to a format
                                                // here.
                                                if (etNoOfEmpUdyogReg.text.toString().isEmpty()) {
                                                    etNoOfEmpUdyogReg.error =
                                                        "Enter Valid Employee Number "
                                                    etNoOfEmpUdyogReg.requestFocus()
                                                } else {
                                                    if (etInvestmentUdyogReg.text.toString()
                                                            .isEmpty()
                                                    ) {
                                                        etInvestmentUdyogReg.error =
                                                            "Please Enter Investment "
                                                        etInvestmentUdyogReg.requestFocus()
                                                    } else {
                                                        if (etAccountNoUdyogReg.text.toString()
                                                                .isEmpty()
                                                        ) {
                                                            etAccountNoUdyogReg.error =
                                                                "Please Enter Account Number "
                                                            etAccountNoUdyogReg.requestFocus()
                                                        } else {
                                                            if (etIfscNoUdyogReg.text.toString()
                                                                    .isEmpty()
                                                            ) {
                                                                etIfscNoUdyogReg.error =
                                                                    "Please Enter IFSC Code "
                                                                etIfscNoUdyogReg.requestFocus()
                                                            } else {
                                                                if (etTurnOverUdyogReg.text.toString()
                                                                        .isEmpty()
                                                                ) {
                                                                    etTurnOverUdyogReg.error =
                                                                        "Please Enter Your Turn Over  "
                                                                    etTurnOverUdyogReg.requestFocus()
                                                                } else {
                                                                    if (etAdressDescription.text.toString()
                                                                            .isEmpty()
                                                                    ) {
                                                                        etAdressDescription.error =
                                                                            "Please Enter Your Business Address  "
                                                                        etAdressDescription.requestFocus()
                                                                    } else {
                                                                        if (etBNatureDescription.text.toString()
                                                                                .isEmpty()
                                                                        ) {
                                                                            etBNatureDescription.error =
                                                                                "Please Enter Your Business Nature  "
                                                                            etBNatureDescription.requestFocus()
                                                                        } else {
                                                                            // The terms box is the last gate. Passing it only
                                                                            // requests the fee; the field values are read again
                                                                            // when OK is pressed in the charge dialog.
                                                                            if (cb_termsConditionsUdyogReg.isChecked) {
                                                                                getUdyogRegCharges()
                                                                            } else {
                                                                                toast(
                                                                                    this,
                                                                                    "Please Agree Terms and Conditions by Checking the Check Box"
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
                                        }
                                    }

                                }
                            } else {
                                etContactUdyogReg.requestFocus()
                                etContactUdyogReg.error = "Enter Valid Contact Number"
                            }
                        } else {
                            etEmailUdyogReg.requestFocus()
                            etEmailUdyogReg.error = "Enter Valid Email Address"
                        }
                    } else {
                        etPanUdyogReg.requestFocus()
                        etPanUdyogReg.error = "Enter Valid Pan Number"
                    }
                }
            } else {
                etAadhaarNoUdyogReg.requestFocus()
                etAadhaarNoUdyogReg.error = "Enter Valid Aadhaar Number"
            }

        }
    }

    /**
     * Submit is disabled here so the charges are not requested twice. It is re-enabled when no
     * network is available, on a failed charges status, on Cancel in the charge dialog, or when the
     * apply response arrives.
     */
    private fun getUdyogRegCharges() {
        pbUdyogReg.visibility = View.VISIBLE
        btnSubmitUdyogReg.isEnabled = false
        // When there is no network, nothing is sent and the button and progress bar are reset at
        // once.
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, "GET_UDYOG_REG_CHARGES", this)
            mAPIcall.getUdyogRegCharges()
        } else {
            pbUdyogReg.visibility = View.GONE
            btnSubmitUdyogReg.isEnabled = true
            toast(
                this,
                this.getString(R.string.error_internet)
            )
        }
    }

    /**
     * Starts the social category request. The response handler fills socialCategoryList and
     * attaches the adapter; the submit button is not touched here.
     */
    private fun getSocialCategory() {
        pbUdyogReg.visibility = View.VISIBLE

        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, "GET_SOCIAL_CATEGORY_UAR", this)
            mAPIcall.getSocialCategoryUAR()
        } else {
            pbUdyogReg.visibility = View.GONE
            toast(
                this,
                this.getString(R.string.error_internet)
            )
        }
    }

    /**
     * Starts the entity type request; the GET_ENTITY_UAR branch of the callback fills
     * entityTypeList and calls setTypeOfEntity.
     */
    private fun getEntityUAR() {
        pbUdyogReg.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, "GET_ENTITY_UAR", this)
            mAPIcall.getEntityUAR()
        } else {
            pbUdyogReg.visibility = View.GONE
            toast(
                this,
                this.getString(R.string.error_internet)
            )
        }
    }

    /**
     * Forwards every value, all as strings, in the same order to AppApiCalls. amount is the fee
     * text taken from the charges response, and social_category and entity_type are the stored
     * IDs.
     */
    private fun applyUdyog(
        cus_id: String,
        applicant_aadhar_no: String,
        applicant_name: String,
        applicant_pan_no: String,
        email: String,
        mobile_no: String,
        whats_app_no: String,
        social_category: String,
        gender: String,
        gst_no: String,
        firm_name: String,
        entity_type: String,
        business_addr: String,
        business_nature: String,
        no_of_emp: String,
        investement_in_business: String,
        account_number: String,
        ifsc_code: String,
        turnover: String,
        amount: String
    ) {
        // Submit is still disabled from getUdyogRegCharges; it is re-enabled here only when there
        // is no network, otherwise by the apply response.
        pbUdyogReg.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, "APPLY_UDYOG_AADHAR_REG", this)
            mAPIcall.applyUdyogAadhaarReg(
                cus_id,
                applicant_aadhar_no,
                applicant_name,
                applicant_pan_no,
                email,
                mobile_no,
                whats_app_no,
                social_category,
                gender,
                gst_no,
                firm_name,
                entity_type,
                business_addr,
                business_nature,
                no_of_emp,
                investement_in_business,
                account_number,
                ifsc_code,
                turnover,
                amount
            )
        } else {
            pbUdyogReg.visibility = View.GONE
            btnSubmitUdyogReg.isEnabled = true
            toast(
                this,
                this.getString(R.string.error_internet)
            )
        }
    }

    /**
     * Called only after the entity list is fully parsed. A new adapter is built over
     * entityTypeList each time, so the dropdown shows the latest response.
     */
    private fun setTypeOfEntity() {
        val adapterEntityType =
            ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, entityTypeList)
        et_entityTypeUdyogReg.setAdapter(adapterEntityType)
        // AutoCompleteTextView raises thresholds below 1 to 1, so suggestions appear after one
        // typed character.
        et_entityTypeUdyogReg.threshold = 0
        et_entityTypeUdyogReg.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                selectedEntityType = adapterEntityType.getItem(position)!!.entity_id
            }
    }

    /**
     * Mirrors setTypeOfEntity for social categories; the click stores category_id, which
     * validation checks together with the field's display text.
     */
    private fun setSocialCategory() {
        val adapterSocialCategory =
            ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, socialCategoryList)
        et_socialCategoryUdyogReg.setAdapter(adapterSocialCategory)
        et_socialCategoryUdyogReg.threshold = 0
        et_socialCategoryUdyogReg.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                selectedSocialCategoryID = adapterSocialCategory.getItem(position)!!.category_id
                Log.d("selectedSocialCategory", selectedSocialCategoryID)
            }
    }

    /**
     * The empty click listener means no gender value is stored apart from the text field.
     */
    private fun setGender() {
        genderList.clear()
        genderList.add("Male")
        genderList.add("Female")
        val adapterGender =
            ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, genderList)
        et_GenderUdyogReg.setAdapter(adapterGender)
        et_GenderUdyogReg.threshold = 0
        et_GenderUdyogReg.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->

            }
    }

    /**
     * Apart from the default back handling, it starts SelectUdyogRegistrationActivity and finishes
     * this screen. The successful apply response leads to the same screen.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        val intent = Intent(this, SelectUdyogRegistrationActivity::class.java)
        startActivity(intent)
        finish()
    }

    /**
     * Branches are matched by the flag given when each AppApiCalls was built. Every branch parses
     * result as a JSON object and reads "status"; org.json's getString throws if a key is missing.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag == "GET_UDYOG_REG_CHARGES") {
            pbUdyogReg.visibility = View.GONE
            Log.e("GET_UDYOG_REG_CHARGES", result)
            val `object` = JSONObject(result)
            val status = `object`.getString("status")
            Log.e("status", status)
            // contains("true") accepts the text "true" or a JSON boolean true, which getString
            // turns into "true"; any other value goes to the message branch.
            if (status.contains("true")) {
                // Here "result" is an object holding the fee, while the two list responses carry
                // an array under the same key.
                val jsonarrayAdharInfo = `object`.getJSONObject("result")
                // The fee stays a string: it is shown in the dialog and later sent unchanged as
                // amount.
                val total_fees = jsonarrayAdharInfo.getString("Udyog_Registration_Consultancy_Fee")

                showChargeDialog(total_fees)

            } else {
                // A failed charge lookup ends the flow, so submit is re-enabled for another try.
                btnSubmitUdyogReg.isEnabled = true
                val message = `object`.getString("message")
                toast(this, message)
            }

        }
        if (flag == "APPLY_UDYOG_AADHAR_REG") {
            pbUdyogReg.visibility = View.GONE
            // Re-enabled before the status check, so a rejected application can be submitted again
            // from the same form.
            btnSubmitUdyogReg.isEnabled = true
            Log.e("APPLY_UDYOG_AADHAR_REG", result)
            val `object` = JSONObject(result)
            val status = `object`.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                val message = `object`.getString("message")
                toast(this, message)
                val intent = Intent(this, SelectUdyogRegistrationActivity::class.java)
                startActivity(intent)
                finish()
            } else {
                val message = `object`.getString("message")
                toast(this, message)
            }

        }
        if (flag == "GET_SOCIAL_CATEGORY_UAR") {
            pbUdyogReg.visibility = View.GONE
            // Cleared before parsing, so a response replaces earlier items instead of adding to
            // them.
            socialCategoryList.clear()
            Log.e("GET_SOCIAL_CATEGORY_UAR", result)
            val `object` = JSONObject(result)
            val status = `object`.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                val jsonarrayAdharInfo = `object`.getJSONArray("result")
                val length = jsonarrayAdharInfo.length()
                for (i in 0 until length) {
                    val opDetailObject = jsonarrayAdharInfo.getJSONObject(i)
                    // Each array element is turned back into text and mapped by Gson field name
                    // onto SocialCategoryModel.
                    socialCategoryModel = Gson().fromJson(
                        opDetailObject.toString(),
                        SocialCategoryModel::class.java
                    )
                    socialCategoryList.add(socialCategoryModel)
                }
                // The adapter is attached only after the whole array is parsed. On a failed status
                // no adapter is set and the list stays empty.
                setSocialCategory()
            } else {
                val message = `object`.getString("message")
                toast(this, message)
            }

        }
        if (flag == "GET_ENTITY_UAR") {
            pbUdyogReg.visibility = View.GONE
            // Same clear-then-fill pattern as the social category branch, feeding entityTypeList
            // and then setTypeOfEntity.
            entityTypeList.clear()
            Log.e("GET_ENTITY_UAR", result)
            val `object` = JSONObject(result)
            val status = `object`.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                val jsonarrayAdharInfo = `object`.getJSONArray("result")
                val length = jsonarrayAdharInfo.length()
                for (i in 0 until length) {
                    val opDetailObject = jsonarrayAdharInfo.getJSONObject(i)
                    entityTypeModel = Gson().fromJson(
                        opDetailObject.toString(),
                        EntityTypeModel::class.java
                    )
                    entityTypeList.add(entityTypeModel)
                }
                setTypeOfEntity()
            } else {
                val message = `object`.getString("message")
                toast(this, message)
            }

        }
    }

    /**
     * The dialog cannot be dismissed by back or outside touch, so only its two buttons close it.
     * Cancel re-enables submit, and OK hands off to applyUdyog, whose response or no-network path
     * re-enables it.
     */
    private fun showChargeDialog(total_fees: String) {


        val app = Dialog(this)
        app.requestWindowFeature(Window.FEATURE_NO_TITLE)
        app.setCancelable(false)
        app.setContentView(R.layout.dialog_charge_udyog_reg)

        val window: Window? = app.getWindow()
        if (window != null) {
            // Full width and height fitted to content, since a plain Dialog window would otherwise
            // use its default size.
            window.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT
            )
        }
        val titleCharge = app.findViewById<TextView>(R.id.tvTitleChargesUdyog)
        val btnCancel = app.findViewById<Button>(R.id.btnCancelUdyog)
        val btnOk = app.findViewById<Button>(R.id.btnOkUdyog)

      
        // For a fee of "150" the title reads "₹150 Amount will be deducted".
        titleCharge.text = "₹"+total_fees+" Amount will be deducted"


        btnCancel.setOnClickListener {
            btnSubmitUdyogReg.isEnabled = true
            app.dismiss()
        }
        btnOk.setOnClickListener {
            // Values are read from the fields at this moment. The dropdowns contribute stored IDs,
            // while gender, WhatsApp and GST contribute raw text, the last two even when hidden.
            applyUdyog(
                userModel.cus_id,
                etAadhaarNoUdyogReg.text.toString(),
                etNameUdyogReg.text.toString(),
                etPanUdyogReg.text.toString(),
                etEmailUdyogReg.text.toString(),
                etContactUdyogReg.text.toString(),
                etWhatsAppNoUdyogReg.text.toString(),
                selectedSocialCategoryID,
                et_GenderUdyogReg.text.toString(),
                etGstNoUdyogReg.text.toString(),
                etShopNameUdyogReg.text.toString(),
                selectedEntityType,
                etAdressDescription.text.toString(),
                etBNatureDescription.text.toString(),
                etNoOfEmpUdyogReg.text.toString(),
                etInvestmentUdyogReg.text.toString(),
                etAccountNoUdyogReg.text.toString(),
                etIfscNoUdyogReg.text.toString(),
                etTurnOverUdyogReg.text.toString(),
                total_fees
            )

            // The dialog closes straight after the request is started. Submit stays disabled until
            // the apply response arrives.
            app.dismiss()

        }

        app.show()
    }
    }
