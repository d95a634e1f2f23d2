/*
 * Collects an applicant's details for a GST return filing request, checks them, fetches the
 * consultancy fee, asks the user to confirm that fee in a dialog, and then submits the
 * application. On creation it restores the stored user and requests the support content (an image
 * and a description) shown above the form. Three network requests share one callback,
 * onAPICallCompleteListner, which tells them apart by the flag string each AppApiCalls instance is
 * built with. They run in order: the support fetch at start-up, the charges fetch on submit, then
 * the apply request from the dialog's OK button. The submit button stays disabled from a valid
 * submit until the charges step fails, the dialog is cancelled, the device is offline or the apply
 * response arrives.
 */
package com.pelranix.esaypayall.gstfilling

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs
import com.pelranix.esaypayall.utils.toast

import org.json.JSONObject

/**
 * Implements the API listener so that every request made here reports back to this activity.
 */
class GstReturnActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {

    /**
     * Assigned in onCreate before any request or click handler can read it, so the later reads of
     * cus_id always see an initialised value.
     */
    lateinit var userModel: UserModel
    /**
     * Set only in the dialog's OK handler from the checked radio button; it stays empty if neither
     * radio is checked at that moment.
     */
    private var type_of_return = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gst_return)

        findViewById<ImageView>(R.id.ivBackBtnGstR).setOnClickListener {
            onBackPressed()
        }

        // The WhatsApp row is visible only while Yes is checked, and the submit checks demand a
        // WhatsApp number only in that state.
        findViewById<RadioButton>(R.id.cb_YesGstR).setOnCheckedChangeListener { _, isChecked ->
            findViewById<LinearLayout>(R.id.ll_whatsAppGstR).visibility =
                if (isChecked) View.VISIBLE else View.GONE
        }

        val gson = Gson()
        // Depends on a user having been saved as JSON under the "userModel" preference key earlier
        // in the app.
        val json = AppPrefs.getStringPref("userModel", this)
        userModel = gson.fromJson(json, UserModel::class.java)
        // Starts loading the support content at once, independent of the form.
        getGstSupport(userModel.cus_id)

        // Checks run in a fixed order: name, email, contact number, WhatsApp number (only when Yes
        // is checked), return type, message, then terms. The first failure sets an error or shows
        // a toast and stops, so the user sees one problem per tap.
        findViewById<Button>(R.id.btnSubmitGstR).setOnClickListener {
            if (findViewById<TextInputEditText>(R.id.etNameGstR).text.toString().isEmpty()) {
                findViewById<TextInputEditText>(R.id.etNameGstR).requestFocus()
                findViewById<TextInputEditText>(R.id.etNameGstR).error = "Please Enter Name"

            } else if (findViewById<TextInputEditText>(R.id.etEmailGstR).text.toString()
                    .isEmpty() || !android.util.Patterns.EMAIL_ADDRESS.matcher(
                    findViewById<TextInputEditText>(
                        R.id.etEmailGstR
                    ).text.toString()
                ).matches()
            ) {
                findViewById<TextInputEditText>(R.id.etEmailGstR).requestFocus()
                findViewById<TextInputEditText>(R.id.etEmailGstR).error =
                    "Please Enter Valid Email"

            } else if (findViewById<TextInputEditText>(R.id.etContactNoGstR).text.toString()
                    .isEmpty() || findViewById<TextInputEditText>(R.id.etContactNoGstR).text.toString().length < 10
            ) {
                // Reached when the contact number has fewer than 10 characters, e.g. "98765" (5).
                // Any text of 10 or more characters passes, including 12-character input.
                findViewById<TextInputEditText>(R.id.etContactNoGstR).requestFocus()
                findViewById<TextInputEditText>(R.id.etContactNoGstR).error =
                    "Please Enter Valid Contact Number"

            } else if (findViewById<TextInputEditText>(R.id.etWhatsAppNoGstR).text.toString()
                    .isEmpty() && findViewById<RadioButton>(R.id.cb_YesGstR).isChecked
            ) {
                findViewById<TextInputEditText>(R.id.etWhatsAppNoGstR).requestFocus()
                findViewById<TextInputEditText>(R.id.etWhatsAppNoGstR).error =
                    "Please Enter Valid Contact Number"

            } else if (findViewById<RadioButton>(R.id.cb_NillGstR).isChecked || findViewById<RadioButton>(
                    R.id.cb_TaxableGstR
                ).isChecked
            ) {

                // The message field is checked only after one of the two return-type radios is
                // checked; with neither checked, control falls to the final else.
                if (findViewById<TextInputEditText>(R.id.etTypeOfReturnGstR).text.toString()
                        .isEmpty()
                ) {
                    findViewById<TextInputEditText>(R.id.etTypeOfReturnGstR).requestFocus()
                    findViewById<TextInputEditText>(R.id.etTypeOfReturnGstR).error =
                        "Please Enter message"

                } else if (!findViewById<CheckBox>(R.id.cb_termsConditionsGstR).isChecked) {
                    toast(
                        this@GstReturnActivity,
                        "Please Agree Terms and Conditions by Checking the Check Box"
                    )

                } else {
                    // Disabling the button blocks repeat taps while the charges request and the
                    // dialog are pending. Later steps re-enable it.
                    findViewById<Button>(R.id.btnSubmitGstR).isEnabled = false
                    getGstReturnChargst(userModel.cus_id)
                }

            } else {
                toast(this@GstReturnActivity, "Please Select Type of Return")
            }
        }
    }

    /**
     * Unlike the other two requests, this one never touches the submit button, because it runs
     * before any submit.
     */
    private fun getGstSupport(cus_id: String) {
        findViewById<ProgressBar>(R.id.pb_GstReturn).visibility = View.VISIBLE

        // When offline a toast is shown and the progress bar hidden. No request is made, so no
        // response callback follows.
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, "GET_GST_SUPPORT", this)
            mAPIcall.getGstSupport(cus_id)

        } else {
            findViewById<ProgressBar>(R.id.pb_GstReturn).visibility = View.GONE
            toast(
                this@GstReturnActivity,
                getResources().getString(R.string.error_internet)
            )
        }
    }

    /**
     * Called only from the dialog's OK button, after the user has accepted the fee passed in as
     * amount.
     */
    private fun gstReturnApply(
        cus_id: String,
        applied_name: String,
        applied_email_add: String,
        applied_mob_no: String,
        whatsapp_no: String,
        type_of_return: String,
        type_of_return_msg: String,
        amount: String
    ) {
        findViewById<ProgressBar>(R.id.pb_GstReturn).visibility = View.VISIBLE

        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, "APPLY_GST_RETURN", this)
            mAPIcall.gstReturnApply(
                cus_id,
                applied_name,
                applied_email_add,
                applied_mob_no,
                whatsapp_no,
                type_of_return,
                type_of_return_msg,
                amount
            )

        } else {
            // Offline means no callback will arrive, so the button is re-enabled here; otherwise
            // the form would stay locked.
            findViewById<ProgressBar>(R.id.pb_GstReturn).visibility = View.GONE
            findViewById<Button>(R.id.btnSubmitGstR).isEnabled = true
            toast(
                this@GstReturnActivity,
                getResources().getString(R.string.error_internet)
            )
        }
    }

    /**
     * A successful response opens the fee dialog; a failure response re-enables the submit button.
     */
    private fun getGstReturnChargst(cus_id: String) {
        findViewById<ProgressBar>(R.id.pb_GstReturn).visibility = View.VISIBLE

        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, "GET_GST_RETURN_CHARGES", this)
            mAPIcall.getGstReturnChargst(cus_id)

        } else {
            findViewById<ProgressBar>(R.id.pb_GstReturn).visibility = View.GONE
            findViewById<Button>(R.id.btnSubmitGstR).isEnabled = true
            toast(
                this@GstReturnActivity,
                getResources().getString(R.string.error_internet)
            )
        }
    }

    /**
     * After the default handling finishes this screen, an explicit start of SelectGstActivity
     * means Back always leads to the selection screen.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(Intent(this@GstReturnActivity, SelectGstActivity::class.java))
        finish()
    }

    /**
     * The three flag checks are separate ifs, and each response matches at most one of them. A
     * response body that is not a JSON object, or has no status field, makes the JSON calls below
     * throw JSONException, and nothing here catches it.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag.equals("GET_GST_SUPPORT")) {
            findViewById<ProgressBar>(R.id.pb_GstReturn).visibility = View.GONE

            Log.e("GET_GST_SUPPORT", result)

            val jsonObject = JSONObject(result)
            val status: String = jsonObject.getString("status")
            Log.e("status", status)

            // getString turns a boolean true into "true", so both true and "true" pass. Any status
            // string that contains "true" also passes.
            if (status.contains("true")) {
                findViewById<LinearLayout>(R.id.tvNoteGstReturn).visibility = View.VISIBLE

                val result: JSONObject = jsonObject.getJSONObject("result")

                Glide.with(this)
                    .load(result.getString("gst_return_img"))
                    .error(R.drawable.icon_addprofile)
                    .into(findViewById<ImageView>(R.id.ivGstReturnImg));

                // The title and body views both receive the same description HTML; the read-more
                // toggle switches which layout is visible.
                findViewById<TextView>(R.id.tv_title_steps_GstReturn).text =
                    Html.fromHtml(
                        result.getString("gst_return_desc").trimIndent()
                    )
                findViewById<TextView>(R.id.tv_body_steps_GstReturn).text =
                    Html.fromHtml(result.getString("gst_return_desc").trimIndent())

                // The read-more and read-less listeners are attached only after a successful
                // support response, so before that the icons do nothing.
                findViewById<ImageView>(R.id.ivReadMoreGstReturn).setOnClickListener(View.OnClickListener {
                    findViewById<LinearLayout>(R.id.ll_readMoreGstReturn).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.llReadLessGstReturn).visibility = View.GONE
                    findViewById<ImageView>(R.id.ivReadMoreGstReturn).visibility = View.GONE
                    findViewById<ImageView>(R.id.ivReadLessGstReturn).visibility = View.VISIBLE
                })

                findViewById<ImageView>(R.id.ivReadLessGstReturn).setOnClickListener(View.OnClickListener {
                    findViewById<LinearLayout>(R.id.ll_readMoreGstReturn).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.llReadLessGstReturn).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.ivReadMoreGstReturn).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.ivReadLessGstReturn).visibility = View.GONE
                })

            } else {
                findViewById<LinearLayout>(R.id.tvNoteGstReturn).visibility = View.GONE

                val message: String = jsonObject.getString("message")
                toast(this@GstReturnActivity, message)
            }
        }

        if (flag.equals("GET_GST_RETURN_CHARGES")) {
            findViewById<ProgressBar>(R.id.pb_GstReturn).visibility = View.GONE

            Log.e("GET_GST_RETURN_CHARGES", result)

            val jsonObject = JSONObject(result)
            val status: String = jsonObject.getString("status")
            Log.e("status", status)

            if (status.contains("true")) {
                val result: JSONObject = jsonObject.getJSONObject("result")

                // The fee text is passed unchanged to the dialog, which shows it and later sends
                // it as the amount.
                showChargeDialog(result.getString("gst_return_filing_consultancy_fees"))

            } else {
                // The flow ends here on failure, so the button must be usable again.
                findViewById<Button>(R.id.btnSubmitGstR).isEnabled = true
                val message: String = jsonObject.getString("message")
                toast(this@GstReturnActivity, message)
            }
        }

        if (flag.equals("APPLY_GST_RETURN")) {

            findViewById<ProgressBar>(R.id.pb_GstReturn).visibility = View.GONE
            // The button is re-enabled before the status is read, so it is usable again whatever
            // the outcome.
            findViewById<Button>(R.id.btnSubmitGstR).isEnabled = true

            Log.e("APPLY_GST_RETURN", result)

            val jsonObject = JSONObject(result)
            val status: String = jsonObject.getString("status")
            Log.e("status", status)

            if (status.contains("true")) {
                val message: String = jsonObject.getString("message")
                toast(
                    this@GstReturnActivity,
                    message
                )

                // On success the form is replaced by the selection screen and this activity
                // finishes.
                startActivity(Intent(this, SelectGstActivity::class.java))
                finish()
            } else {
                val message: String = jsonObject.getString("message")
                toast(
                    this@GstReturnActivity,
                    message
                )
            }
        }
    }

    /**
     * Because the dialog is not cancelable, it closes only through its two buttons, and each
     * button decides the submit button's state. Feature 1 is Window.FEATURE_NO_TITLE.
     */
    private fun showChargeDialog(Consultancy_amount: String) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(1)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_gst_reg_charges)

        dialog.window
            ?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        val title_charges: TextView = dialog.findViewById(R.id.tvTitle_gst_reg_charges)
        val tv_commision_fees: TextView = dialog.findViewById(R.id.tvCommisionFees)
        val btn_cancel: Button = dialog.findViewById(R.id.btnCancelGstRegCharges)
        val btn_ok: Button = dialog.findViewById(R.id.btnOkGstRegCharges)

        // For a fee of "500", the title reads "₹500 Amount will be deducted" and the fee line
        // reads "₹500".
        title_charges.text = "₹" + Consultancy_amount + " Amount will be deducted"
        tv_commision_fees.text = "₹" + Consultancy_amount

        btn_cancel.setOnClickListener {
            dialog.dismiss()
            // Cancelling ends the flow without applying, so the submit button must be released
            // here.
            findViewById<Button>(R.id.btnSubmitGstR).isEnabled = true
        }

        // The checked radio is turned into the label sent to the server, "Nill transactions" or
        // "Taxable Transactions".
        btn_ok.setOnClickListener {
            if (findViewById<RadioButton>(R.id.cb_NillGstR).isChecked) {
                type_of_return = "Nill transactions"
            } else if (findViewById<RadioButton>(R.id.cb_TaxableGstR).isChecked) {
                type_of_return = "Taxable Transactions"
            }

            // Field values are read when OK is tapped. The WhatsApp text is sent even when its row
            // is hidden.
            gstReturnApply(
                userModel.cus_id,
                findViewById<TextInputEditText>(R.id.etNameGstR).text.toString(),
                findViewById<TextInputEditText>(R.id.etEmailGstR).text.toString(),
                findViewById<TextInputEditText>(R.id.etContactNoGstR).text.toString(),
                findViewById<TextInputEditText>(R.id.etWhatsAppNoGstR).text.toString(),
                type_of_return,
                findViewById<TextInputEditText>(R.id.etTypeOfReturnGstR).text.toString(),
                Consultancy_amount
            )

            // The dialog closes right after the request starts; the result arrives later through
            // the APPLY_GST_RETURN branch of the listener.
            dialog.dismiss()
        }

        dialog.show()
    }
}
