/*
 * Shows the signed-in user's saved payout accounts in a scrolling list, fetched from the server.
 * onCreate runs the USB-debugging, root and proxy checks, loads the user from preferences, starts
 * the fetch and attaches an adapter over payoutAccountModelArrayList. The API callback clears and
 * refills that same list, then asks the adapter to redraw. The device checks run again in onResume
 * and when a result with request code 123 comes back.
 */
package com.pelranix.esaypayall.payout

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.authentication.ProxyChecker
import com.pelranix.esaypayall.authentication.RootDetector
import com.pelranix.esaypayall.authentication.UsbDebuggingChecker
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs

import kotlinx.android.synthetic.main.activity_payout_account.*

import org.json.JSONObject

class PayoutAccountActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {
    lateinit var payoutAccountModel: PayoutAccountModel
    /**
     * Tag handed to AppApiCalls, which passes it back as the flag so the callback can tell this
     * response apart from others.
     */
    private val PAYOUT_ACCOUNT_LIST = "PAYOUT_ACCOUNT_LIST"
    lateinit var userModel: UserModel
    /**
     * This exact instance is given to the adapter; the callback mutates it in place rather than
     * assigning a new list.
     */
    var payoutAccountModelArrayList = ArrayList<PayoutAccountModel>()
    lateinit var payoutAccountAdapter: PayoutAccountAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payout_account)

        val usbDebuggingChecker = UsbDebuggingChecker()
        usbDebuggingChecker.checkUsbDebuggingStatus(this)
        val rootDetector = RootDetector(packageManager)
        rootDetector.showMessageIsRootApp(this)


        ProxyChecker(this).startChecking()
        val g = Gson()
        // The user must already be saved as JSON under "userModel", because cus_mobile and cus_id
        // are read from it just below.
        val pref = AppPrefs.getStringPref("userModel", this)
        userModel = g.fromJson(pref, UserModel::class.java)
        val toolBar = findViewById<Toolbar>(R.id.custToolbar)
        val ivBackBtn = toolBar.findViewById<ImageView>(R.id.ivBackBtn)
        ivBackBtn.setOnClickListener {
            onBackPressed()
        }

        tvAddBank.setOnClickListener{
            var intent= Intent(this, PayoutAddAccountActivity::class.java)
            startActivity(intent)
        }
        // The merchant code is "FP" plus the mobile number, e.g. mobile 9876543210 gives
        // "FP9876543210".
        getPayoutAccountList("FP"+userModel.cus_mobile, userModel.cus_id)

        rvPayoutAccount.setLayoutManager(LinearLayoutManager(this))
        payoutAccountAdapter =
            PayoutAccountAdapter(
                rvPayoutAccount.getContext(),
                payoutAccountModelArrayList
            )
        rvPayoutAccount.adapter = payoutAccountAdapter

    }

    fun getPayoutAccountList(
        merchantCode: String,
        cus_id: String
    ) {
        // The spinner is hidden again either in the offline branch below or in the callback,
        // whether the status is true or not.
        progress_bar.visibility = View.VISIBLE

        if (AppCommonMethods(this@PayoutAccountActivity).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(
                this@PayoutAccountActivity,
                PAYOUT_ACCOUNT_LIST,
                this
            )
            mAPIcall.getPayoutAccountList(merchantCode, cus_id)

        } else {
            Toast.makeText(this@PayoutAccountActivity, "Internet Error", Toast.LENGTH_SHORT).show()
            progress_bar.visibility = View.INVISIBLE
        }
    }

    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        // Responses carrying any other flag are ignored.
        if (flag == PAYOUT_ACCOUNT_LIST) {
            // Clearing first keeps a repeated response from duplicating rows, and leaves the list
            // empty if the status is not true.
            payoutAccountModelArrayList.clear()

            Log.e("AEPS_PAYOUT_HISTORY", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            // This is a substring test, so any status text containing "true" counts as success.
            if (status.contains("true")) {
                progress_bar.visibility = View.INVISIBLE
                val `object` = jsonObject.getJSONObject("result")
                // Expected shape: {"status":…, "result":{"result_data":[…]}}, where each array
                // element is mapped by Gson onto PayoutAccountModel fields.
                val resultJSONarray = `object`.getJSONArray("result_data")

                for (i in 0 until resultJSONarray.length()) {
                    val notifyObjJson = resultJSONarray.getJSONObject(i)
                    val gpm = Gson()
                    val aepsmodel = gpm.fromJson(
                        notifyObjJson.toString(),
                        PayoutAccountModel::class.java
                    )
                    payoutAccountModelArrayList.add(aepsmodel)
                }
                rvPayoutAccount.adapter!!.notifyDataSetChanged()
            } else {
                progress_bar.visibility = View.INVISIBLE
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 123 repeats the USB-debugging check when that screen returns.
        if (requestCode == 123) {
            val checker = UsbDebuggingChecker()
            checker.checkUsbDebuggingStatus(this)
        }
    }

    /**
     * These checks rerun every time the screen comes back, for example after
     * PayoutAddAccountActivity closes; the account list itself is not fetched again here.
     */
    override fun onResume() {
        super.onResume()

        val usbDebuggingChecker = UsbDebuggingChecker()
        usbDebuggingChecker.checkUsbDebuggingStatus(this)
        val rootDetector = RootDetector(packageManager)
        rootDetector.showMessageIsRootApp(this)
        ProxyChecker(this).startChecking()
    }
}
