/*
 * Lets a signed-in user top up a wallet through several payment routes: a direct UPI intent to an
 * installed app, Cashfree drop checkout, a server-side UPI gateway whose payment page opens in the
 * browser, and the Paytm SDK. On creation it loads the saved user model, then asks the server for
 * the payee UPI id, the minimum amount and which gateway buttons to show, and for the wallet
 * balance. Every server call goes through AppApiCalls with a flag string, and all replies come
 * back to onAPICallCompleteListner, which branches on that flag. A button only starts a route
 * after validation passes, and validation needs minimumamount from the config reply. A successful
 * UPI, Cashfree-result or Paytm payment calls addFundsApi, and its UPDATE_BALANCE reply opens
 * PaymentSuccess.
 */
package com.pelranix.esaypayall.fund_services

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.cashfree.pg.api.CFPaymentGatewayService
import com.cashfree.pg.core.api.CFSession
import com.cashfree.pg.core.api.CFTheme
import com.cashfree.pg.core.api.callback.CFCheckoutResponseCallback
import com.cashfree.pg.core.api.exception.CFException
import com.cashfree.pg.core.api.utils.CFErrorResponse
import com.cashfree.pg.ui.api.CFDropCheckoutPayment
import com.google.gson.Gson
import com.paytm.pgsdk.PaytmOrder
import com.paytm.pgsdk.PaytmPaymentTransactionCallback
import com.paytm.pgsdk.TransactionManager
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.activities_upi.PaymentSuccess
import com.pelranix.esaypayall.activities_upi.Singleton2
import com.pelranix.esaypayall.activities_upi.TransactionDetails
import com.pelranix.esaypayall.authentication.ProxyChecker
import com.pelranix.esaypayall.authentication.RootDetector
import com.pelranix.esaypayall.authentication.UsbDebuggingChecker
import com.pelranix.esaypayall.model.Config
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs
import com.pelranix.esaypayall.utils.toast
import java.text.DecimalFormat
import org.json.JSONObject

class AddMoneyActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener, CFCheckoutResponseCallback {
    /**
     * Log tag for most messages in this class; it holds the runtime simple class name.
     */
    var TAG = javaClass.simpleName
    /**
     * Each flag string is passed to AppApiCalls and compared again in onAPICallCompleteListner, so
     * both uses must stay identical or the reply matches no branch.
     */
    val GETUPIAPI = "GETUPIAPI"
    val UPDATE_BALANCE = "UPDATE_BALANCE"
    val GETTOKENAPI = "GETTOKENAPI"
    val GET_TXN_TOKEN = "GET_TXN_TOKEN"
    lateinit var response: JSONObject
    /**
     * Set from UPI or Cashfree result extras in onActivityResult, or to the current time in the
     * Paytm callback, and read when the UPDATE_BALANCE reply builds the success intent.
     */
    lateinit var transactionId: String
    /**
     * Set to the current time in milliseconds on a successful result, or taken from a parsed query
     * string in getTransactionDetails.
     */
    var responseCode: String? = ""
    lateinit var txnRef: String
    var upi_id: String? = null
    lateinit var userModel: UserModel
    /**
     * Filled from ApprovalRefNo or referenceId in the activity result, then passed on to
     * PaymentSuccess.
     */
    var approvalRefNo: String? = ""
    lateinit var paymentStatus: String
    /**
     * Assigned only when validation succeeds; getTokenApi is called with this value.
     */
    lateinit var ammount: String
    /**
     * Request code given to the Paytm TransactionManager when it starts its transaction.
     */
    private val requestCodeMine = 2
    /**
     * Null until a successful GETUPIAPI reply sets it. Until then the !! in validation throws, and
     * validation catches that and shows a toast.
     */
    var minimumamount: String? = null
    lateinit var paymethod: String
    /**
     * Request code for the UPI app intent; onActivityResult uses it to read the txnId,
     * ApprovalRefNo and Status extras.
     */
    private val REQUEST_CODE = 100
    private var singleton: Singleton2? = null
    /**
     * Server flags; the value "1" shows the matching gateway buttons in the GETUPIAPI branch.
     */
    var cashfree_status: String = ""
    var upigateway_status: String = ""
    /**
     * Set true only when a token reply contains "Token generated"; set false on any other outcome.
     */
    var flagToken: Boolean = false
    private val config = Config()
    /**
     * Both start from Config. The session id is replaced by the server token before checkout, and
     * the environment is read with !! in doDropCheckoutPayment.
     */
    private var paymentSessionID: String? = config.paymentSessionID
    private var cfEnvironment: CFSession.Environment? = config.environment
    /**
     * Shared by the Cashfree and Paytm flows: each token reply overwrites token and orderID before
     * its checkout starts.
     */
    var token: String = ""
    var callback: String = ""
    lateinit var txnTokenString: String
    var orderID: String = ""
    var currentMode: SeamlessMode = SeamlessMode.CARD
    /**
     * Window styling runs before setContentView, and the device checks run before any network
     * call. The config and balance requests are both sent during creation and share one progress
     * bar.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        backGroundColor()
        setContentView(R.layout.activity_add_money)
        // USB-debugging, root and proxy checks run here and again in every onResume.
        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        RootDetector(this.packageManager).showMessageIsRootApp(this)

        ProxyChecker(this).startChecking()


        // The toolbar's back icon calls onBackPressed.
        val toolbar = findViewById<Toolbar>(R.id.custToolbar)
        val ivBackBtn = toolbar.findViewById<ImageView>(R.id.ivBackBtn)
        ivBackBtn.setOnClickListener {
            onBackPressed()
        }
        val toolbar1 = findViewById<Toolbar>(R.id.custToolbar)
        val ivBackBtn1 = toolbar1.findViewById<ImageView>(R.id.ivBackBtn)
        ivBackBtn1.setOnClickListener {
            onBackPressed()
        }
        val gson = Gson()
        val json = AppPrefs.getStringPref("userModel", this)
        // Every API call below reads its credentials from this model, so the stored userModel JSON
        // must parse before anything else runs.
        userModel = gson.fromJson(json, UserModel::class.java)

        // Requests the payee UPI id, minimum amount and gateway switches; the reply arrives in the
        // GETUPIAPI branch.
        getUpi(
            userModel.cus_id,
            AppPrefs.getStringPref("deviceId", this).toString(),
            AppPrefs.getStringPref("deviceName", this).toString(),
            userModel.cus_pin,
            userModel.cus_pass,
            userModel.cus_mobile,
            userModel.cus_type
        )

        // Passes cus_mobile as the cus_id argument of getBalanceApi.
        getBalanceApi(userModel.cus_mobile)
        singleton = Singleton2.getInstance()

        // The UPI and WEB buttons both fetch a token and then open Cashfree drop checkout; the
        // only difference is the label that validation stores in paymethod.
        findViewById<Button>(R.id.upi).setOnClickListener {
            if (validation("UPI")) {
                getTokenApi(this.ammount)
            }
        }
        findViewById<Button>(R.id.cashFree).setOnClickListener {
            if (validation("WEB")) {
                getTokenApi(this.ammount)
            }
        }
        // Reads the amount straight from the field instead of from ammount; the server replies
        // with a payment URL in the UPI_GATEWAY branch.
        findViewById<Button>(R.id.upiGateway).setOnClickListener {
            if (validation("UPI GATEWAY")) {
                upiGatewayApi(
                    findViewById<EditText>(R.id.et_ammount).text.toString(),
                    "UPI GATEWAY",
                    userModel.cus_name,
                    userModel.cus_email,
                    userModel.cus_mobile,
                    userModel.cus_id
                )
            }
        }
        findViewById<CardView>(R.id.cvProceedAddMoneyBtn).setOnClickListener {
        }
        // Fetches a Paytm transaction token; the GET_TXN_TOKEN reply then starts the SDK payment.
        findViewById<Button>(R.id.btnPaytTm).setOnClickListener {
            if (validation("PayTm GATEWAY")) {
                getTxnToken(userModel.cus_id, findViewById<EditText>(R.id.et_ammount).text.toString())
            }
        }
        // Each UPI app button first checks that its package is installed, which offers a store
        // dialog if it is missing, then validates, then launches the intent for that package only.
        findViewById<Button>(R.id.gpay).setOnClickListener {
            if (appInstalledOrNot("com.google.android.apps.nbu.paisa.user", "GOOGLE PAY")) {
                if (validation("GOOGLE PAY")) {
                    Startupipayment("com.google.android.apps.nbu.paisa.user")

                }
            }
        }
        findViewById<Button>(R.id.phonePe).setOnClickListener {
            if (appInstalledOrNot("com.phonepe.app", "PHONE PE")) {
                if (validation("PHONE PE")) {
                    Startupipayment("com.phonepe.app")

                }
            }
        }
        findViewById<Button>(R.id.amazon).setOnClickListener {
            if (appInstalledOrNot("in.amazon.mShop.android.shopping", "AMAZON PAY")) {
                if (validation("AMAZON PAY")) {
                    Startupipayment("in.amazon.mShop.android.shopping")

                }
            }
        }
    }

    /**
     * The UPI intent result comes back under REQUEST_CODE. Results with any other request code
     * that still carry data are read as Cashfree extras. Request code 123 only repeats the
     * USB-debugging check.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 123) {
            UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        }
        if (requestCode == REQUEST_CODE && data != null) {
            val returnedData = data.extras
            if (returnedData != null) {
                // The three assignments sit inside the loop, so they repeat once per key with the
                // same outcome. If the extras are empty, the fields keep their earlier values.
                for (key in returnedData.keySet()) {
                    if (returnedData.getString(key) != null)
                        Log.d(TAG, key + " : " + returnedData.getString(key))
                    transactionId = returnedData.getString("txnId").toString()
                    approvalRefNo = returnedData.getString("ApprovalRefNo").toString()
                    paymentStatus = returnedData.getString("Status").toString()
                }
            }
            Log.d("DATA_ADD_MONEY", "transactionId" + transactionId)
            Log.d("DATA_ADD_MONEY", "transactionId" + approvalRefNo)
            Log.d("DATA_ADD_MONEY", "transactionId" + paymentStatus)
            // Status is compared without regard to case. On success, responseCode and txnRef both
            // become the current time in milliseconds, and the wallet is credited under the label
            // "UPI".
            if (paymentStatus.equals("SUCCESS", true)) {
                responseCode = System.currentTimeMillis().toString()
                txnRef = System.currentTimeMillis().toString()
                addFundsApi(
                    userModel.cus_id,
                    findViewById<EditText>(R.id.et_ammount).text.toString(),
                    "UPI",
                    transactionId,
                    txnRef,
                    AppPrefs.getStringPref("deviceId", this).toString(),
                    AppPrefs.getStringPref("deviceName", this).toString(),
                    userModel.cus_pin,
                    userModel.cus_pass,
                    userModel.cus_mobile,
                    userModel.cus_type
                )


            }
        } else {

            Log.d(TAG, "API Response : ")
            if (data != null) {
                val returnedData = data.extras
                if (returnedData != null) {
                    for (key in returnedData.keySet()) {
                        if (returnedData.getString(key) != null)
                            Log.d(TAG, key + " : " + returnedData.getString(key))
                        // The Cashfree extras use different key names: orderId, referenceId and
                        // txStatus.
                        transactionId = returnedData.getString("orderId").toString()
                        approvalRefNo = returnedData.getString("referenceId").toString()
                        paymentStatus = returnedData.getString("txStatus").toString()
                    }
                }
                if (paymentStatus.equals("SUCCESS", true)) {
                    responseCode = System.currentTimeMillis().toString()
                    txnRef = System.currentTimeMillis().toString()
                    // Credits the wallet under the label "Cashfree Payment"; the reply is handled
                    // in the UPDATE_BALANCE branch.
                    addFundsApi(
                        userModel.cus_id,
                        findViewById<EditText>(R.id.et_ammount).text.toString(),
                        "Cashfree Payment",
                        transactionId,
                        txnRef,
                        AppPrefs.getStringPref("deviceId", this).toString(),
                        AppPrefs.getStringPref("deviceName", this).toString(),
                        userModel.cus_pin,
                        userModel.cus_pass,
                        userModel.cus_mobile,
                        userModel.cus_type
                    )

                }
            }

        }
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent. In that case an
     * install dialog appears as a side effect and the method returns false.
     */
    private fun appInstalledOrNot(uri: String, flag: String): Boolean {
        val pm = packageManager
        return try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            showAppDialog(flag)
            false
        }
    }

    private fun Startupipayment(packagename: String) {
        if (findViewById<EditText>(R.id.et_ammount).text.toString() != "") {
            if (findViewById<EditText>(R.id.et_ammount).text.toString().toDouble() >= minimumamount!!.toDouble()) {
                // The "#.00" pattern always gives two decimals and drops a zero integer part: 150
                // → "150.00", 99.5 → "99.50", 0.5 → ".50".
                val df = DecimalFormat("#.00")
                val _ammount =
                    df.format(findViewById<EditText>(R.id.et_ammount).text.toString().toDouble())
                val uri: Uri = Uri.Builder()
                    .scheme("upi")
                    .authority("pay")
                    .appendQueryParameter("pa", upi_id.toString())
                    .appendQueryParameter("pn", "Test Name")
                    .appendQueryParameter("tid", "TRNID" + System.currentTimeMillis())
                    .appendQueryParameter("tr", "RTRNID" + System.currentTimeMillis())
                    .appendQueryParameter("tn", "This is a short description.")
                    .appendQueryParameter("am", _ammount)
                    .appendQueryParameter("cu", "INR")
                    .build()
                val intent = Intent(Intent.ACTION_VIEW)
                intent.setData(uri)

                // Open the payment in the given UPI app only.
                intent.setPackage(packagename)
                // The chosen app returns its result to onActivityResult under REQUEST_CODE.
                startActivityForResult(intent, REQUEST_CODE)
            } else {
                findViewById<EditText>(R.id.et_ammount).requestFocus()
                findViewById<EditText>(R.id.et_ammount).error =
                    "Amount should be Greater than " + minimumamount
            }
        } else {
            Toast.makeText(this, "Please check UPI ID or Amount.", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Splits on & and then on =, keeping text up to the second '='. For example,
     * "txnId=ab&Status=SUCCESS" → {txnId=ab, Status=SUCCESS}. A pair with no '=' makes index 1
     * throw ArrayIndexOutOfBoundsException, and a repeated name keeps its last value.
     */
    private fun getQueryString(url: String): Map<String, String?> {
        val params = url.split("&".toRegex()).toTypedArray()
        val map = HashMap<String, String?>()
        for (param in params) {
            val name = param.split("=".toRegex()).toTypedArray()[0]
            val value = param.split("=".toRegex()).toTypedArray()[1]
            map[name] = value
        }
        return map
    }

    /**
     * Besides building the result, this overwrites the responseCode and approvalRefNo fields with
     * the parsed values, which may be null.
     */
    private fun getTransactionDetails(response: String): TransactionDetails {
        val queryMap = getQueryString(response)
        val transactionId: String? = queryMap["txnId"]
        responseCode = queryMap["responseCode"]
        approvalRefNo = queryMap["ApprovalRefNo"]
        val status: String? = queryMap["Status"]
        val transactionRefId: String? = queryMap["txnRef"]
        return TransactionDetails(
            transactionId,
            responseCode,
            approvalRefNo,
            status,
            transactionRefId
        )
    }

    /**
     * A null singleton or a null result makes the !! throw NullPointerException.
     */
    private fun isListenerRegistered(): Boolean {
        val singleton = Singleton2.getInstance()
        return singleton?.isListenerRegistered()!!
    }

    /**
     * Each callback helper forwards to the registered listener only when one exists; this one also
     * finishes the activity in either case.
     */
    private fun callbackOnAppNotFound() {
        Log.e("AppNotFound", "No UPI app found on device.")
        if (isListenerRegistered())
            singleton!!.listener!!.onAppNotFound()
        finish()
    }

    private fun callbackTransactionSuccess() {
        if (isListenerRegistered())
            singleton!!.listener!!.onTransactionSuccess()
    }

    private fun callbackTransactionSubmitted() {
        if (isListenerRegistered())
            singleton!!.listener!!.onTransactionSubmitted()
    }

    private fun callbackTransactionFailed() {
        if (isListenerRegistered())
            singleton!!.listener!!.onTransactionFailed()
    }

    private fun callbackTransactionCancelled() {
        if (isListenerRegistered())
            singleton!!.listener!!.onTransactionCancelled()
    }


    /**
     * Shows the progress bar, which the GETUPIAPI branch hides. When offline it hides the bar at
     * once and sends nothing.
     */
    fun getUpi(
        cus_id: String,
        deviceId: String,
        deviceName: String,
        pin: String,
        pass: String,
        cus_mobile: String,
        cus_type: String,
    ) {
        findViewById<ProgressBar>(R.id.progress_bar).setVisibility(View.VISIBLE)
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, GETUPIAPI, this)
            mAPIcall.getUpi(
                cus_id,
                deviceId,
                deviceName,
                pin,
                pass,
                cus_mobile,
                cus_type
            )
        } else {
            findViewById<ProgressBar>(R.id.progress_bar).setVisibility(View.GONE)
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The literal flag "BALANCE_API" must match the branch at the end of onAPICallCompleteListner.
     */
    private fun getBalanceApi(cus_id: String) {
        findViewById<ProgressBar>(R.id.progress_bar).setVisibility(View.VISIBLE)
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, "BALANCE_API", this)
            mAPIcall.getBalance(
                cus_id
            )
        } else {
            findViewById<ProgressBar>(R.id.progress_bar).setVisibility(View.GONE)
            toast(this, getString(R.string.error_internet))
        }
    }

    /**
     * The flag "UPI_GATEWAY" routes the reply to the branch that opens the returned payment URL.
     */
    private fun upiGatewayApi(
        amount: String,
        p_info: String,
        customer_name: String,
        customer_email: String,
        customer_mobile: String,
        cus_id: String
    ) {
        findViewById<ProgressBar>(R.id.progress_bar).setVisibility(View.VISIBLE)
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, "UPI_GATEWAY", this)
            mAPIcall.upiGatewayApi(
                amount, p_info, customer_name, customer_email, customer_mobile, cus_id
            )
        } else {
            findViewById<ProgressBar>(R.id.progress_bar).setVisibility(View.GONE)
            toast(this, getString(R.string.error_internet))
        }
    }

    /**
     * Runs the branch whose flag matches. Each branch parses result as JSON and treats any status
     * containing "true" as success. A missing key makes JSONObject throw JSONException, which this
     * method does not catch.
     */
    @SuppressLint("SetTextI18n")
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag == GETUPIAPI) {
            Log.e("GETUPIAPI", result)

            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                findViewById<ProgressBar>(R.id.progress_bar).setVisibility(View.GONE)
                // Each array entry overwrites upi_id and minimumamount, so the last entry wins.
                // With entries whose minimums are 100 and then 50, validation uses 50.
                val jsonArray = jsonObject.getJSONArray("result")
                for (i in 0 until jsonArray.length()) {
                    val notifyObjJson = jsonArray.getJSONObject(i)
                    upi_id = notifyObjJson.getString("upi_id")
                    minimumamount = notifyObjJson.getString("minimun_amount")
                    findViewById<TextView>(R.id.tvMinimumAmount).text =
                        "( Minimum Amount - ₹ " + notifyObjJson.getString("minimun_amount") + ")"
                    Log.e("upi_id", upi_id!!)
                    // Both gateway switches come from the top-level object, not from the entry.
                    // For cashfree, "1" shows the UPI and WEB buttons, and any other value leaves
                    // them as the layout defines.
                    cashfree_status = jsonObject.getString("cashfree_status")
                    if (cashfree_status == "1" || cashfree_status == "1") {
                        findViewById<Button>(R.id.upi).visibility = View.VISIBLE
                        findViewById<Button>(R.id.cashFree).visibility = View.VISIBLE
                    }
                    upigateway_status = jsonObject.getString("upi_gateway_status")
                    if (upigateway_status == "1") {
                        findViewById<Button>(R.id.upiGateway).visibility = View.VISIBLE
                    } else {
                        findViewById<Button>(R.id.upiGateway).visibility = View.GONE
                    }

                }
            } else {
                findViewById<ProgressBar>(R.id.progress_bar).setVisibility(View.GONE)
            }
        }
        // Success opens result.data.payment_url in the browser. Nothing here credits the wallet.
        if (flag == "UPI_GATEWAY") {
            Log.e("GETUPIAPI", result)

            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                findViewById<ProgressBar>(R.id.progress_bar).setVisibility(View.GONE)
                val url = jsonObject.getJSONObject("result").getJSONObject("data")
                    .getString("payment_url")
                openUrlInBrowser(url)


            } else {
                findViewById<ProgressBar>(R.id.progress_bar).setVisibility(View.GONE)
            }
        }
        // Success opens PaymentSuccess with status 1, the amount text still in the field, and the
        // ids saved by whichever payment route ran.
        if (flag == UPDATE_BALANCE) {
            Log.e("UPDATE_BALANCE", result)

            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                findViewById<ProgressBar>(R.id.progress_bar).setVisibility(View.GONE)
                val intent = Intent(this, PaymentSuccess::class.java)
                intent.putExtra("status", 1)
                intent.putExtra("amount", findViewById<EditText>(R.id.et_ammount).text.toString())
                intent.putExtra("transactionId", transactionId)
                intent.putExtra("responseCode", responseCode)
                intent.putExtra("approvalRefNo", approvalRefNo)
                intent.putExtra("txnRef", txnRef)
                startActivity(intent)
            } else {
                findViewById<ProgressBar>(R.id.progress_bar).setVisibility(View.GONE)
            }
        }
        // A msg containing "Token generated" supplies the session token and order id. The checkout
        // callback is registered before the drop checkout starts, so its outcome reaches
        // onPaymentVerify or onPaymentFailure.
        if (flag == GETTOKENAPI) {
            // The response carries the payment session token, so it is not logged.
            Log.e("GETTOKENAPI", "response received")

            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                findViewById<ProgressBar>(R.id.progress_bar).setVisibility(View.GONE)
                val jsonArray = jsonObject.getJSONObject("result")
                val msg = jsonArray.getString("msg")
                if (msg.toString().contains("Token generated")) {
                    token = jsonArray.getString("token")
                    orderID = jsonArray.getString("orderid")
                    Log.e("orderId", orderID)
                    flagToken = true

                    paymentSessionID = token;
                    Log.e("cashfree", "Starting Gateway")
                    Log.e("orderID", orderID)
                    Log.e("paymentSessionID", "session id received")
                    // Copies the new session id into config as well as the field that
                    // doDropCheckoutPayment reads.
                    config.paymentSessionID = paymentSessionID
                    try {
                        CFPaymentGatewayService.getInstance().setCheckoutCallback(this)
                        doDropCheckoutPayment()
                    } catch (e1: CFException) {
                        e1.printStackTrace()
                    }
                } else {
                    toast(this, "Something went wrong")
                    flagToken = false
                }
                Log.e("upi_id", upi_id.toString())


            } else {
                findViewById<ProgressBar>(R.id.progress_bar).setVisibility(View.GONE)
                flagToken = false
            }
        } else {
            findViewById<ProgressBar>(R.id.progress_bar).setVisibility(View.GONE)
            flagToken = false
        }
        // Shows walletBalance after the rupee sign. The expired-token message opens the logout
        // dialog, and any other message is shown trimmed in a toast.
        if (flag == "BALANCE_API") {
            findViewById<ProgressBar>(R.id.progress_bar).setVisibility(View.GONE)
            Log.e("BALANCE_API", result)

            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            val messageCode = jsonObject.getString("message")

            Log.e("status", status)
            Log.e("message", messageCode)
            if (status.contains("true")) {
                findViewById<TextView>(R.id.tvWalletBalance).text = getString(R.string.Rupee) + " " + jsonObject.getString("walletBalance")
            } else {
                findViewById<ProgressBar>(R.id.progress_bar).setVisibility(View.GONE)
                if (messageCode == getString(R.string.error_expired_token)) {
                    AppCommonMethods.logoutOnExpiredDialog(this)
                } else {
                    toast(this, messageCode.trim())
                }
            }
        }
        // token, call_back_url and orderId are read from the top-level object and handed to
        // startPaytmPayment.
        if (flag == GET_TXN_TOKEN) {
            // The response carries the transaction token, so it is not logged.
            Log.e("GET_TXN_TOKEN", "response received")
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                findViewById<ProgressBar>(R.id.progress_bar).setVisibility(View.GONE)
                token = jsonObject.getString("token")
                callback = jsonObject.getString("call_back_url")
                orderID = jsonObject.getString("orderId")
                startPaytmPayment(this.token, this.callback, this.orderID)
            } else {
                findViewById<ProgressBar>(R.id.progress_bar).setVisibility(View.GONE)
            }

        }
    }

    /**
     * If no activity can handle the URL, nothing happens and the user gets no message.
     */
    fun openUrlInBrowser(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        if (intent.resolveActivity(this.packageManager) != null) {
            this.startActivity(intent)
        }
    }


    private fun showAppDialog(flag: String) {
        val builder1 = AlertDialog.Builder(this)
        builder1.setTitle("Attention!")
        builder1.setMessage(flag + " App is not installed.\nDo you want to install the app?")
        builder1.setCancelable(true)

        builder1.setPositiveButton(
            "INSTALL",
            DialogInterface.OnClickListener { dialog, id ->
                var uri: String? = null
                if (flag == "PAYTM") {
                    uri = "market://details?id=net.one97.paytm"
                    val i = Intent(Intent.ACTION_VIEW)
                    i.data = Uri.parse(uri)
                    startActivity(i)

                    dialog.cancel()
                } else if (flag == "GOOGLE PAY") {
                    uri = "market://details?id=com.google.android.apps.nbu.paisa.user"
                    val i = Intent(Intent.ACTION_VIEW)
                    i.data = Uri.parse(uri)
                    startActivity(i)
                    dialog.cancel()
                } else if (flag == "PHONE PE") {
                    uri = "market://details?id=com.phonepe.app"
                    val i = Intent(Intent.ACTION_VIEW)
                    i.data = Uri.parse(uri)
                    startActivity(i)
                    dialog.cancel()
                } else if (flag == "AMAZON PAY") {
                    uri = "market://details?id=in.amazon.mShop.android.shopping"
                    val i = Intent(Intent.ACTION_VIEW)
                    i.data = Uri.parse(uri)
                    startActivity(i)
                    dialog.cancel()
                }

            })

        builder1.setNegativeButton(
            "CANCEL"
        ) { dialog, id -> dialog.cancel() }

        val alert11 = builder1.create()
        alert11.show()
    }

    /**
     * The bank argument carries the route label, such as "UPI", "Cashfree Payment" or "Paytm
     * Payment". The reply goes to the UPDATE_BALANCE branch.
     */
    private fun addFundsApi(
        cus_id: String,
        amount: String,
        bank: String,
        transactionId: String,
        txnRef: String,
        deviceId: String,
        deviceName: String,
        pin: String,
        pass: String,
        cus_mobile: String,
        cus_type: String,
    ) {
        findViewById<ProgressBar>(R.id.progress_bar).setVisibility(View.VISIBLE)
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, UPDATE_BALANCE, this)
            mAPIcall.addFundsApi(
                cus_id,
                amount,
                bank,
                transactionId,
                txnRef,
                deviceId,
                deviceName,
                pin,
                pass,
                cus_mobile,
                cus_type
            )
        } else {
            findViewById<ProgressBar>(R.id.progress_bar).setVisibility(View.GONE)
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Asks the server for a Cashfree session token for this amount; the reply goes to the
     * GETTOKENAPI branch.
     */
    fun getTokenApi(amount: String) {
        findViewById<ProgressBar>(R.id.progress_bar).setVisibility(View.VISIBLE)
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, GETTOKENAPI, this)
            mAPIcall.getToken(
                amount
            )
        } else {
            findViewById<ProgressBar>(R.id.progress_bar).setVisibility(View.GONE)
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Returns true only for a non-empty entry that parses as a number at or above minimumamount,
     * and only then sets ammount and paymethod. With a minimum of "100", "100" passes, "99.99"
     * shows the minimum error, and "abc" shows "Please enter a valid amount".
     */
    private fun validation(method: String): Boolean {
        return if (findViewById<EditText>(R.id.et_ammount).text.toString() != "") {
            try {
                if (findViewById<EditText>(R.id.et_ammount).text.toString()
                        .toDouble() >= minimumamount!!.toDouble()
                ) {
                    ammount = findViewById<EditText>(R.id.et_ammount).text.toString()
                    paymethod = method
                    return true
                } else {
                    findViewById<EditText>(R.id.et_ammount).requestFocus()
                    findViewById<EditText>(R.id.et_ammount).setError("Amount should be Greater than " + minimumamount)
                    return false
                }
            } catch (e: NullPointerException) {
                toast(this, e.message.toString())
                return false
            } catch (e: NumberFormatException) {
                findViewById<EditText>(R.id.et_ammount).requestFocus()
                findViewById<EditText>(R.id.et_ammount).setError("Please enter a valid amount")
                return false
            }
        } else {
            Toast.makeText(this, "Please check UPI ID or Amount.", Toast.LENGTH_LONG).show()
            return false
        }
    }


    /**
     * The reply goes to the GET_TXN_TOKEN branch, which starts the Paytm transaction.
     */
    private fun getTxnToken(cus_id: String, amount: String) {
        findViewById<ProgressBar>(R.id.progress_bar).setVisibility(View.VISIBLE)
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, GET_TXN_TOKEN, this)
            mAPIcall.getTxnToken(
                cus_id, amount
            )
        } else {
            findViewById<ProgressBar>(R.id.progress_bar).setVisibility(View.GONE)
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }


    /*---------------Open web-payment function --------------------------------------*/
    fun startPaytmPayment(token: String, callback: String, orderID: String) {
        // Builds a PaytmOrder from the order id, merchant id, transaction token, current amount
        // text and a callback URL. That URL is the gateway base plus theia/paytmCallback?ORDER_ID=
        // and the order id.
        val mid = "YOUR_PAYTM_MERCHANT_ID"

        val stageOrProduction = "https://securegw.paytm.in/"
        txnTokenString = token

        val testData =
            "MID: $mid, OrderId: " + System.currentTimeMillis() + ", TxnToken: $txnTokenString, Amount: " + findViewById<EditText>(
                R.id.et_ammount
            ).text

        val url: String = "${stageOrProduction}theia/paytmCallback?ORDER_ID=$orderID"
        Log.e(TAG, " callback URL $url")


        val paytmOrder = PaytmOrder(
            orderID,
            mid, txnTokenString, findViewById<EditText>(R.id.et_ammount).text.toString(), url
        )
        val transactionManager = TransactionManager(
            paytmOrder,
            object : PaytmPaymentTransactionCallback {
                // transactionId and txnRef are set to the current time before the status check.
                // Only STATUS "TXN_SUCCESS" credits the wallet, under the label "Paytm Payment";
                // any other status shows a failure toast.
                override fun onTransactionResponse(inResponse: Bundle) {
                    Log.e(TAG, "Response (onTransactionResponse) : $inResponse")
                    val ststus = inResponse.getString("STATUS")
                    Log.e("ststus", ststus.toString())
                    transactionId = System.currentTimeMillis().toString()
                    txnRef = System.currentTimeMillis().toString()
                    if (ststus == "TXN_SUCCESS") {
                        toast(this@AddMoneyActivity, "Payment Successful")
                        addFundsApi(
                            userModel.cus_id,
                            findViewById<EditText>(R.id.et_ammount).text.toString(),
                            "Paytm Payment",
                            transactionId,
                            txnRef,
                            AppPrefs.getStringPref(
                                "deviceId",
                                this@AddMoneyActivity
                            ).toString(),
                            AppPrefs.getStringPref(
                                "deviceName",
                                this@AddMoneyActivity
                            ).toString(),
                            userModel.cus_pin,
                            userModel.cus_pass,
                            userModel.cus_mobile,
                            userModel.cus_type
                        )

                    } else {
                        toast(this@AddMoneyActivity, "Transaction Failure")
                    }
                }

                // The remaining SDK callbacks only log, so the progress bar and fields stay as
                // they were.
                override fun networkNotAvailable() {

                    Log.e(TAG, "network not available ")
                }

                override fun onErrorProceed(s: String) {
                    Log.e(TAG, " onErrorProcess " + s)
                }

                override fun clientAuthenticationFailed(s: String) {
                    Log.e(TAG, "Clientauth $s")
                }

                override fun someUIErrorOccurred(s: String) {
                    Log.e(TAG, " UI error $s")
                }

                override fun onErrorLoadingWebPage(i: Int, s: String, s1: String) {
                    Log.e(TAG, " error loading web $s--$s1")
                }

                override fun onBackPressedCancelTransaction() {
                    Log.e(TAG, "backPress ")
                }

                override fun onTransactionCancel(s: String, inResponse: Bundle) {
                    Log.e(TAG, " transaction cancel $s")
                }
            }
        )

        // Hands control to the Paytm SDK; the outcome arrives in the callback object above.
        transactionManager.startTransaction(this, requestCodeMine)
    }

    /**
     * Runs before setContentView and makes the status and navigation bars transparent over the
     * bg_fragment drawable.
     */
    fun backGroundColor() {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.setStatusBarColor(
            ContextCompat.getColor(this, android.R.color.transparent)
        )
        window.setNavigationBarColor(
            ContextCompat.getColor(this, android.R.color.transparent)
        )
        window.setBackgroundDrawableResource(R.drawable.bg_fragment)
    }

    /**
     * On Cashfree verify, finishes with RESULT_OK, the order id and "VerifyPayment". Nothing here
     * credits the wallet.
     */
    override fun onPaymentVerify(orderID: String) {
        Log.e("onPaymentVerify", "verifyPayment triggered")
        val intent = Intent()
        intent.putExtra("orderID", orderID)
        intent.putExtra("result", "VerifyPayment")
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Failure also returns RESULT_OK, so a caller can tell the outcome only from the "result"
     * extra.
     */
    override fun onPaymentFailure(cfErrorResponse: CFErrorResponse, orderID: String) {
        Log.e("onPaymentFailure $orderID", cfErrorResponse.message)
        val intent = Intent()
        intent.putExtra("orderID", orderID)
        intent.putExtra("result", "PaymentFailure")
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Stops with a toast and finishes if the order id is empty or the literal "ORDER_ID", or if
     * the session id is empty or the literal "TOKEN". Otherwise it builds the session, theme and
     * drop-checkout request and starts the payment.
     */
    private fun doDropCheckoutPayment() {
        Log.d(localClassName, config.toString())

        if (this.orderID == "ORDER_ID" || TextUtils.isEmpty(this.orderID)) {
            Toast.makeText(
                this,
                "Please set the orderId (DropCheckoutActivity.class,  line: 22)",
                Toast.LENGTH_SHORT
            ).show()
            finish()
            return
        }

        if (this.paymentSessionID == "TOKEN" || TextUtils.isEmpty(this.paymentSessionID)) {
            Toast.makeText(
                this,
                "Please set the token (DropCheckoutActivity.class,  line: 23)",
                Toast.LENGTH_SHORT
            ).show()
            finish()
            return
        }

        try {
            Log.e("paymentSessionID2", "starting drop checkout")
            val session = CFSession.CFSessionBuilder()
                .setEnvironment(cfEnvironment!!)
                .setPaymentSessionID(paymentSessionID!!)
                .setOrderId(orderID)
                .build()
            val theme = CFTheme.CFThemeBuilder()
                .setNavigationBarBackgroundColor("#006EE1")
                .setNavigationBarTextColor("#ffffff")
                .setButtonBackgroundColor("#006EE1")
                .setButtonTextColor("#ffffff")
                .setPrimaryTextColor("#000000")
                .setSecondaryTextColor("#000000")
                .build()
            val dropPayment = CFDropCheckoutPayment.CFDropCheckoutPaymentBuilder()
                .setSession(session)
                .setCFNativeCheckoutUITheme(theme)
                .build()
            val gatewayService = CFPaymentGatewayService.getInstance()
            gatewayService.doPayment(this, dropPayment)
        } catch (exception: CFException) {
            exception.printStackTrace()
        }
    }

    /**
     * Repeats the device checks each time the activity returns to the foreground, such as after a
     * payment app closes.
     */
    override fun onResume() {
        super.onResume()
        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        RootDetector(this.packageManager).showMessageIsRootApp(this)
        ProxyChecker(this).startChecking()
    }

    /**
     * The modes that currentMode can hold; it starts at CARD.
     */
    enum class SeamlessMode {
        CARD,
        WALLET,
        NET_BANKING,
        UPI_COLLECT,
        PAY_PAL
    }

}
