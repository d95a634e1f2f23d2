/*
 * Collects merchant sign-up details, verifies identity documents and, when a paid member package
 * applies, takes the fee through a UPI app before submitting the registration. Every network
 * request goes through an AppApiCalls instance built with a string flag and this activity as
 * listener, and onAPICallCompleteListner branches on that flag to parse the JSON reply and choose
 * the next step. Signup amounts load on create, and the PAN check and the Aadhaar OTP check must
 * each store a VALID status before the register button will act. Mobile verification then leads
 * either to a payment token, the payment app and onActivityResult, or straight to the register
 * call. Device checks for USB debugging, root and proxy run on create and on every resume.
 */
package com.pelranix.esaypayall.authentication

import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.activities_upi.Singleton2
import com.pelranix.esaypayall.activities_upi.TransactionDetails
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppCommonMethods.Companion.checkForEmail
import com.pelranix.esaypayall.utils.AppCommonMethods.Companion.checkForMobile
import com.pelranix.esaypayall.utils.AppCommonMethods.Companion.getDeviceId
import com.pelranix.esaypayall.utils.AppCommonMethods.Companion.getDeviceName
import com.pelranix.esaypayall.utils.toast

import java.text.DecimalFormat

import kotlinx.android.synthetic.main.activity_register.*

import org.json.JSONObject

/**
 * Implements the API listener so that each AppApiCalls request started here calls back into
 * onAPICallCompleteListner with the flag it was created with.
 */
class RegisterActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {
    /**
     * Like the other lateinit fields, reading these before their reply handler assigns them throws
     * UninitializedPropertyAccessException; token and orderid are set only when the token reply's
     * message contains "Token generated".
     */
    lateinit var token                      : String
    lateinit var orderid                    : String
    lateinit var txnTokenString             : String
    lateinit var transactionId              : String
    lateinit var approvalRefNo              : String
    lateinit var paymentStatus              : String
    lateinit var responseCode               : String
    lateinit var txnRef                     : String
    /**
     * Used as the payee address ("pa") of the UPI URI built in Startupipayment; assigned only when
     * the launching intent carries extras.
     */
    lateinit var upi_id                     : String
    lateinit var leftAmount                 : String
    lateinit var response                   : JSONObject
    lateinit var fromImageView              : String
    lateinit var userModel                  : UserModel
    lateinit var dialog                     : Dialog
    lateinit var dialogPayment              : Dialog
    /**
     * Becomes true once the signup amount reply enables either paid package; it makes package
     * selection mandatory on register and routes a verified mobile to payment instead of direct
     * registration.
     */
    var checkStatus                         = false
    private val GALLERY = 1
    private var CAMERA  = 2
    private val PERMISSION_REQUEST_CODE = 200
    var encoded_adhaar_img : String? = ""
    var encoded_pancard_img : String? = ""
    var encoded_profile_img : String? = ""
    /**
     * memberPackage holds the checked radio button's label, amount the fee as text, and memPack
     * the customer_type code sent to the register API; the defaults "0" and "b_2_b" are sent when
     * no package is picked.
     */
    var memberPackage   =   ""
    var amount          =   "0"
    var memPack         =   "b_2_b"
    /**
     * Filled from the GET_B2B_SIGNUP_AMOUNT reply; the amounts also form the radio button labels
     * that the package listener matches against.
     */
    lateinit var b2b_amount      : String
    lateinit var b2b_prime_amount: String
    lateinit var b2c_amount      : String
    lateinit var b2b_signup_status         : String
    lateinit var b2b_prime_signup_status   : String
    /**
     * Each flag string is handed to AppApiCalls and returned in the callback, so it must be unique
     * per request type for onAPICallCompleteListner to route the reply.
     */
    private val VERIFY_MOBILE   =   "VERIFY_MOBILE"
    val GET_REGISTRATION_AMOUNT = "GET_REGISTRATION_AMOUNT"
    val GET_TXN_TOKEN           =  "GET_TXN_TOKEN"
    private val ActivityRequestCode     = 2
    lateinit var aadhaarResponse     : String
    lateinit var panResponse         : String
    lateinit var aadhaar_number      : String
    lateinit var pan_number          : String
    lateinit var ref_id              : String
    private val GENERATE_AADHAR_OTP     = "GENERATE_AADHAR_OTP"
    private val AADHAAR_OTP_VERIFICATION= "AADHAAR_OTP_VERIFICATION"
    private val PANCARD_VERIFICATION    = "PANCARD_VERIFICATION"
    private val GET_B2B_SIGNUP_AMOUNT   = "GET_B2B_SIGNUP_AMOUNT"
    private var singleton               : Singleton2? = null
    /**
     * Empty until the Aadhaar and PAN replies store the server's status; the register button
     * requires each to equal "VALID" exactly.
     */
    var aadharStatus            = ""
    var panStatus               = ""
    /**
     * The window bar colors are set before the layout is inflated, the device checks run, and the
     * signup amount request starts at once so the package buttons get their labels and visibility.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        backGroundColor()
        setContentView(R.layout.activity_register)
        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        val packageManager = packageManager
        RootDetector(packageManager).showMessageIsRootApp(this@RegisterActivity)
        ProxyChecker(this@RegisterActivity).startChecking()
        getB2bSignupAmount()
        val bl = intent.extras
        if (bl != null) {
            // Bundle.getString returns null for a missing key, and toString on that null yields
            // the text "null", which would then become the payee address.
            upi_id = bl.getString("upi_id").toString()
        }

        btnVerifyAadhaar.setOnClickListener {
            // Any text of 12 or more characters passes; the number is kept in aadhaar_number so
            // the register call can send it after verification.
            if (etAadhaarNumber.text.toString().isNotEmpty() && etAadhaarNumber.text.length >= 12) {
                aadhaar_number =  etAadhaarNumber.text.toString()
                generateAadharOtp(etAadhaarNumber.text.toString())
            } else {
                etAadhaarNumber.requestFocus()
                etAadhaarNumber.error = "Invalid Aadhaar Number"
            }
        }
        btnVerifyPan.setOnClickListener {
            // Any text of 10 or more characters passes; the device id and name travel with the PAN
            // request.
            if (etPanCardNumber.text.toString().isNotEmpty() && etPanCardNumber.text.length >= 10) {
                pan_number = etPanCardNumber.text.toString()
                pancardVerification(etPanCardNumber.text.toString(), getDeviceId(this), getDeviceName())
            } else {
                etPanCardNumber.requestFocus()
                etPanCardNumber.error = "Invalid PAN Number"
            }
        }
        // Fields are checked in order name, mobile, email, address, and only the first failing one
        // gets focus and an error, so later fields are not flagged until earlier ones pass.
        btnRegister.setOnClickListener {
            if (etMerchantName.text.toString().isEmpty()) {
                etMerchantName.requestFocus()
                etMerchantName.error = "Invalid Name"
            } else if (!checkForMobile(etMerchantMobile)) {
                etMerchantMobile.requestFocus()
                etMerchantMobile.error = "Invalid Mobile Number"
            } else if (!checkForEmail(etMerchantEmail)) {
                etMerchantEmail.requestFocus()
                etMerchantEmail.error = "Invalid Email"
            } else if (etAddress.text.toString().isEmpty()) {
                etAddress.requestFocus()
                etAddress.error = "Invalid Address"
            }
            else {
                // Package checks apply only when a paid package is offered; memberPackage stays
                // empty until a radio button is checked after the signup amount reply registers
                // the listener.
                if(checkStatus && amount.isEmpty()){
                    toast(this@RegisterActivity,"Please Select Member Type")
                }
                else if(checkStatus && memberPackage==""){
                    toast(this@RegisterActivity,"Select Package")
                }
                else{
                    // PAN is checked before Aadhaar, so with neither verified the user sees the
                    // PAN message first.
                    if(panStatus == "VALID"){
                        if(aadharStatus == "VALID") {
                            // Only the reply to this call continues the flow, to payment or to
                            // registration.
                            verifyMobile(etMerchantMobile.text.toString(), etMerchantEmail.text.toString())
                        }else{
                            toast(this@RegisterActivity, "Please Complete Aadhaar Verification")
                        }
                    }else{
                        toast(this@RegisterActivity, "Please Complete PAN Verification")
                    }
                }
            }
        }

    }

    /**
     * Requests a payment token for the given amount; on success the GET_TXN_TOKEN branch stores
     * token and orderid and opens the payment dialog.
     */
    private fun getToken(amount: String){
        progress_bar.visibility = View.VISIBLE
        val appCommonMethods = AppCommonMethods(this@RegisterActivity)
        if (appCommonMethods.isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(
                this@RegisterActivity,
                GET_TXN_TOKEN, this
            )
            mAPIcall.getCFToken(amount)
        } else {
            progress_bar.visibility = View.GONE
            Toast.makeText(this@RegisterActivity, "Internet Error", Toast.LENGTH_SHORT)
                .show()
        }
    }

