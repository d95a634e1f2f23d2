/*
 * Collects an applicant's details for a license request, checks them when Next is tapped, and then
 * runs two network steps. The first step asks for the charges and shows them in a dialog the user
 * cannot dismiss by tapping outside or pressing back. Only OK in that dialog sends the application
 * together with the total. Both requests go through AppApiCalls with this activity as the
 * listener, and onAPICallCompleteListner tells the replies apart by the flag string each call was
 * built with. license_type is set during the checks and read later when OK is tapped.
 */
package com.pelranix.esaypayall.fssai

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.util.Patterns
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs
import com.pelranix.esaypayall.utils.toast
import kotlinx.android.synthetic.main.activity_apply_fssai.*
import kotlinx.android.synthetic.main.dialog_fssai_charge.*
import org.json.JSONObject

class ApplyFssaiActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {
    /**
     * Loaded in onCreate from the JSON stored under "userModel"; only its cus_id is used, and it
     * is sent with the application.
     */
    lateinit var userModel: UserModel
    /**
     * Label of the chosen turnover tier. It stays empty until every check on Next passes, and it
     * is read when OK is tapped in the charge dialog.
     */
    var license_type=""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apply_fssai)

        val gson = Gson()
        val json = AppPrefs.getStringPref("userModel", this)
        userModel = gson.fromJson<UserModel>(json, UserModel::class.java)

        // Read more and read less swap which icon is visible, so only one of the two toggles shows
        // at a time.
        ivReadMore.setOnClickListener {
            ll_readMore.setVisibility(View.VISIBLE)
            ivReadMore.setVisibility(View.GONE)
            ivReadLess.setVisibility(View.VISIBLE)
        }

        ivReadLess.setOnClickListener {
            ll_readMore.setVisibility(View.GONE)
            ivReadMore.setVisibility(View.VISIBLE)
            ivReadLess.setVisibility(View.GONE)
        }

        ivBackBtnApplyFssai.setOnClickListener{
            onBackPressed()
        }
        // Checking this box shows the WhatsApp number row, and the WhatsApp number is only checked
        // on Next while this box is ticked.
        cb_YesFssai.setOnCheckedChangeListener{

                buttonView, isChecked ->
            if(isChecked){
                ll_whatsApp.setVisibility(View.VISIBLE)
            }else{
                ll_whatsApp.setVisibility(View.GONE)
            }
        }


        // The checks run in a fixed order and stop at the first failure: name, email, contact
        // number, tier, description, terms, then the WhatsApp number if opted in. Only when all of
        // them pass is the tier label set and the charges request made.
        btnNextFssai.setOnClickListener{
            var name = etNameOfApplicantFssai.text.toString()
            if(name.isEmpty()){
                etNameOfApplicantFssai.setError("Please Enter Applicant Name")
                etNameOfApplicantFssai.requestFocus()
            }
            else{
                var email = etEmailFssai.text.toString()
                // The email must be non-empty and must also match the platform's email-address
                // pattern.
                if(!email.isEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches()){
                    var contact_no = etContactNoFssai.text.toString()
                    // Only a minimum length is enforced: "9876543210" passes with 10 characters,
                    // and an 11-character entry passes too.
                    if(contact_no.isNotEmpty() && contact_no.length>=10){
                        // The three tier boxes are independent, so several can be ticked; the
                        // if-else chains below then take the first ticked box in the order up to
                        // twelve lakh, up to twenty, more than twenty.
                        if(cb_uptoTwelveLakh.isChecked || cb_uptoTwentyLakh.isChecked || cb_MoreThanTwenty.isChecked){
                            var etfssai_description=etFssaiDescription.text.toString()
                            if(etfssai_description.isEmpty()){
                                etFssaiDescription.setError("Please Enter Valid Description")
                                etFssaiDescription.requestFocus()
                            }
                            else{
                                var isChecked=cb_termsConditionsFssai.isChecked
                                if(isChecked){
                                    // Both branches set license_type the same way; the only
                                    // difference is the extra WhatsApp-number length check in this
                                    // branch.
                                    if(cb_YesFssai.isChecked){
                                        var etwhats_app_no=etWhatsAppNoFssai.text.toString()
                                        if(etwhats_app_no.isNotEmpty() && etwhats_app_no.length>=10){
                                            if(cb_uptoTwelveLakh.isChecked)
                                            {
                                                license_type="Turnover Up to 12 lakh"
                                            }
                                            else if(cb_uptoTwentyLakh.isChecked){
                                                license_type="12 lack to 20 Crore"
                                            }
                                            else if(cb_MoreThanTwenty.isChecked){
                                                license_type="20 Crore or More"
                                            }
                                            getFssailCharges()
                                        }else{
                                            etWhatsAppNoFssai.setError("Please Enter WhatsApp Number")
                                        }
                                    }else{
                                        if(cb_uptoTwelveLakh.isChecked)
                                        {
                                            license_type="Turnover Up to 12 lakh"
                                        }
                                        else if(cb_uptoTwentyLakh.isChecked){
                                            license_type="12 lack to 20 Crore"
                                        }
                                        else if(cb_MoreThanTwenty.isChecked){
                                            license_type="20 Crore or More"
                                        }
                                        getFssailCharges()
                                    }

                                }else{
                                    toast(
                                        "Please Agree Terms and Conditions by Checking the Check Box"
                                    )
                                }

                            }
                        }else{
                            toast("Please Select Type of License")
                        }
                    }
                    else{
                        etContactNoFssai.setError("Please Enter Valid Contact Number")
                        etContactNoFssai.requestFocus()
                    }
                }
                else  {
                    etEmailFssai.setError("Please Enter Valid Email")
                    etEmailFssai.requestFocus()
                }
            }
        }



    }

    /**
     * Next is disabled so the charges request is not sent twice. It is re-enabled on a failed
     * status, on dialog Cancel, when the apply reply arrives, or when there is no network.
     */
    private fun getFssailCharges()
    {
        pbFssai.visibility=View.VISIBLE
        btnNextFssai.isEnabled=false
        // The network check runs before any request; without a connection the progress bar is
        // hidden and Next is restored.
        val isConnected = AppCommonMethods(this).isNetworkAvailable()
        if (isConnected) {
            // "GET_FSSAI_CHARGES" must match the flag tested in onAPICallCompleteListner, which is
            // how the reply finds its branch.
            val mAPIcall = AppApiCalls(this, "GET_FSSAI_CHARGES", this)
            mAPIcall.getFssaiCharges()
        }
        else{
            pbFssai.visibility=View.GONE
            btnNextFssai.isEnabled=true
            toast(
                getString(R.string.error_internet)
            )
        }

    }

    /**
     * Sends the application after the user accepts the charges. Next is still disabled from the
     * charges step and comes back when the reply arrives or when there is no network.
     * using_whatsapp is filled from the WhatsApp number field.
     */
    private  fun applyFssaiLicense(cus_id:String,applicant_name:String,applicant_email:String,applicant_phone:String,using_whatsapp:String,license_type:String,about_business:String,amount:String)
    {
        pbFssai.visibility=View.VISIBLE
        val isConnected = AppCommonMethods(this).isNetworkAvailable()
        if (isConnected) {
            // "APPLY_FSSAL_LICENSE" is spelled the same way as the flag checked in
            // onAPICallCompleteListner; both copies must change together.
            val mAPIcall = AppApiCalls(this, "APPLY_FSSAL_LICENSE", this)
            mAPIcall.applyFssaiLicense(cus_id, applicant_name, applicant_email, applicant_phone, using_whatsapp, license_type, about_business, amount)

        }
        else{
            pbFssai.visibility=View.GONE
            btnNextFssai.isEnabled=true
            toast(
                getString(R.string.error_internet)
            )
        }

    }

    /**
     * Both replies arrive here as JSON text. org.json throws JSONException if the text is not JSON
     * or if a key read with getString or getJSONObject is missing.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag == "GET_FSSAI_CHARGES") {
            pbFssai.visibility=View.GONE
            Log.e("GET_FSSAI_CHARGES", result)
            val jsonObject = JSONObject(result)
            var status = jsonObject.getString("status")
            Log.e("status", status)

            // Success is tested with contains, so any status text holding "true" counts. Next
            // stays disabled while the charge dialog is open.
            if (status.contains("true")) {
                // The "result" object must carry FSSAI_Charge, FSSAI_Consultancy_Fee and Total.
                // Each is read as a string and passed on for display unchanged.
                val notifyJsonOnject = jsonObject.getJSONObject("result")
               var fssai_charge= notifyJsonOnject.getString("FSSAI_Charge")
                var fssai_Consultancy_Fee= notifyJsonOnject.getString("FSSAI_Consultancy_Fee")
                var fssai_total= notifyJsonOnject.getString("Total")
                showChargeDialog(fssai_charge,fssai_Consultancy_Fee,fssai_total)
            }
            else {
                btnNextFssai.isEnabled=true
                val message = jsonObject.getString("message")
                toast(message)
            }
        }

     // This is a separate if rather than else-if; since the two flags differ, at most one branch
     // runs for a reply.
     if (flag == "APPLY_FSSAL_LICENSE") {
            pbFssai.visibility=View.GONE
            // Next is re-enabled for either outcome of the apply reply, so a rejected application
            // can be sent again.
            btnNextFssai.isEnabled=true
            Log.e("APPLY_FSSAL_LICENSE", result)
            val jsonObject = JSONObject(result)
            var status = jsonObject.getString("status")
            Log.e("status", status)
         // The message is read before the status test, so the server's text is shown whether the
         // request succeeded or failed.
         var message = jsonObject.getString("message")

            if (status.contains("true")) {
                toast(message)

              // On success the screen moves to SelectFssaiActivity and finishes, so going back
              // does not return to the filled form.
              startActivity(
                    Intent(
                        this@ApplyFssaiActivity,
                        SelectFssaiActivity::class.java)
                )
                finish()
            }
            else {
                val message = jsonObject.getString("message")
                toast(message)
            }
        }

    }

    /**
     * Shows the three amounts, which can only be closed by Cancel or OK. Cancel restores Next, and
     * OK sends the application.
     */
    private fun showChargeDialog(fssaicharge_amount:String,fssaiConsultancy_amount: String,total_amount: String){
        var dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_fssai_charge)
        var window: Window? = dialog.window
        if (window != null) {
            window.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT
            )
        }
        var titleCharge =  dialog.tvTitleChargesFssai as TextView
        var fssai_charge =  dialog.tvFssaiCharge as TextView
        var consultancy_fee =  dialog.tvCommisionFees as TextView
        var total_fee =  dialog.tvTotalFees as TextView
        var btnCancel = dialog.btnCancelFssai as Button
        var btnOk = dialog.btnOkFssai as Button


        // Each amount gets the rupee sign in front. For example, a total of "500" gives "₹500
        // Amount will be deducted".
        titleCharge.text="\u20B9"+total_amount+" Amount will be deducted"
        total_fee.text="\u20B9"+total_amount
        consultancy_fee.text="\u20B9"+fssaiConsultancy_amount
        fssai_charge.text="\u20B9"+fssaicharge_amount

        btnCancel.setOnClickListener {
            dialog.dismiss()
            btnNextFssai.isEnabled=true
        }

        // The form fields are read again at this moment. The amount sent is total_amount, the
        // server's Total string exactly as received.
        btnOk.setOnClickListener {
            applyFssaiLicense(
                userModel.cus_id,
                etNameOfApplicantFssai.text.toString(),
                etEmailFssai.text.toString(),
                etContactNoFssai.text.toString(),
                etWhatsAppNoFssai.text.toString(),
                license_type,
                etFssaiDescription.text.toString(),
                total_amount
            )
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * Back, including the toolbar back icon, explicitly opens SelectFssaiActivity and then
     * finishes this screen.
     */
    override fun onBackPressed() {
        super.onBackPressed()

      startActivity(
            Intent(this@ApplyFssaiActivity, SelectFssaiActivity::class.java)
        )
        finish()

    }
}
