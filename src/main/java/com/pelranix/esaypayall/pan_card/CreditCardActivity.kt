/*
 * Collects a credit card bill payment form, checks it, and pays it in two network steps. Submit
 * sends a CREDIT_CARD_PAYMENT request. When its response has a true status, the returned id and
 * refid are kept in creditid and ref_id, and an OTP dialog opens. Confirming the OTP sends a
 * PAY_BILL request made from the same form fields plus those kept values. A true status there
 * shows the server message and opens CreditCardReportActivity. Both responses arrive in
 * onAPICallCompleteListner and are told apart by the flag string given to AppApiCalls.
 */
package com.pelranix.esaypayall.pan_card

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.gson.Gson
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.authentication.ProxyChecker
import com.pelranix.esaypayall.authentication.RootDetector
import com.pelranix.esaypayall.authentication.UsbDebuggingChecker
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs
import com.pelranix.esaypayall.utils.toast
import kotlinx.android.synthetic.main.activity_credit_card.*
import org.json.JSONObject

class CreditCardActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {
    /**
     * Replaced on every confirmOtp call, and its button listeners close over this field.
     */
    lateinit var dialog: Dialog
    lateinit var userModel: UserModel
    /**
     * Together with ref_id, set only by a successful CREDIT_CARD_PAYMENT response. The OTP dialog
     * that reads them opens only after that, so they are filled before payBill uses them.
     */
    lateinit var creditid:String
    lateinit var ref_id :String
    /**
     * Each flag is passed to AppApiCalls and compared again in the listener to route the response,
     * and also serves as the log tag.
     */
    private val CREDIT_CARD_PAYMENT="CREDIT_CARD_PAYMENT"
    private val PAY_BILL="PAY_BILL"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_credit_card)

        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        RootDetector(packageManager).showMessageIsRootApp(this)
        ProxyChecker(this).startChecking()

        val gson= Gson()
        // The user is stored as JSON in AppPrefs under "userModel", and its cus_id is sent with
        // both requests.
        val json= AppPrefs.getStringPref("userModel",this)
        userModel= gson.fromJson(json,UserModel::class.java)

        val custToolbar= findViewById<Toolbar>(R.id.custToolbar)
        val ivBackBtn= custToolbar.findViewById<ImageView>(R.id.ivBackBtn)

        ivBackBtn.setOnClickListener {
            onBackPressed()
        }

        btnSubmit.setOnClickListener {
            // The checks run in order and stop at the first failure, so only one field is flagged
            // per tap. For example, an empty name plus a bad mobile number flags only the name.
            if (etName.text!!.isEmpty()){
                etName.requestFocus()
                etName.error=  "Invalid name"
            }
            else if (!AppCommonMethods.checkForMobile(etMobileNumber)){
                etMobileNumber.requestFocus()
                etMobileNumber.error= "Invalid Mobile Number"
            }  else if (etCardNumber.text!!.isEmpty()){
                etCardNumber.requestFocus()
                etCardNumber.error=  "Invalid Card Number"
            } else if (etAmount.text!!.isEmpty()){
                etAmount.requestFocus()
                etAmount.error=  "Invalid Amount"
            } else if (etRemarks.text!!.isEmpty()){
                etRemarks.requestFocus()
                etRemarks.error=  "Invalid Remarks"
            }else{
                creditCardPayment(userModel.cus_id,etName.text.toString(),etMobileNumber.text.toString(),etCardNumber.text.toString(),etAmount.text.toString(),spinnerCardType.selectedItem.toString(),etRemarks.text.toString())
            }
        }
    }

    private fun creditCardPayment(cus_id: String, cus_name: String, mobile: String, card_number: String, amount: String, card_type: String, remarks: String) {
        progress_bar.visibility=View.VISIBLE
        // Stays disabled until the CREDIT_CARD_PAYMENT response arrives (or no network is found), so repeated taps cannot
        // start overlapping requests.
        btnSubmit.isEnabled=false

        if (AppCommonMethods(this).isNetworkAvailable()){
            val mAPIcall= AppApiCalls(this,CREDIT_CARD_PAYMENT,this)
            mAPIcall.creditCardPayment(cus_id,cus_name,mobile,card_number, amount, card_type, remarks)

        }else{
            progress_bar.visibility=View.GONE
            btnSubmit.isEnabled=true
            this.toast(getString(R.string.error_internet))
        }

    }
    /**
     * Unlike creditCardPayment, this leaves btnSubmit alone. Its extra parameters carry the OTP
     * and the credit id and ref id from the first step.
     */
    private fun payBill(cus_id: String, cus_name: String, mobile: String, card_number: String, amount: String, card_type: String, remarks: String, otp: String, creditid: String, refid: String) {
        progress_bar.visibility=View.VISIBLE

        if (AppCommonMethods(this).isNetworkAvailable()){
            val mAPIcall= AppApiCalls(this,PAY_BILL,this)
            mAPIcall.payBill(cus_id,cus_name,mobile, card_number, amount,card_type,remarks,otp,creditid,refid )

        }else{
            progress_bar.visibility=View.GONE
            this.toast(getString(R.string.error_internet))
        }
    }



    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {

        // The button and progress bar are restored before parsing. A status without "true"
        // therefore leaves the form ready for another try, with nothing shown to the user.
        if (flag==CREDIT_CARD_PAYMENT){
            btnSubmit.isEnabled=true
            progress_bar.visibility=View.GONE
            Log.e(CREDIT_CARD_PAYMENT,result)
            val jsonObject = JSONObject(result)
            val status=jsonObject.getString("status")
            Log.e("status",status)

            // Any status string containing "true" counts as success, for example "true", while
            // "false" does not.
            if (status.contains("true")){
                // Both values come from result.data and are kept in fields, because payBill needs
                // them later when the OTP is confirmed.
                creditid=jsonObject.getJSONObject("result").getJSONObject("data").getString("id")
                ref_id=jsonObject.getJSONObject("result").getJSONObject("data").getString("refid")
                confirmOtp(ref_id)
            }
        }

        // On a status without "true", only the progress bar is hidden and the form stays as it is.
        if (flag==PAY_BILL){
            progress_bar.visibility=View.GONE
            Log.e(PAY_BILL,result)
            val jsonObject = JSONObject(result)
            val status=jsonObject.getString("status")
            Log.e("status",status)
            if (status.contains("true")){
                val message=jsonObject.getJSONObject("result").getString("message")
                this.toast(message)
                val intent= Intent(this,CreditCardReportActivity::class.java)
                startActivity(intent)
                // Finishing removes the filled form from the back stack once the report screen
                // opens.
                finish()
            }
        }
    }

    fun confirmOtp(ref_id :String) {
        dialog = Dialog(this, R.style.ThemeOverlay_MaterialComponents_Dialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The dialog cannot be closed with back or a tap outside, so only Cancel or a confirm
        // closes it. After Cancel, the next submit starts a new CREDIT_CARD_PAYMENT.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.layout_dialog_confirmotp)
        dialog.findViewById<EditText>(R.id.etOtp).requestFocus()
        dialog.findViewById<TextView>(R.id.tvDialogCancel).setOnClickListener { dialog.dismiss() }
        // Opens the keyboard together with the dialog, so the focused OTP field can take input at
        // once.
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)

        dialog.findViewById<TextView>(R.id.tvConfirmOtp).setOnClickListener {
            if (dialog.findViewById<EditText>(R.id.etOtp).text.isEmpty()){
                dialog.findViewById<EditText>(R.id.etOtp).requestFocus()
                dialog.findViewById<EditText>(R.id.etOtp).error=  "Please Enter Valid OTP"
            }else{
                // The form values are read again at confirm time. The modal dialog keeps them from
                // being edited between the two requests.
                payBill(userModel.cus_id,etName.text.toString(),etMobileNumber.text.toString(),etCardNumber.text.toString(),etAmount.text.toString(),spinnerCardType.selectedItem.toString(),etRemarks.text.toString(),dialog.findViewById<EditText>(R.id.etOtp).text.toString(),creditid,ref_id)
                dialog.dismiss()
            }
        }
        dialog.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // When the result for request code 123 returns, the USB debugging check runs again.
        if (requestCode == 123) {
            UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        }
    }

    override fun onResume() {
        // Repeating the device checks here means they also run each time the screen comes back to
        // the foreground, not only on creation.
        super.onResume()
        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        RootDetector(packageManager).showMessageIsRootApp(this)
        ProxyChecker(this).startChecking()

    }
}