    //GET_REGISTRATION_AMOUNT
    private fun getRegistrationAmount() {
        // The reply fills b2b_amount, b2b_prime_amount and b2c_amount from keys "b2b", "b2bp" and
        // "b2c".
        progress_bar.visibility = View.VISIBLE
        val appCommonMethods = AppCommonMethods(this@RegisterActivity)
        if (appCommonMethods.isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(
                this@RegisterActivity,
                GET_REGISTRATION_AMOUNT, this
            )
            mAPIcall.getRegistrationAmount()
        } else {
            progress_bar.visibility = View.INVISIBLE
            Toast.makeText(this@RegisterActivity, "Internet Error", Toast.LENGTH_SHORT)
                .show()
        }
    }


    //REGISTER API
    private fun registerApi(username: String, mobile: String, email: String, address: String, customer_type: String,amt:String, referral_code:String,aadhaarResponse:String?,panResponse:String?
                            ,aadharStatus:String?,panStatus:String?,aadhaar_number:String?,pan_number:String?) {
        // Sends the form fields, the member code, the fee, and the stored verification JSON,
        // statuses and numbers; the reply is handled under the literal flag "REGISTER_API".
        progress_bar.visibility = View.VISIBLE
        val appCommonMethods = AppCommonMethods(this@RegisterActivity)
        if (appCommonMethods.isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this@RegisterActivity, "REGISTER_API", this)
            mAPIcall.register(username= username, mobile = mobile, email = email,  address = address, customer_type = customer_type, amount = amt, referral_code= referral_code,
                aadhaarResponse,panResponse,aadharStatus,panStatus,aadhaar_number,pan_number)
        } else {
            progress_bar.visibility = View.INVISIBLE
            val message = getString(R.string.error_internet)
            toast(this@RegisterActivity, message)
        }
    }

    //GET_B2B_SIGNUP_AMOUNT
    private fun getB2bSignupAmount() {
        // Called from onCreate; its reply sets the package labels, visibility, checkStatus and the
        // package selection listener.
        progress_bar.visibility = View.VISIBLE
        val appCommonMethods = AppCommonMethods(this@RegisterActivity)
        if (appCommonMethods.isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(
                this@RegisterActivity,
                GET_B2B_SIGNUP_AMOUNT, this
            )
            mAPIcall.getb2bsignupamount()
        } else {
            progress_bar.visibility = View.INVISIBLE
            val message = getString(R.string.error_internet)
            toast(this@RegisterActivity, message)
        }
    }


    /**
     * Each block compares the flag against one request type, so a single reply runs only its own
     * block; JSONObject and getString throw JSONException on malformed text or a missing key, and
     * status tests use contains, so any status text holding "true" counts as success.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag == "REGISTER_API") {
            Log.e("REGISTER_API", result)
            var jObj = JSONObject(result)
            val status = jObj.getString("status")
            Log.e("status", status)
            // On success the server's "result" message is shown and onBackPressed leaves the
            // screen; on failure the same key supplies the error text.
            if (status.contains("true")) {
                progress_bar.visibility = View.INVISIBLE
                val msg = jObj.getString("result")
                toast(this@RegisterActivity, msg)
                val b = Bundle()
                onBackPressed()
            } else {
                progress_bar.visibility = View.INVISIBLE
                val msg = jObj.getString("result")
                toast(this@RegisterActivity, msg)
            }
        }
        if (flag == GET_REGISTRATION_AMOUNT) {
            Log.e(GET_REGISTRATION_AMOUNT, result)
            var jObj = JSONObject(result)
            val status = jObj.getString("status")
            Log.e("status", status)
            // Overwrites the same amount fields that the signup amount reply sets, so whichever
            // reply arrives last decides the values used.
            if (status.contains("true")) {
                progress_bar.visibility = View.INVISIBLE
                b2b_amount   =  jObj.getString("b2b")
                b2b_prime_amount = jObj.getString("b2bp")
                b2c_amount   =  jObj.getString("b2c")
            } else {
                progress_bar.visibility = View.INVISIBLE
                val msg = jObj.getString("result")
                toast(this@RegisterActivity, msg)
            }
        }
        if (flag == GET_TXN_TOKEN) {
            var jObj = JSONObject(result)
            val status = jObj.getString("status")
            Log.e("status", status)
            // The payment dialog opens only when the nested result message contains "Token
            // generated"; the fee shown and charged is the amount field chosen by the package
            // listener.
            if (status.contains("true")) {
                progress_bar.visibility = View.GONE
                var responseObj = jObj.getJSONObject("result")
                var msg = responseObj.getString("msg")
                if(msg.contains("Token generated")) {
                    token = responseObj.getString("token")
                    orderid = responseObj.getString("orderid")
                    showPaymentDialog(amount)
                }else{toast(this@RegisterActivity,"Something went wrong")}
            }
        }
        // The progress bar is hidden before parsing, so it clears whatever the outcome.
        if (flag==GENERATE_AADHAR_OTP){
            progress_bar.visibility = View.GONE
            Log.e(GENERATE_AADHAR_OTP, result)
            var jObj = JSONObject(result)
            val status = jObj.getString("status")
            Log.e("status", status)
            if (status.contains("true")){
                if(jObj.getJSONObject("result").has("status")) {
                    // Only a nested status of "Success", compared ignoring case, stores ref_id and
                    // opens the OTP dialog, which must send that ref_id back with the code.
                    if (jObj.getJSONObject("result").getString("status").equals("Success", true) ) {
                        val msg=jObj.getJSONObject("result").getString("message")
                        toast(this@RegisterActivity,msg)
                         ref_id=jObj.getJSONObject("result").getString("ref_id")
                        confirmOtp(ref_id)
                    } else {
                        val msg = jObj.getJSONObject("result").getString("message")
                        toast(this@RegisterActivity, msg)
                    }
                } else {
                    val msg = jObj.getJSONObject("result").getString("message")
                    toast(this@RegisterActivity, msg)
                }
            }
        }
        if(flag==AADHAAR_OTP_VERIFICATION){
            progress_bar.visibility = View.GONE
            Log.e("AADHAAR_OTP_VERIFI", result)
            var jObj = JSONObject(result)
            val status = jObj.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                if(jObj.getJSONObject("result").has("status")) {
                    val stat=jObj.getJSONObject("result").getString("status")
                    // This comparison is exact, so only "VALID" in capitals marks Aadhaar as
                    // verified.
                    if (stat == "VALID") {
                        val msg = jObj.getJSONObject("result").getString("message")
                        toast(this@RegisterActivity, msg)
                        // Stores the status and the whole nested result object as text for the
                        // register call, then locks the number field and swaps the button for the
                        // verified label so the verified number cannot be edited.
                        aadharStatus = jObj.getJSONObject("result").getString("status")
                        aadhaarResponse=jObj.getJSONObject("result").toString()
                        btnVerifyAadhaar.visibility=View.GONE
                        tvAadhaarVerified.visibility=View.VISIBLE
                        etAadhaarNumber.isEnabled=false
                        etAadhaarNumber.isFocusable=false
                    } else {
                        val msg = jObj.getJSONObject("result").getString("message")
                        toast(this@RegisterActivity, msg)
                    }
                } else {
                    val msg = jObj.getJSONObject("result").getString("message")
                    toast(this@RegisterActivity, msg)
                }

            }

        }
        if(flag==PANCARD_VERIFICATION){
            progress_bar.visibility = View.GONE
            Log.e("PANCARD_VERIFICATION", result)
            var jObj = JSONObject(result)
            val status = jObj.getString("status")
            Log.e("status", status)
            if(status.contains("true")){
                // pan_status is compared ignoring case, while panStatus keeps the server's own
                // text for the later register check.
                if(jObj.getJSONObject("result").getString("pan_status").equals("VALID",true)){
                    val msg=jObj.getJSONObject("result").getString("message")
                    toast(this@RegisterActivity,msg)
                    panStatus=jObj.getJSONObject("result").getString("pan_status")
                    // The nested result object is kept as text for the register call; the field is
                    // disabled so the verified PAN cannot change.
                    panResponse=jObj.getJSONObject("result").toString()
                    btnVerifyPan.visibility=View.GONE
                    tvPanVerified.visibility=View.VISIBLE
                    etPanCardNumber.isEnabled=false
                    etPanCardNumber.isFocusable=false

                } else{
                    val msg=jObj.getJSONObject("result").getString("message")
                    toast(this@RegisterActivity,msg)
                }
            }
        }

        if(flag==VERIFY_MOBILE){
            progress_bar.visibility = View.GONE
            Log.e("VERIFY_MOBILE", result)
            var jObj = JSONObject(result)
            val status = jObj.getString("status")
            Log.e("status", status)
            // With a paid package offered the flow goes to payment and registration waits for
            // onActivityResult; otherwise it registers now with the current memPack and amount.
            if(status.contains("true")){
                if(checkStatus){
                    getToken(amount)
                }else{
                    registerApi(etMerchantName.text.toString(),etMerchantMobile.text.toString(),
                        etMerchantEmail.text.toString(),etAddress.text.toString(),memPack, amount,
                        etReferralNumber.text.toString(), aadhaarResponse = aadhaarResponse,
                        panResponse=panResponse, aadharStatus = aadharStatus, panStatus = panStatus,
                        aadhaar_number=aadhaar_number,pan_number=pan_number)
                }
            }else{
                // Failure text comes from the top-level "message" key, unlike the other branches
                // that read "result".
                var msg=jObj.getString("message")
                toast(this@RegisterActivity,msg)
            }
        }

        // Sets the package labels and which paid packages are offered; until this reply arrives no
        // selection listener exists.
        if (flag == GET_B2B_SIGNUP_AMOUNT) {
            Log.e(GET_B2B_SIGNUP_AMOUNT, result)
            val jObj = JSONObject(result)
            val status = jObj.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                progress_bar.visibility = View.INVISIBLE
                val signupArray = jObj.getJSONArray("result")
                // Each array element overwrites the same four fields, so with two elements the
                // second element's amounts and statuses win.
                for (i in 0 until signupArray.length()) {
                    var notifyObjJson = signupArray.getJSONObject(i)
                    b2b_amount  = notifyObjJson.getString("b_2_b_signup_amt")
                    b2b_prime_amount = notifyObjJson.getString("b_2_b_Prime_signup_amt")
                    b2b_signup_status = notifyObjJson.getString("b_2_b_signup_fee_status")
                    b2b_prime_signup_status = notifyObjJson.getString("b_2_b_signup_prime_status")
                }
                // These label strings must match the ones built in the selection listener, or a
                // checked button would not change amount or memPack.
                rbB2b.text = "B2B (Rs. " + b2b_amount + ")"
                rbB2bp.text = "B2B Prime (Rs. " + b2b_prime_amount + ")"
                // A status of "0" hides the button; any other value shows it and sets checkStatus,
                // so one enabled package is enough to require payment.
                if(b2b_signup_status == "0"){
                    rbB2b.visibility = View.GONE
                }else{
                    rbB2b.visibility = View.VISIBLE
                    checkStatus = true
                }
                if(b2b_prime_signup_status == "0"){
                    rbB2bp.visibility = View.GONE
                }else{
                    rbB2bp.visibility = View.VISIBLE
                    checkStatus = true
                }
                // Maps the checked label back to fee and code: with b2b_amount "500" the label is
                // "B2B (Rs. 500)", giving amount "500" and memPack "b_2_b"; a label matching no
                // branch leaves both unchanged.
                rgPackage.setOnCheckedChangeListener{group, _ ->
                    val selectedId = group.checkedRadioButtonId
                    val rbSelected = findViewById<View>(selectedId) as RadioButton
                    memberPackage = rbSelected.text.toString()
                    Log.e("Value", rbSelected.text.toString())
                    if(memberPackage == ("B2B (Rs. " + b2b_amount + ")")){
                        amount = b2b_amount.toString()
                        memPack="b_2_b"
                    }else if(memberPackage == ("B2C (Rs. " + 10 + ")")){
                        amount = b2c_amount.toString()
                        memPack="b_2_c"
                    }else if(memberPackage == ("B2B Prime (Rs. " + b2b_prime_amount + ")")){
                        amount = b2b_prime_amount.toString()
                        memPack="b_2_b_Prime"
                    }
                    Log.e("signupAmount", amount)
                    Log.e("signupPack", memPack)
                }
            } else {
                progress_bar.visibility = View.INVISIBLE
                val msg = jObj.getString("result")
                toast(this@RegisterActivity, msg)
            }
        }
    }

    /////////////////////////////////////////UPI PAYMENT SECTION///////////////////////////////////////

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code 123 only re-runs the USB debugging check; the payment handling below runs
        // for any request code that returns data.
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 123) {
            UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        }
        Log.d("TAG", "API Response : ")
        //when control is come back to app after payment
        if (data != null) {
            val mBundle = data.extras
            if (mBundle != null) {
                // Each key pass logs that key and reassigns the three payment fields from the
                // fixed keys orderId, referenceId and txStatus.
                for (key in mBundle.keySet()) {
                    if (mBundle.getString(key) != null) {
                        Log.d("TAG", key + " : " + mBundle.getString(key))
                    }
                    transactionId = mBundle.getString("orderId").toString()
                    approvalRefNo = mBundle.getString("referenceId").toString()
                    paymentStatus = mBundle.getString("txStatus").toString()
                }
            }
            // Registration is sent only when txStatus equals "SUCCESS" ignoring case; any other
            // status leaves the user on this screen with no message.
            if (paymentStatus.equals("SUCCESS", true)) {
                // Both references are filled from the current time in milliseconds.
                responseCode = System.currentTimeMillis().toString()
                txnRef = System.currentTimeMillis().toString()
                registerApi(etMerchantName.text.toString(),etMerchantMobile.text.toString(),
                etMerchantEmail.text.toString(),etAddress.text.toString(),memPack, amount,
                etReferralNumber.text.toString(), aadhaarResponse = aadhaarResponse,
                panResponse=panResponse, aadharStatus = aadharStatus, panStatus = panStatus,
                aadhaar_number=aadhaar_number,pan_number=pan_number)
            }
        }
    }

    /**
     * Runs on every return to the foreground, including coming back from a payment app or the
     * store page.
     */
    override fun onResume() {
        super.onResume()
        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        val packageManager = packageManager
        RootDetector(packageManager).showMessageIsRootApp(this@RegisterActivity)
        ProxyChecker(this@RegisterActivity).startChecking()
    }

    /**
     * The dialog cannot be cancelled, so it closes only through one of the four app options;
     * leftamount only fills the text, while the charge uses the amount field.
     */
    fun showPaymentDialog(
        leftamount: String
    ) {
        dialogPayment = Dialog(this, R.style.ThemeOverlay_MaterialComponents_Dialog)
        dialogPayment!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogPayment!!.setCancelable(false)
        dialogPayment!!.setContentView(R.layout.layout_dialog_addmoney)
        dialogPayment!!.findViewById<TextView>(R.id.tvRemaining).text =
            "Redirecting to Payment Gateway for Amount:- " + leftamount

        dialogPayment!!.findViewById<RelativeLayout>(R.id.rlGooglePay).setOnClickListener(View.OnClickListener {
            // Each option passes a package id and a display label; the label picks the store link
            // in showAppDialog, and the dialog closes whether or not the app was launched.
            val gpay = appInstalledOrNot("com.google.android.apps.nbu.paisa.user", "GOOGLE PAY")
            if (gpay == true) {
                Startupipayment("com.google.android.apps.nbu.paisa.user")
            }
            dialogPayment!!.dismiss()
        })

        dialogPayment!!.findViewById<RelativeLayout>(R.id.rl_PhonePe).setOnClickListener(View.OnClickListener {
            val gpay = appInstalledOrNot("com.phonepe.app", "PHONE PE")
            if (gpay == true) {
                Startupipayment("com.phonepe.app")
            }
            dialogPayment!!.dismiss()
        })


        dialogPayment!!.findViewById<RelativeLayout>(R.id.rl_AmazonPay).setOnClickListener {

            val gpay = appInstalledOrNot("in.amazon.mShop.android.shopping", "AMAZON PAY")
            if (gpay == true) {
                Startupipayment("in.amazon.mShop.android.shopping")
            }
            dialogPayment!!.dismiss()
        }

        dialogPayment!!.findViewById<RelativeLayout>(R.id.rl_Paytm).setOnClickListener(View.OnClickListener {
            val gpay = appInstalledOrNot("net.one97.paytm", "PAYTM")
            if (gpay == true) {
                Startupipayment("net.one97.paytm")
            }
            dialogPayment!!.dismiss()
        })

        dialogPayment!!.show()
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, which shows the
     * install prompt and returns false.
     */
    private fun appInstalledOrNot(uri: String, flag: String): Boolean {
        val pm = packageManager
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES)
            return true
        } catch (e: PackageManager.NameNotFoundException) {
            showAppDialog(flag)
        }
        return false
    }

    private fun showAppDialog(flag: String) {
        val builder1 = AlertDialog.Builder(this)
        builder1.setTitle("Attention!")
        builder1.setMessage(flag + " App is not installed.\nDo you want to install the app?")
        builder1.setCancelable(true)
        builder1.setPositiveButton(
            "INSTALL"
        ) { dialog, id ->
            if (flag.equals("PAYTM")) {
                val mymarurl = "market://details?id=net.one97.paytm"
                val intentpaymart = Intent(Intent.ACTION_VIEW)
                intentpaymart.data = Uri.parse(mymarurl)
                startActivity(intentpaymart)
                dialog.cancel()
            } else if (flag.equals("GOOGLE PAY")) {
                val mymarurl = "market://details?id=com.google.android.apps.nbu.paisa.user"
                val intentpaymart = Intent(Intent.ACTION_VIEW)
                intentpaymart.data = Uri.parse(mymarurl)
                startActivity(intentpaymart)
                dialog.cancel()
            } else if (flag.equals("PHONE PE")) {
                val mymarurl = "market://details?id=com.phonepe.app"
                val intentpaymart = Intent(Intent.ACTION_VIEW)
                intentpaymart.data = Uri.parse(mymarurl)
                startActivity(intentpaymart)
                dialog.cancel()
            } else if (flag.equals("AMAZON PAY")) {
                val mymarurl = "market://details?id=in.amazon.mShop.android.shopping"
                val intentpaymart = Intent(Intent.ACTION_VIEW)
                intentpaymart.data = Uri.parse(mymarurl)
                startActivity(intentpaymart)
                dialog.cancel()
            }
        }
        builder1.setNegativeButton(
            "CANCEL"
        ) { dialog, id -> dialog.cancel() }
        val alert11 = builder1.create()
        alert11.show()
    }

    private fun Startupipayment(packagename: String) {
        if(amount.isNotEmpty()) {
            val df = DecimalFormat("#.00")
            val ammount = df.format(amount.toDouble())
            val payUri = Uri.Builder()
            payUri.scheme("upi").authority("pay")
            payUri.appendQueryParameter("pa", upi_id)
            payUri.appendQueryParameter(
                "pn",
                "Demo Merchant"
            )
            payUri.appendQueryParameter(
                "tid",
                "TRNID" + System.currentTimeMillis()
            )
            payUri.appendQueryParameter(
                "tr",
                "RTRNID" + System.currentTimeMillis()
            )
            payUri.appendQueryParameter(
                "tn",
                "This is a short description."
            )
            payUri.appendQueryParameter(
                "am",
                ammount
            )
            payUri.appendQueryParameter(
                "cu",
                "INR"
            )
            val data0 = payUri.build()
            val upiPayIntent = Intent(Intent.ACTION_VIEW)
            upiPayIntent.data = data0
            upiPayIntent.setPackage(packagename)
            startActivityForResult(
                upiPayIntent,
                100
            )
        }else {
            Toast.makeText(this, "Please check UPI ID or Amount.", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Reads txnId, responseCode, ApprovalRefNo, Status and txnRef from a query-style response; a
     * missing key yields null for that field.
     */
    private fun getTransactionDetails(response: String): TransactionDetails {
        val map =
            getQueryString(response)
        val transactionId = map["txnId"]
        val responseCode = map["responseCode"]
        val approvalRefNo = map["ApprovalRefNo"]
        val status = map["Status"]
        val transactionRefId = map["txnRef"]
        return TransactionDetails(
            transactionId,
            responseCode,
            approvalRefNo,
            status,
            transactionRefId
        )
    }

    /**
     * Splits on "&" and then on "=", so "Status=SUCCESS&txnId=1" maps both keys; a repeated key
     * keeps its last value, a pair without "=" throws on index 1, and "a=b=c" stores only "b".
     */
    private fun getQueryString(url: String): Map<String, String> {
        val params =
            url.split("&".toRegex()).toTypedArray()
        val map: MutableMap<String, String> = HashMap()
        for (param in params) {
            val name = param.split("=".toRegex()).toTypedArray()[0]
            val value = param.split("=".toRegex()).toTypedArray()[1]
            map[name] = value
        }
        return map
    }

    /**
     * The !! turns a null from either the singleton lookup or its answer into a
     * NullPointerException.
     */
    private fun isListenerRegistered(): Boolean {
        return Singleton2.getInstance()?.isListenerRegistered()!!
    }

    /**
     * The listener is called only after isListenerRegistered returns true; both callbacks reach it
     * through the singleton field.
     */
    private fun callbackTransactionFailed() {
        if (isListenerRegistered()) {
            singleton!!.getListener()!!.onTransactionFailed()
        }
    }

    private fun callbackTransactionCancelled() {
        if (isListenerRegistered()) {
            singleton!!.getListener()!!.onTransactionCancelled()
        }
    }


    /**
     * On API 23 and above the light status bar flag makes status icons dark;
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the status and navigation bar colors set
     * after it to take effect.
     */
    fun backGroundColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = resources.getColor(R.color.login_status_bar)
        window.navigationBarColor = ContextCompat.getColor(this, android.R.color.transparent)
    }

    // method to generate aadhaar otp
    private fun generateAadharOtp(aadharno:String) {
        // Starts the OTP request whose reply supplies the ref_id that confirmOtp must send back.
        progress_bar.visibility = View.VISIBLE
        val appCommonMethods = AppCommonMethods(this@RegisterActivity)
        if (appCommonMethods.isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(
                this@RegisterActivity,
                GENERATE_AADHAR_OTP, this
            )
            mAPIcall.generateAadhaarOtp(aadharno)
        } else {
            progress_bar.visibility = View.GONE
            val message = getString(R.string.error_internet)
            toast(this@RegisterActivity, message)
        }
    }
    // Method for aadhaar  verification api
    private fun aadhaarOtpVerification(otp : String,ref_id:String) {
        // Sends the entered OTP together with the ref_id from the OTP request; the reply decides
        // whether aadharStatus becomes VALID.
        progress_bar.visibility = View.VISIBLE
        val appCommonMethods = AppCommonMethods(this@RegisterActivity)
        if (appCommonMethods.isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(
                this@RegisterActivity,
                AADHAAR_OTP_VERIFICATION, this
            )
            mAPIcall.aadhaarOtpVerification(otp,ref_id)
        } else {
            progress_bar.visibility = View.GONE
            val message = getString(R.string.error_internet)
            toast(this@RegisterActivity, message)
        }
    }
    // method for pancard verify
    private fun pancardVerification(pan : String,deviceId:String,deviceName:String){
        // The reply sets panStatus and panResponse only when pan_status is VALID.
        progress_bar.visibility = View.VISIBLE
        val appCommonMethods = AppCommonMethods(this@RegisterActivity)
        if (appCommonMethods.isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this@RegisterActivity,PANCARD_VERIFICATION, this)
            mAPIcall.pancardVerification(pan,deviceId,deviceName)
        } else {
            progress_bar.visibility = View.GONE
            val message = getString(R.string.error_internet)
            toast(this@RegisterActivity, message)
        }
    }

    //Confirm otp dialog
    fun confirmOtp(ref_id: String){
        // Each call replaces the dialog field; the dialog cannot be cancelled, and its cancel text
        // closes it without verifying, so a new OTP needs another press of the Aadhaar button.
        dialog = Dialog(this, R.style.ThemeOverlay_MaterialComponents_Dialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.layout_dialog_confirmotp)
        dialog.findViewById<EditText>(R.id.etOtp).requestFocus()
        dialog.findViewById<TextView>(R.id.tvDialogCancel).setOnClickListener {
                dialog.dismiss()
        }
        // Keeps the soft keyboard visible so the focused OTP field can be typed into at once.
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        dialog.findViewById<TextView>(R.id.tvConfirmOtp).setOnClickListener {
            // An empty OTP keeps the dialog open with an error; otherwise the dialog closes
            // immediately and the AADHAAR_OTP_VERIFICATION reply reports the result.
            if (dialog.findViewById<EditText>(R.id.etOtp).text.toString().isEmpty()) {
                dialog.findViewById<EditText>(R.id.etOtp).requestFocus()
                dialog.findViewById<EditText>(R.id.etOtp).error = "Please Enter Valid OTP"
            } else {
                aadhaarOtpVerification(dialog.findViewById<EditText>(R.id.etOtp).text.toString(),ref_id)
                dialog.dismiss()
            }
        }
        dialog.show()
    }
    //Verify Mobile
    private fun verifyMobile(mobile: String, email: String) {
        // The reply decides between fetching a payment token and registering directly.
        progress_bar.visibility = View.VISIBLE
        val appCommonMethods = AppCommonMethods(this@RegisterActivity)
        if (appCommonMethods.isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this@RegisterActivity, VERIFY_MOBILE, this)
            mAPIcall.verifyMobile(mobile, email)
        } else {
            progress_bar.visibility = View.GONE
            Toast.makeText(this@RegisterActivity, "Internet Error", Toast.LENGTH_SHORT)
                .show()
        }
    }


}
