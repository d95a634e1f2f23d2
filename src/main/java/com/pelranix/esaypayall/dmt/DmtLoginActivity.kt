/*
 * Runs a money-transfer sender login screen. The user enters a mobile number, and the activity
 * asks the server whether that sender exists. It then either opens DmtBeneficiaryActivity or
 * switches to a registration form. Every network call goes through AppApiCalls with a string flag,
 * and every reply comes back to the single onAPICallCompleteListner, which branches on that flag,
 * hides progress_bar and changes which card (cvDmtLogin, cvDmtRegister, cvDmtRegisterPaysprint) is
 * visible. The entered mobile is kept in AppPrefs under "dmtLoginMobile" so that later handlers
 * and the next screen can read it. USB debugging, root and proxy checks run at creation and on
 * resume.
 */
package com.pelranix.esaypayall.dmt

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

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
import kotlinx.android.synthetic.main.activity_dmt_login.*

import java.util.Calendar

import org.json.JSONObject

class DmtLoginActivity : AppCompatActivity(),
    AppApiCalls.OnAPICallCompleteListener {
    /**
     * Filled in onCreate from the JSON stored under the "userModel" pref. Its cus_id is the
     * customer id sent with a sender registration.
     */
    lateinit var userModel: UserModel
    /**
     * These strings tag each AppApiCalls request and are compared by value in
     * onAPICallCompleteListner. Each constant has a distinct value, so a reply matches at most one
     * handler block. CHECK_IF_DMT_USER_EXISTS_PAYSPRINTS holds "CHECK_IF_DMT_USER_EXISTS", and
     * that value is what the handler compares against.
     */
    private val SEND_OTP = "SEND_OTP"
    private val REGISTER_DMT_PYTM = "REGISTER_DMT_PYTM"
    private val REGISTER_DMT_PAYSPRINT = "REGISTER_DMT_PAYSPRINT"
    private val LOGIN_DMT_PYTM = "LOGIN_DMT_PYTM"
    private val CHECK_IF_DMT_USER_EXISTS_PAYSPRINTS= "CHECK_IF_DMT_USER_EXISTS"
    var otp:String=""
    /**
     * Rebuilt on every confirmOtpDialog call. The dialog's click listeners refer to this field
     * when they dismiss it.
     */
    lateinit var dialog: Dialog
    lateinit var dmtType: String
    /**
     * Assigned only in the check-user handler when the inner result status is not SUCCESS. That
     * same branch makes cvDmtRegisterPaysprint visible, and registerSenderPaysprint reads this
     * field, so registration depends on that check having run first.
     */
    lateinit var stateresp:String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // From API 23, Resources.getColor with a theme argument is available and the status bar is
        // coloured. On API 21–22 only the flag that lets the window draw the bar background is
        // set, so the bar keeps its default colour.
        if (Build.VERSION.SDK_INT >= 23){
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = resources.getColor(R.color.status_bar, theme)
        }else if (Build.VERSION.SDK_INT >= 21){
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }
        setContentView(R.layout.activity_dmt_login)

        // Device integrity checks: USB debugging, root and proxy
        val usbDebuggingChecker = UsbDebuggingChecker()
        // Each checker receives this activity. Its reaction to a positive result belongs to its
        // own class. The same three checks run again in onResume.
        usbDebuggingChecker.checkUsbDebuggingStatus(this)

        val rootChecker = RootDetector(this.getPackageManager())
        rootChecker.showMessageIsRootApp(this@DmtLoginActivity)

        val proxyChecker = ProxyChecker(this@DmtLoginActivity)
        proxyChecker.startChecking()

        findViewById<Toolbar>(R.id.custToolbar).findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener {
            onBackPressed()
        }


        // Assumes a UserModel was saved as JSON under "userModel" before this screen opens. The
        // Gson result goes straight into the non-null lateinit field.
        dmtType= AppPrefs.getStringPref("dmtType",this).toString()
        val gson = Gson()
        val json = AppPrefs.getStringPref("userModel",this)
        userModel = gson.fromJson(json, UserModel::class.java)

        findViewById<TextView>(R.id.tvDobPaysprint).setOnClickListener {
            TodatePicker()
        }

        findViewById<Button>(R.id.btnDmtLogin).setOnClickListener {
           // An invalid number marks the field and stops here. Otherwise the number is saved to
           // prefs before the request is sent, because the response handlers refill the register
           // forms' mobile field from that pref rather than from etDmtMobile.
           if(!AppCommonMethods.checkForMobile(etDmtMobile)){
               etDmtMobile.requestFocus()
               etDmtMobile.error="Invalid Mobile"
           }else{
               AppPrefs.putStringPref("dmtLoginMobile",etDmtMobile.text.toString(),this)
               checkIfDmtUserExistsPaysprint(etDmtMobile.text.toString())
           }
        }

        findViewById<Button>(R.id.btnDmtRegisterPaysprint).setOnClickListener {
            // Fields are checked in a fixed order: first name, mobile, address, last name,
            // pincode, OTP, date of birth. Only the first failing field gets focus and an error,
            // so several blank fields are reported one at a time. The date of birth is a TextView
            // filled by TodatePicker, so it is empty when no date has been picked.
            if (etDmtRegFNamePaysprint.text.toString().isEmpty()){
                etDmtRegFNamePaysprint.requestFocus()
                etDmtRegFNamePaysprint.error = "Invalid First Name"
            }else if(!AppCommonMethods.checkForMobile(etDmtRegMobileNumberPaysprint)){
                etDmtRegMobileNumberPaysprint.requestFocus()
                etDmtRegMobileNumberPaysprint.error="Invalid Mobile"
            }else if (etDmtRegAddressPaysprint.text.toString().isEmpty()){
                etDmtRegAddressPaysprint.requestFocus()
                etDmtRegAddressPaysprint.error="Invalid Address"
            }else if (etDmtRegLNamePaysprint.text.toString().isEmpty()){
                etDmtRegLNamePaysprint.requestFocus()
                etDmtRegLNamePaysprint.error="Invalid Last Name"
            }else if (etDmtRegPincodePaysprint.text.toString().isEmpty()){
                etDmtRegPincodePaysprint.requestFocus()
                etDmtRegPincodePaysprint.error="Invalid Pincode"
            }else if (etOtpRegPaysprint.text.toString().isEmpty()){
                etOtpRegPaysprint.requestFocus()
                etOtpRegPaysprint.error = "Invalid OTP"
            }else if (tvDobPaysprint.text.toString().isEmpty()){
                tvDobPaysprint.requestFocus()
                tvDobPaysprint.error ="Invalid Date of Birth"
            }else {
                // cus_id comes from the stored userModel, not from the form. The remaining
                // arguments are the trimmed-free raw texts of the Paysprint form.
                registerSenderPaysprint(
                    userModel.cus_id,
                    etDmtRegMobileNumberPaysprint.text.toString(),
                    etDmtRegFNamePaysprint.text.toString(),
                    etDmtRegLNamePaysprint.text.toString(),
                    etDmtRegAddressPaysprint.text.toString(),
                    etOtpRegPaysprint.text.toString(),
                    etDmtRegPincodePaysprint.text.toString(),
                    tvDobPaysprint.text.toString()
                )
            }
        }
    }

    /**
     * Resets only the first-name, mobile and address fields of the cvDmtRegister form, not the
     * Paysprint ones. It runs after both kinds of registration reply.
     */
    fun clearData(){
        etDmtRegFName.setText("")
        etDmtRegMobileNumber.setText("")
        etDmtRegAddress.setText("")
    }

    /**
     * Sends a sender registration tagged REGISTER_DMT_PAYSPRINT, and the reply is handled in
     * onAPICallCompleteListner. The last argument, stateresp, is the value saved by the check-user
     * handler.
     */
    private fun registerSenderPaysprint(
        cus_id: String,
        senderMobileNumber: String,
        firstName: String,
        lastName: String,
        address: String,
        otp: String,
        pincode: String,
        dob: String
    ){
        // The progress bar is shown before the network test. The matching hide happens in
        // onAPICallCompleteListner under the REGISTER_DMT_PAYSPRINT flag, or in the offline branch.
        progress_bar.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(
                this,
                REGISTER_DMT_PAYSPRINT,
                this
            )
            mAPIcall.addDmtSenderPaysprint(cus_id,
                senderMobileNumber,
                firstName,
                lastName,
                address,
                otp,
                pincode,
                dob,
                stateresp)
        } else {
            progress_bar.visibility = View.GONE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Follows the same show-progress-then-test pattern as registration. With a network, the reply
     * arrives under the CHECK_IF_DMT_USER_EXISTS flag. Without one, the bar is hidden here at once
     * and a toast is shown.
     */
    private fun checkIfDmtUserExistsPaysprint(mobile:String) {
        progress_bar.visibility = View.VISIBLE
            if (AppCommonMethods(this).isNetworkAvailable()) {
                val mAPIcall = AppApiCalls(
                    this,
                    CHECK_IF_DMT_USER_EXISTS_PAYSPRINTS,
                    this
                )
                mAPIcall.checkIfDmtUserExistsPaysprint(mobile)
            } else {
                progress_bar.visibility = View.GONE
                Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
            }
    }

    /**
     * Shows a non-cancelable dialog, so the back key and taps outside do nothing. It closes only
     * through the cancel text or a confirm with a non-empty OTP.
     */
    fun confirmOtpDialog(){

        dialog = Dialog(this,R.style.ThemeOverlay_MaterialComponents_Dialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.layout_dialog_confirmotp)
        dialog.findViewById<EditText>(R.id.etOtp).requestFocus()
        dialog.findViewById<TextView>(R.id.tvDialogCancel).setOnClickListener {
            dialog.dismiss()
        }

        // Asks for the soft keyboard to open with the dialog, so the already focused OTP field is
        // ready for typing.
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        dialog.findViewById<TextView>(R.id.tvConfirmOtp).setOnClickListener {
           if (dialog.findViewById<EditText>(R.id.etOtp).text.toString().isEmpty()){
               dialog.findViewById<EditText>(R.id.etOtp).requestFocus()
               dialog.findViewById<EditText>(R.id.etOtp).error = "Please Enter Valid OTP"
           }else{
               // With a non-empty OTP, it reads the device's Android ID, logs it, computes the
               // device name and closes the dialog.
               val android_id = Settings.System.getString(this.getContentResolver(),
                   Settings.Secure.ANDROID_ID
               )

               Log.e("DEVICE ID", ""+android_id)
               getDeviceName()
               dialog.dismiss()

           }
        }

        dialog.show()
    }

    /**
     * All request replies land here. Each block parses result as JSON and reads a "status" string,
     * so a reply that is not JSON or lacks that key makes JSONObject throw JSONException out of
     * this callback. A reply counts as a success when status contains the text "true".
     */
    override fun onAPICallCompleteListner(
        item: Any?,
        flag: String?,
        result: String
    ) {


        // On success, it stores the typed mobile again and opens DmtBeneficiaryActivity with the
        // mobile in the extras. Otherwise it shows the cvDmtRegister card and its address row,
        // puts the saved mobile into that card locked against editing, and shows the raw reply
        // text.
        if (flag== LOGIN_DMT_PYTM){
            Log.e("LOGIN_DMT_PYTM", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")){
                progress_bar.visibility = View.GONE
                if (status!="FAILED"){
                    AppPrefs.putStringPref(
                        "dmtLoginMobile",
                        etDmtMobile.text.toString(),
                        this
                    )

                    val bundle = Bundle()
                    bundle.putString("dmtLoginMobile", etDmtMobile.text.toString())
                    val intent =
                        Intent(this, DmtBeneficiaryActivity::class.java)
                    intent.putExtras(bundle)
                    startActivity(intent)
                }

            }else{
                etDmtRegMobileNumber.setText(AppPrefs.getStringPref("dmtLoginMobile",this))
                etDmtRegMobileNumber.isEnabled=false
                progress_bar.visibility = View.GONE
                cvDmtLogin.visibility = View.GONE
                cvDmtRegister.visibility = View.VISIBLE
                tvDmtRegAddress.visibility = View.VISIBLE
                etDmtRegAddress.visibility = View.VISIBLE
                Toast.makeText(this, result, Toast.LENGTH_SHORT).show()
            }
        }

        // The nested "result" object decides the outcome. Status SUCCESS means the sender exists,
        // so the server message is shown and the beneficiary screen opens with the mobile. Any
        // other status shows the message, saves result.result into stateresp for the later
        // registration call, locks the saved mobile into the Paysprint form and swaps the login
        // card for that form. A false top-level status instead falls back to the cvDmtRegister
        // card.
        if (flag== CHECK_IF_DMT_USER_EXISTS_PAYSPRINTS){
            Log.e("CHECK_USER_PAYSPRINTS", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")){
                progress_bar.visibility = View.GONE
                val res = jsonObject.getJSONObject("result")
                if (res.getString("status")== "SUCCESS"){
                    var msg =res.getString("message")
                    toast(msg)
                    AppPrefs.putStringPref(
                        "dmtLoginMobile",
                        etDmtMobile.text.toString(),
                        this
                    )

                    val bundle = Bundle()
                    bundle.putString("dmtLoginMobile", etDmtMobile.text.toString())
                    val intent =
                        Intent(this, DmtBeneficiaryActivity::class.java)
                    intent.putExtras(bundle)
                    startActivity(intent)
                }
                else {
                    var msg =res.getString("message")
                    toast(msg)
                    stateresp=res.getString("result")
                    etDmtRegMobileNumberPaysprint.setText(AppPrefs.getStringPref("dmtLoginMobile", this))
                    etDmtRegMobileNumberPaysprint.isEnabled = false
                    progress_bar.visibility = View.GONE
                    cvDmtLogin.visibility = View.GONE
                    cvDmtRegisterPaysprint.visibility = View.VISIBLE
                }

            }else{
                etDmtRegMobileNumber.setText(AppPrefs.getStringPref("dmtLoginMobile",this))
                etDmtRegMobileNumber.isEnabled=false
                progress_bar.visibility = View.GONE
                cvDmtLogin.visibility = View.GONE
                cvDmtRegister.visibility = View.VISIBLE
                tvDmtRegAddress.visibility = View.VISIBLE
                etDmtRegAddress.visibility = View.VISIBLE
                Toast.makeText(this, result, Toast.LENGTH_SHORT).show()
            }
        }


        // Both outcomes clear that form and return to the login card. Only the toast differs: a
        // fixed "Success" or the raw reply.
        if (flag== REGISTER_DMT_PYTM){
            Log.e("REGISTER_DMT_PYTM", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")){
                progress_bar.visibility = View.GONE
                clearData()
                var msg = jsonObject.getString("message")
                progress_bar.visibility = View.GONE
                cvDmtLogin.visibility = View.VISIBLE
                cvDmtRegister.visibility = View.GONE
                toast("Success")
            }else{
                clearData()
                progress_bar.visibility = View.GONE
                cvDmtLogin.visibility = View.VISIBLE
                cvDmtRegister.visibility = View.GONE
                Toast.makeText(this, result, Toast.LENGTH_SHORT).show()
            }
        }




        // A true top-level status returns to the login card and toasts result.message. This
        // happens whether result.status is SUCCESS or not; the comparison ignores case. A false
        // status returns to the login card with the raw reply as the toast.
        if (flag== REGISTER_DMT_PAYSPRINT){
            Log.e("REGISTER_DMT_PAYSPRINT", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")){
                progress_bar.visibility = View.GONE
                clearData()
                progress_bar.visibility = View.GONE
                cvDmtLogin.visibility = View.VISIBLE
                cvDmtRegisterPaysprint.visibility = View.GONE
               if(jsonObject.getJSONObject("result").getString("status").equals("SUCCESS", ignoreCase = true)){
                   val msg=jsonObject.getJSONObject("result").getString("message")
                    toast(msg)
               }
               else{
                   val msg=jsonObject.getJSONObject("result").getString("message")
                   toast(msg)
               }
            }else{
                clearData()
                progress_bar.visibility = View.GONE
                cvDmtLogin.visibility = View.VISIBLE
                cvDmtRegisterPaysprint.visibility = View.GONE
                Toast.makeText(this, result, Toast.LENGTH_SHORT).show()
            }
        }

        // "result" is read as a string before status is checked, so a reply without that key
        // throws even when status is true. On success, the nested "message" object decides the
        // view. Its SUCCESS status returns to the login card and clears two register fields, while
        // anything else keeps the register card. Both cases toast its api_msg.
        if (flag== SEND_OTP){
            Log.e("SEND_OTP", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            val result1 = jsonObject.getString("result")
            Log.e("status", status)
            if (status.contains("true")){
                progress_bar.visibility = View.GONE
                val cast =  jsonObject.getJSONObject("message")
                val stat = cast.getString("status")
                if (stat == "SUCCESS"){
                    cvDmtLogin.visibility = View.VISIBLE
                    cvDmtRegister.visibility = View.GONE
                    etDmtRegFName.setText("")
                    etDmtRegMobileNumber.setText("")
                    Toast.makeText(this, ""+cast.getString("api_msg"), Toast.LENGTH_SHORT).show()
                }else{
                    cvDmtLogin.visibility = View.GONE
                    cvDmtRegister.visibility = View.VISIBLE
                    Toast.makeText(this, ""+cast.getString("api_msg"), Toast.LENGTH_SHORT).show()
                }

            }else{
                progress_bar.visibility = View.GONE
                cvDmtLogin.visibility = View.GONE
                cvDmtRegister.visibility = View.VISIBLE
                Toast.makeText(this, result1, Toast.LENGTH_SHORT).show()
            }
        }
    }





    /**
     * Avoids repeating the maker when the model name already starts with it. For example,
     * MANUFACTURER "Maker" with MODEL "Maker A1" gives "Maker A1", and MODEL "A1" also gives
     * "Maker A1". The match is case-sensitive, so MODEL "maker A1" gives "Maker maker A1".
     */
    fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        return if (model.startsWith(manufacturer)) {
            model
        } else {
            manufacturer + " " + model
        }
    }

    /**
     * Opens on today's date. DatePickerDialog reports months from 0, hence the +1. Parts are not
     * zero-padded, so picking 5 March 2000 (mMonth 2) writes "2000-3-5".
     */
    fun TodatePicker(){
        val c = Calendar.getInstance()
        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DAY_OF_MONTH)

        val dpd = DatePickerDialog(
            this, DatePickerDialog.OnDateSetListener { view, mYear, mMonth, mDay ->
                var mmMonth = mMonth+1
                val date = "" + mYear + "-" + mmMonth+"-"+mDay
                tvDobPaysprint.text = date
            }, year, month, day)
        dpd.show()
    }


    /**
     * When a result for request code 123 comes back, the USB debugging check runs again, so a
     * changed setting is noticed at once.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 123) {
            val usbDebuggingChecker = UsbDebuggingChecker()
            usbDebuggingChecker.checkUsbDebuggingStatus(this)
        }
    }
    /**
     * Reruns all three device checks each time the activity comes to the foreground, including
     * right after onCreate, so a change made while the app was in the background is caught.
     */
    override fun onResume() {
        super.onResume()
        val usbDebuggingChecker = UsbDebuggingChecker()
        usbDebuggingChecker.checkUsbDebuggingStatus(this)
        val rootChecker = RootDetector(this.getPackageManager())
        rootChecker.showMessageIsRootApp(this@DmtLoginActivity)
        val proxyChecker = ProxyChecker(this@DmtLoginActivity)
        proxyChecker.startChecking()
    }

}
