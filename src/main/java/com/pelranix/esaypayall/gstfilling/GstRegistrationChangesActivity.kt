/*
 * Collects a request for changes to a GST registration, shows server-provided guidance for it, and
 * submits the request after the user confirms a consultancy fee. onCreate restores the saved user
 * and asks for guidance content. The Submit button validates the form and then fetches the fee.
 * The fee reply opens a confirmation dialog, and its OK button sends the application. All three
 * network requests answer through onAPICallCompleteListner, which picks the branch by the flag
 * string given to AppApiCalls. The progress bar is shown before each request and hidden in its
 * reply branch or in the offline branch.
 */
package com.pelranix.esaypayall.gstfilling

import android.app.Dialog
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.util.Patterns
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView
import android.content.Intent

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs
import com.pelranix.esaypayall.utils.toast
import kotlinx.android.synthetic.main.activity_gst_registration_changes.*

import org.json.JSONObject

class GstRegistrationChangesActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {
    /**
     * Filled in onCreate from the JSON stored under the "userModel" preference; its cus_id is sent
     * with every request on this screen.
     */
    lateinit var userModel: UserModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gst_registration_changes)

        val gson = Gson()
        val json = AppPrefs.getStringPref("userModel", this)
        userModel = gson.fromJson(json, UserModel::class.java)

        // Starts the guidance fetch; the GET_GST_SUPPORT reply fills the image, the description
        // text and the read more/less toggles.
        getGstSupport((userModel.cus_id))

        ivBackBtnGstChanges.setOnClickListener {
            onBackPressed()
        }

        // The WhatsApp number row is shown only while this box is checked, matching the Submit
        // check that requires that number only in the checked state.
        cb_YesGstR.setOnCheckedChangeListener { buttonView, isChecked ->

                if (isChecked){
                    ll_whatsAppGstR.visibility = View.VISIBLE
                }else{
                    ll_whatsAppGstR.visibility = View.GONE
                }

        }

        getGstSupport((userModel.cus_id))


        btnSubmitGstR.setOnClickListener {


            // Checks run top to bottom and stop at the first failure, which gets focus and an
            // inline error. For example, a contact number of "98765" has length 5, which is below
            // 10, so it fails. Only the length has a lower bound here. Passing every check does
            // not submit the form; it only requests the fee.
            if (etNameGstR.text.toString().isEmpty()) {
                etNameGstR.requestFocus()
                etNameGstR.error = "Please Enter Name"
            } else if ((etEmailGstR.text.toString().isEmpty()) || (!Patterns.EMAIL_ADDRESS.matcher(
                    etEmailGstR.text.toString()
                ).matches())
            ) {
                etEmailGstR.requestFocus()
                etEmailGstR.error = "Please Enter Valid Email"
            } else if ((etContactNoGstR.text.toString().isEmpty()) || (etContactNoGstR.text.toString().length < 10)) {
                etContactNoGstR.requestFocus()
                etContactNoGstR.error = "Please Enter Valid Contact Number"
            } else if ((etWhatsAppNoGstR.text.toString().isEmpty()) && (cb_YesGstR.isChecked)) {
                etWhatsAppNoGstR.requestFocus()
                etWhatsAppNoGstR.error = "Please Enter Valid Contact Number"
            } else if (etTypeOfReturnGstR.text.toString().isEmpty()) {
                etTypeOfReturnGstR.requestFocus()
                etTypeOfReturnGstR.error = "Please Enter message"
            } else if (!cb_termsConditionsGstR.isChecked) {
                toast("Please Agree Terms and Conditions by Checking the Check Box")
            } else {
                // The application itself is sent later, from the OK button of the fee dialog.
                getGstRegistrationChanges((userModel.cus_id))

            }
        }
    }

    /**
     * Shows progress, and when a network is available, requests guidance content tagged
     * GET_GST_SUPPORT. When offline, it hides progress again and shows the no-internet message.
     */
    private fun getGstSupport(cus_id: String) {
        pb_RegChanges.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, "GET_GST_SUPPORT", this)
            mAPIcall.getGstSupport(cus_id)
        } else {
            pb_RegChanges.visibility = View.GONE
            toast(getString(R.string.error_internet))
        }
    }

    /**
     * Same online and offline handling as getGstSupport, but the reply is tagged
     * GET_GST_REGISTRATION_CHANGES_CHARGE and leads to the fee dialog.
     */
    private fun getGstRegistrationChanges(cus_id: String) {
        pb_RegChanges.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, "GET_GST_REGISTRATION_CHANGES_CHARGE", this)
            mAPIcall.getGstRegistrationChanges(cus_id)
        } else {
            pb_RegChanges.visibility = View.GONE
            toast(getString(R.string.error_internet))
        }
    }


    /**
     * Sends the form values together with the fee string shown in the dialog; the reply arrives
     * under APPLY_REG_CHANGES.
     */
    private fun registrationChanges(
        cus_id: String,
        applied_name: String,
        applied_email_add: String,
        applied_mob_no: String,
        whatsapp_no: String,
        change_requirement: String,
        amount: String
    ) {
        pb_RegChanges.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, "APPLY_REG_CHANGES", this)
            mAPIcall.registrationChanges(
                cus_id,
                applied_name,
                applied_email_add,
                applied_mob_no,
                whatsapp_no,
                change_requirement,
                amount
            )
        } else {
            pb_RegChanges.visibility = View.GONE
            toast(getString(R.string.error_internet))
        }
    }


    /**
     * Back, whether from the system or the header icon, always starts SelectGstActivity and closes
     * this screen.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(Intent(this, SelectGstActivity::class.java))
        finish()
    }

    /**
     * Each branch hides progress and parses result as a JSONObject. Success means the status
     * string contains "true", so a status like "true" or "istrue" both pass. On failure, the
     * server's message field is shown as a toast.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag.equals("GET_GST_SUPPORT")) {
            pb_RegChanges.visibility = View.GONE
            Log.e("GET_GST_SUPPORT", result)
            val jsonObject = JSONObject(result)
            var status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {

                tvNoteRegChanges.visibility = View.VISIBLE

                var jsonObject2 = jsonObject.getJSONObject("result")

                // Loads the image URL from the result, and falls back to the add-profile icon if
                // loading fails.
                Glide.with(this).load(jsonObject2.getString("gst_reg_changes_img"))
                    .error(R.drawable.icon_addprofile).into(ivRegChangesImg)

                // Both the title and body views receive the same gst_reg_changes_desc HTML; the
                // toggles below decide which container is visible.
                tv_title_steps_RegChanges.text = Html.fromHtml(
                    """
                    ${jsonObject2.getString("gst_reg_changes_desc")}
                    """.trimIndent()
                )

                tv_body_steps_RegChanges.text = Html.fromHtml(
                    """
                    ${jsonObject2.getString("gst_reg_changes_desc")}
                    """.trimIndent()
                )
                // Read more shows the expanded container and hides the collapsed one while
                // swapping the arrow icons; read less reverses all four visibilities.
                ivReadMoreRegChanges.setOnClickListener {
                    ll_readMoreRegChanges.visibility = View.VISIBLE
                    llReadLessRegChanges.visibility = View.GONE
                    ivReadMoreRegChanges.visibility = View.GONE
                    ivReadLessRegChanges.visibility = View.VISIBLE
                }
                ivReadLessRegChanges.setOnClickListener {
                    ll_readMoreRegChanges.visibility = View.GONE
                    llReadLessRegChanges.visibility = View.VISIBLE
                    ivReadMoreRegChanges.visibility = View.VISIBLE
                    ivReadLessRegChanges.visibility = View.GONE
                }


            } else {
                tvNoteRegChanges.visibility = View.GONE
                var message = jsonObject.getString("message")
                toast(message)
            }

        }
        if (flag.equals("GET_GST_REGISTRATION_CHANGES_CHARGE")) {
            pb_RegChanges.visibility = View.GONE
            Log.e("REG_CHANGES_CHARGE", result)
            val jsonObject = JSONObject(result)
            var status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                // Shadows the outer object with the nested "result" object. The fee is passed on
                // as the raw string, without conversion to a number.
                val jsonObject = jsonObject.getJSONObject("result")
                var ITR_amount = jsonObject.getString(
                    "gst_registration_changes_consultancy_fees"
                )
                showChargeDialog(ITR_amount)

            } else {
                var message = jsonObject.getString("message")
                toast(message)
            }
        }
        if (flag.equals("APPLY_REG_CHANGES")) {
            pb_RegChanges.visibility = View.GONE
            // Re-enables Submit as soon as the application reply arrives, whatever its status.
            btnSubmitGstR.isEnabled = (true)
            Log.e("APPLY_REG_CHANGES", result)
            val jsonObject = JSONObject(result)
            var status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                var message = jsonObject.getString("message")
                toast(message)

                // On success, returns to the GST selection screen and closes this one, so the same
                // form cannot be sent again from here.
                startActivity(Intent(this, SelectGstActivity::class.java))
                finish()

            } else {
                var message = jsonObject.getString("message")
                toast(message)
            }
        }

    }

    /**
     * The dialog cannot be dismissed by back or outside taps, so the user must pick Cancel or OK.
     * A fee of "500" is shown as "₹500 Amount will be deducted" in the title and as "₹500" in the
     * fee line.
     */
    private fun showChargeDialog(Consultancy_amount: String) {

        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_gst_reg_charges)
        dialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val titleCharge = dialog.findViewById(R.id.tvTitle_gst_reg_charges) as TextView

        val tvCommisionFees = dialog.findViewById(R.id.tvCommisionFees) as TextView

        val btnCancel = dialog.findViewById(R.id.btnCancelGstRegCharges) as Button

        val btnOk = dialog.findViewById(R.id.btnOkGstRegCharges) as Button

        titleCharge.text = "₹" + Consultancy_amount + " Amount will be deducted"
        tvCommisionFees.text = "₹" + Consultancy_amount

        btnCancel.setOnClickListener {
            dialog.dismiss()
            btnSubmitGstR.isEnabled = (true)
        }
        // Form fields are read when OK is tapped, not when Submit was validated. The amount sent
        // is the fee string received from the server.
        btnOk.setOnClickListener {

            registrationChanges(
                userModel.cus_id,
                etNameGstR.text.toString(),
                etEmailGstR.text.toString(),
                etContactNoGstR.text.toString(),
                etWhatsAppNoGstR.text.toString(),
                etTypeOfReturnGstR.text.toString(),
                Consultancy_amount
            )

            // The dialog closes right after the request starts; progress and the outcome are
            // handled in the APPLY_REG_CHANGES branch.
            dialog.dismiss()
        }

        dialog.show()
    }
}
