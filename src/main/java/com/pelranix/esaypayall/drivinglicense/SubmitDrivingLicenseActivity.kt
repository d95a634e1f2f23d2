/*
 * Collects the vehicle class, mobile number, email and two consent ticks for a driving licence
 * application whose personal details arrive as a DrivingLicenseModel in the launching intent.
 * Pressing submit validates the form and requests the fees. The fee reply opens a charge dialog,
 * and that dialog's OK button validates again and sends the whole application. Every network reply
 * comes back through onAPICallCompleteListner and is routed by the flag string given to
 * AppApiCalls. two_wheeler and four_wheeler are recomputed from the checked views before each
 * request that uses them.
 */
package com.pelranix.esaypayall.drivinglicense

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.Gson
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.model.DrivingLicenseModel
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs
import com.pelranix.esaypayall.utils.toast

import org.json.JSONObject

class SubmitDrivingLicenseActivity : AppCompatActivity() , AppApiCalls.OnAPICallCompleteListener {

/**
 * Deserialized in onCreate from the "userModel" preference; its cus_id is sent as the user id when
 * the application is submitted.
 */
lateinit var userModel : UserModel
    /**
     * Holds "MCWG", "MCWOG" or "" depending on which radio button is checked when a request is
     * built.
     */
    var two_wheeler = ""
    /**
     * Holds "LMV NTV" when the LMV checkbox is ticked, otherwise "".
     */
    var four_wheeler = ""
    /**
     * Filled from the "data" extra; the fee request and the final submit both dereference it with
     * !!, so both rely on the extra being present.
     */
    var drivingLicenseModel: DrivingLicenseModel?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_submit_driving_license)

        val gson = Gson()
        val json = AppPrefs.getStringPref("userModel", this)
        // Runs before any click can fire, so userModel is initialised by the time the dialog's OK
        // handler reads it.
        userModel = gson.fromJson(json, UserModel::class.java)

        // The cast is to a nullable type, so a missing extra leaves this null instead of failing
        // here.
        drivingLicenseModel =intent.getSerializableExtra("data") as DrivingLicenseModel?


        findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener {
            // Goes through the overridden onBackPressed, so the back icon also reopens
            // SelectDrivingLicenseActivity.
            onBackPressed()
        }

        findViewById<Button>(R.id.btnSubmitDl).setOnClickListener {
            // The checks run in order: vehicle class, mobile, email, first consent, second
            // consent. Only the first failing check reports an error. The mobile and email fields
            // are checked only for emptiness.
            if (!findViewById<RadioButton>(R.id.cb_MCWG).isChecked && !findViewById<RadioButton>(R.id.cb_MCWOG).isChecked && !findViewById<CheckBox>(R.id.cb_LMV).isChecked){
                toast(this,"Please Select Class Of Vehicle")
            }else if (findViewById<EditText>(R.id.etMobileDl).text.toString().isNullOrEmpty()) {
                findViewById<EditText>(R.id.etMobileDl).requestFocus()
                findViewById<EditText>(R.id.etMobileDl).error = "Please Enter Mobile Number"
            } else if (findViewById<EditText>(R.id.etEmailAddressDl).text.toString().isNullOrEmpty()) {
                findViewById<EditText>(R.id.etEmailAddressDl).requestFocus()
                findViewById<EditText>(R.id.etEmailAddressDl).error = "Please Enter Email Address"
            }else if (!findViewById<CheckBox>(R.id.cb_cunsult1).isChecked){
                toast(this,"Please check the box below to indicate that you have read and agree to the terms and conditions.")
            } else if (!findViewById<CheckBox>(R.id.cb_cunsult2).isChecked) {
                toast(this,"Please check the box below to indicate that you have read and agree to the terms and conditions.")
            }else{
                    // MCWG wins if checked, then MCWOG. With neither checked the code is "", which
                    // happens when only LMV is ticked. For example, LMV alone gives two_wheeler ""
                    // and four_wheeler "LMV NTV".
                    if (findViewById<RadioButton>(R.id.cb_MCWG).isChecked){
                        two_wheeler="MCWG"
                    }else if (findViewById<RadioButton>(R.id.cb_MCWOG).isChecked){
                        two_wheeler = "MCWOG"
                    }else{
                        two_wheeler = ""
                    }

                if (findViewById<CheckBox>(R.id.cb_LMV).isChecked){
                    four_wheeler="LMV NTV"
                }else{
                    four_wheeler = ""
                }
                // The reply arrives later in the listener under GET_DRIVING_LINCESE_FEE, and that
                // branch opens the charge dialog.
                getFeesDl(two_wheeler,four_wheeler,drivingLicenseModel!!.near_rto_name)
            }
        }
    }
    /**
     * Builds a full-width dialog that cannot be dismissed by back or by an outside tap, so it
     * closes only through its cancel controls or a successful OK. The theft/damage, address-change
     * and FIR/NCR rows are always hidden here.
     */
    private fun showChargeDialog(Two_wheeler_type: String?, two_wheer_charge: String?, four_wheeler_charge: String?, Consultancy_fees: String?, Total: String) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_dl_charges)
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)
        val titleCharge = dialog.findViewById<TextView>(R.id.tvTitleCharges)
        val ll_four_wheeler = dialog.findViewById<LinearLayout>(R.id.ll_four_wheeler)
        val ll_two_wheeler = dialog.findViewById<LinearLayout>(R.id.ll_two_wheeler)
        val ll_theft_Damage = dialog.findViewById<LinearLayout>(R.id.ll_theftAnddamage)
        val ll_address_change = dialog.findViewById<LinearLayout>(R.id.ll_address_chnage)
        val ll_Fir_Nrc = dialog.findViewById<LinearLayout>(R.id.ll_FIR_NCR)
        val ivCancelDialog = dialog.findViewById<ImageView>(R.id.ivCancelDialog)
        val tvTwoWheelerType = dialog.findViewById<TextView>(R.id.tvTwoWheelerType)
        val twoWheelercharges = dialog.findViewById<TextView>(R.id.tvTwoWheelerCharges)
        val counsultancy = dialog.findViewById<TextView>(R.id.tvConsultancyFees)
        val totalFees = dialog.findViewById<TextView>(R.id.tvTotalFeesDl)
        val tvfour_wheelerCharges = dialog.findViewById<TextView>(R.id.tvFourWheelerDialog)
        val btnCancel = dialog.findViewById<Button>(R.id.btnCancel)
        val btnOk = dialog.findViewById<Button>(R.id.btnOk)

        ll_theft_Damage.visibility=View.GONE
        ll_address_change.visibility=View.GONE
        ll_Fir_Nrc.visibility=View.GONE


        // For example, a Total of "850" gives the title "₹850 Amount will be deducted".
        titleCharge.text="₹"+Total+" Amount will be deducted"

        // The comparison ignores case. Any other value, including "", leaves the layout's default
        // text in place.
        if (Two_wheeler_type.equals("MCWOG",true)){
            tvTwoWheelerType.text="Motor Cycle Without Gear (MCWOG)"
        }else if (Two_wheeler_type.equals("MCWG",true)){
            tvTwoWheelerType.text="Motor Cycle With Gear (MCWG)"
        }

        // A null or empty charge hides that row, but its text is still set below. For example,
        // four_wheeler_charge "" hides the four-wheeler row while its TextView holds ": ₹ ".
        ll_two_wheeler.visibility=if (two_wheer_charge.isNullOrEmpty()) View.GONE else View.VISIBLE
        ll_four_wheeler.visibility= if(four_wheeler_charge.isNullOrEmpty()) View.GONE else View.VISIBLE
        // String concatenation turns a null charge into the text "null".
        twoWheelercharges.text=": ₹ "+two_wheer_charge
        tvfour_wheelerCharges.text=": ₹ "+four_wheeler_charge
        counsultancy.text=": ₹ "+Consultancy_fees
        totalFees.text=": ₹ "+Total

        btnCancel.setOnClickListener {
            dialog.dismiss()
        }

        ivCancelDialog.setOnClickListener {
            dialog.dismiss()
        }

        btnOk.setOnClickListener {
            // These unqualified findViewById calls resolve to the activity, so OK checks the
            // activity's form fields again, not views inside the dialog.
            if (!findViewById<RadioButton>(R.id.cb_MCWG).isChecked && !findViewById<RadioButton>(R.id.cb_MCWOG).isChecked && !findViewById<CheckBox>(R.id.cb_LMV).isChecked){
                toast(this,"Please Select Class Of Vehicle")
            }else if (findViewById<EditText>(R.id.etMobileDl).text.toString().isNullOrEmpty()) {
                findViewById<EditText>(R.id.etMobileDl).requestFocus()
                findViewById<EditText>(R.id.etMobileDl).error = "Please Enter Mobile Number"
            } else if (findViewById<EditText>(R.id.etEmailAddressDl).text.toString().isNullOrEmpty()) {
                findViewById<EditText>(R.id.etEmailAddressDl).requestFocus()
                findViewById<EditText>(R.id.etEmailAddressDl).error = "Please Enter Email Address"
            }else if (!findViewById<CheckBox>(R.id.cb_cunsult1).isChecked){
                toast(this,"Please check the box below to indicate that you have read and agree to the terms and conditions.")
            } else if (!findViewById<CheckBox>(R.id.cb_cunsult2).isChecked){
                toast(this,"Please check the box below to indicate that you have read and agree to the terms and conditions.")
            }else{
                // The personal details come only from the intent model. This screen adds the
                // vehicle codes, mobile and email, and the server-supplied Total is sent as the
                // fee.
                val near_rto_name = drivingLicenseModel!!.near_rto_name
                val applied_name = drivingLicenseModel!!.applied_name
                val applied_father_name = drivingLicenseModel!!.applied_father_name
                val birth_date = drivingLicenseModel!!.birth_date
                val state = drivingLicenseModel!!.state
                val city = drivingLicenseModel!!.city
                val pincode = drivingLicenseModel!!.pincode
                val street_address = drivingLicenseModel!!.street_address
                val id_proof_no = drivingLicenseModel!!.id_proof_no
                val upload_id_proof = drivingLicenseModel!!.upload_id_proof
                val tsilName= drivingLicenseModel!!.tahsil_name
                val districtId= drivingLicenseModel!!.district

                // Recomputed rather than reused, so the submitted codes match the views at the
                // moment OK is pressed.
                if (findViewById<RadioButton>(R.id.cb_MCWG).isChecked){
                    two_wheeler="MCWG"
                }else if (findViewById<RadioButton>(R.id.cb_MCWOG).isChecked){
                    two_wheeler = "MCWOG"
                }else{
                    two_wheeler = ""
                }

                if (findViewById<CheckBox>(R.id.cb_LMV).isChecked){
                    four_wheeler="LMV NTV"
                }else{
                    four_wheeler = ""
                }

                submitDrivingLicense(userModel.cus_id,near_rto_name,applied_name,applied_father_name,birth_date,state,city,pincode,street_address,id_proof_no,upload_id_proof,two_wheeler,four_wheeler,findViewById<EditText>(R.id.etMobileDl).text.toString(),findViewById<EditText>(R.id.etEmailAddressDl).text.toString(),Total,tsilName,districtId)
                // Reached only when validation passes; on any failure the dialog stays open with
                // the toast or field error shown.
                dialog.dismiss()
            }
        }
        dialog.show()
    }

    /**
     * Forwards all eighteen values by position to AppApiCalls.submitDrivingLicense, so the
     * argument order must match that method's parameters.
     */
    private fun submitDrivingLicense(userID: String?, near_rto_name: String?, applied_name: String?, applied_father_name: String?, birth_date: String?, state: String?, city: String?, pincode: String?, street_address: String?, id_proof_no: String?, upload_id_proof: String?, two_wheeler: String?, four_wheeler: String?, applied_mob_no: String?, applied_email_add: String?, total_fees: String?,tehsilName:String?,districtId:String?) {
        // The bar is hidden again in the SUBMIT_DRIVING_LICENSE branch of the listener, or at once
        // when there is no network.
        findViewById<ProgressBar>(R.id.pb_uploadDl).visibility = View.VISIBLE
        // The network check happens before the request is built; when offline, nothing is sent and
        // the progress bar is hidden again.
        if (AppCommonMethods(this).isNetworkAvailable) {
            val mAPIcall = AppApiCalls(this, "SUBMIT_DRIVING_LICENSE", this)
            mAPIcall.submitDrivingLicense(
                userID,
                near_rto_name,
                applied_name,
                applied_father_name,
                birth_date,
                state,
                city,
                pincode,
                street_address,
                id_proof_no,
                upload_id_proof,
                two_wheeler,
                four_wheeler,
                applied_mob_no,
                applied_email_add,
                total_fees,tehsilName,districtId
            )
        } else {
            findViewById<ProgressBar>(R.id.pb_uploadDl).visibility = View.GONE
            val string = getString(R.string.error_internet)
            toast(this, string)
        }
    }

    /**
     * Shows the progress bar and disables the submit button until the GET_DRIVING_LINCESE_CHARGES
     * branch of the listener re-enables it, or re-enables it at once when offline.
     */
    private fun getChargeDl(two_wheeler: String?, four_wheeler: String?,rtoName:String?) {
        findViewById<ProgressBar>(R.id.pb_uploadDl).visibility = View.VISIBLE
        findViewById<Button>(R.id.btnSubmitDl).isEnabled=false
        if (AppCommonMethods(this).isNetworkAvailable) {
            val mAPIcall = AppApiCalls(this, "GET_DRIVING_LINCESE_CHARGES", this)
            mAPIcall.getChargeDl(two_wheeler,four_wheeler,rtoName)
        } else {
            findViewById<ProgressBar>(R.id.pb_uploadDl).visibility = View.GONE
            findViewById<Button>(R.id.btnSubmitDl).isEnabled=true
            val string = getString(R.string.error_internet)
            toast(this, string)
        }
    }

    /**
     * Unlike getChargeDl, this neither shows the progress bar nor disables the submit button while
     * the request is pending.
     */
    private fun getFeesDl(two_wheeler: String?, four_wheeler: String?,rtoName:String?) {
        if (AppCommonMethods(this).isNetworkAvailable) {
            val mAPIcall = AppApiCalls(this, "GET_DRIVING_LINCESE_FEE", this)
            mAPIcall.getDlFees(two_wheeler,four_wheeler,rtoName)
        } else {
            val string = getString(R.string.error_internet)
            toast(this, string)
        }
    }

    /**
     * Routing uses case-sensitive flag comparison, and the three branches are independent ifs that
     * each parse result with JSONObject. A reply counts as successful when its "status" string
     * contains "true" in lowercase, so "True" takes the message branch.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag.equals("SUBMIT_DRIVING_LICENSE",false)){
            findViewById<ProgressBar>(R.id.pb_uploadDl).visibility = View.GONE
            Log.e("SUBMIT_DRIVING_LICENSE", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            // On success the server message is toasted, the tracking screen opens and this
            // activity finishes, so it is not left on the back stack.
            if (status.contains("true")) {
                val string = jsonObject.getString("message")
                toast(this, string)
                startActivity(Intent(this, TrackApplicationDrvingLicense::class.java))
                finish()
            }else{
                val string = jsonObject.getString("message")
                toast(this, string)
            }
        }

        if (flag.equals("GET_DRIVING_LINCESE_CHARGES",false)){
            findViewById<ProgressBar>(R.id.pb_uploadDl).visibility = View.GONE
            findViewById<Button>(R.id.btnSubmitDl).isEnabled=true
            Log.e("DRIVING_LINCESE_CHARGES", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                // The charges reply carries "result" as an array, and only its first element is
                // read. An empty array throws at getJSONObject(0).
                val result = jsonObject.getJSONArray("result")
                val notifyJsonOnject = result.getJSONObject(0)
                val string = notifyJsonOnject.getString("Two_wheeler_type")
                val string1 = notifyJsonOnject.getString("two_wheer_charge")
                val string2 = notifyJsonOnject.getString("four_wheeler_charge")
                val string3 = notifyJsonOnject.getString("Consultancy_fees")
                val string4 = notifyJsonOnject.getString("Total")
                showChargeDialog(string,string1,string2,string3,string4)
            }else{
                val string = jsonObject.getString("message")
                toast(this, string)
            }
        }

       if (flag.equals("GET_DRIVING_LINCESE_FEE",false)){
            Log.e("GET_DRIVING_LINCESE_FEE", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                // The fee reply carries "result" as a single object. Its learner-licence
                // consultancy and total fields fill the dialog's consultancy and total slots, and
                // that total is what OK later submits.
                val result = jsonObject.getJSONObject("result")
                val string = result.getString("Two_wheeler_type")
                val string1 = result.getString("two_wheer_charge")
                val string2 = result.getString("four_wheeler_charge")
                val string3 = result.getString("Learner_dl_Consultancy_fee")
                val string4 = result.getString("Learner_dl_total_fee")
                showChargeDialog(string,string1,string2,string3,string4)
            }else{
                val string = jsonObject.getString("message")
                toast(this, string)
            }
        }
    }

    /**
     * super.onBackPressed() runs first and the explicit start then opens the selection screen.
     * finish() makes sure this activity is not kept.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(Intent(this, SelectDrivingLicenseActivity::class.java))
        finish()
    }
}
