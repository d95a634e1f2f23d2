/*
 * Lets a logged-in user check their VLE status, see E-Coupon and P-Coupon prices, buy a number of
 * coupons and open the PSA website in a browser. On creation it reads the stored UserModel, runs
 * device checks, prefills the user name and password fields and requests coupon prices. The price
 * reply wires up the count watcher and the type spinner, which together keep the amount field and
 * the total label current. Each button starts an AppApiCalls request tagged with a flag constant,
 * and onAPICallCompleteListner routes each reply by that flag. A successful purchase shows a
 * dialog whose OK restarts this screen.
 */
package com.pelranix.esaypayall.pan_card

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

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

import kotlinx.android.synthetic.main.activity_panmitra_pancard_login.*

import org.json.JSONObject

class PanmitraPancardLoginActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {

    /**
     * Flags passed to AppApiCalls and matched in onAPICallCompleteListner to tell which request a
     * reply belongs to.
     */
    private val VLE_STATUS= "VLE_STATUS"
    private val GET_COUPONS_PRICE = "GET_COUPONS_PRICE"
    private val BUY_COUPONS = "BUY_COUPONS"
    lateinit var userModel: UserModel
    /**
     * Total price last computed by the watcher or the spinner listener; it stays empty until a
     * count is entered after prices arrive, and buyCoupons sends it as it stands.
     */
    var amount=""
    /**
     * Per-coupon prices as strings, set only by the GET_COUPONS_PRICE reply; reading them before
     * that reply throws because they are lateinit.
     */
    lateinit var p_coupon_amount :String
    lateinit var e_coupon_amount :String
    lateinit var coupon_type : String
    /**
     * These exact strings are compared in the buy click handler, the spinner listener and the
     * watcher.
     */
    var service = arrayOf("E-Coupon","P-Coupon")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_panmitra_pancard_login)
        // The same device checks run again in onResume, so they run twice on first launch.
        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        RootDetector(packageManager).showMessageIsRootApp(this)
        ProxyChecker(this).startChecking()

        val gson = Gson()
        val json: String = AppPrefs.getStringPref("userModel", this)
        // Restores the user saved under the userModel key; its cus_id feeds the prefilled fields
        // and every request.
        userModel = gson.fromJson<Any>(json, UserModel::class.java) as UserModel


        // Both fields get the same value, "easypay" followed by cus_id.
        etUserName.setText("easypay"+userModel.cus_id)
        etUserPassword.setText("easypay"+userModel.cus_id)

        custToolbar.findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener {
            onBackPressed() }

        // Prices must load first, because their reply attaches the count watcher and the spinner
        // listener that compute amount.
        getCouponsPrice()

        btnUserStatus.setOnClickListener {
            vleStatus(userModel.cus_id)
        }

        btnSubmit.setOnClickListener {
           gotoChrome("https://www.psaonline.utiitsl.com/psaonline/")
        }

        btnBuyCoupon.setOnClickListener {
            // An empty count stops the purchase with a field error; other values are not checked
            // here.
            if(etNumberOfCoupon.text.toString().isEmpty()){
                etNumberOfCoupon.requestFocus()
                etNumberOfCoupon.error = "Invalid Number of Coupons"

            }else{
                // P-Coupon is sent as type 1, and anything else, including E-Coupon, as type 2.
                if(spinerService.selectedItem.toString().equals("P-Coupon")){
                    coupon_type="1"
                }else{
                    coupon_type="2"
                }
                buyCoupons(userModel.cus_id,etNumberOfCoupon.text.toString(),coupon_type,amount)
            }

        }


    }

    /**
     * Shows the progress bar, then either starts the VLE_STATUS call or, when offline, hides the
     * bar and shows a toast; on success the bar is hidden again in the reply handler.
     */
    private fun vleStatus(cus_id:String) {
        progress_bar.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, VLE_STATUS, this)
            mAPIcall.vleStatus(cus_id)

        } else {
            progress_bar.visibility = View.GONE
            toast(getString(R.string.error_internet))
        }
    }

    /**
     * Same pattern as vleStatus, tagged GET_COUPONS_PRICE.
     */
    private fun getCouponsPrice() {
        progress_bar.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, GET_COUPONS_PRICE, this)
            mAPIcall.getCouponsPrice()

        } else {
            progress_bar.visibility = View.GONE
            toast(getString(R.string.error_internet))
        }
    }

    /**
     * Same pattern as vleStatus, tagged BUY_COUPONS, sending the count as typed and the current
     * amount.
     */
    private fun buyCoupons(cus_id:String,no_of_coupon:String,coupon_type:String,amount:String) {
        progress_bar.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, BUY_COUPONS, this)
            mAPIcall.buyCoupons(cus_id,no_of_coupon,coupon_type,amount)

        } else {
            progress_bar.visibility = View.GONE
            toast(getString(R.string.error_internet))
        }
    }

    /**
     * Each branch parses result as JSON and reads its status string; any status containing "true"
     * counts as success, and the progress bar is hidden on both outcomes.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {

        if (flag.equals(VLE_STATUS)) {
            Log.e(VLE_STATUS,result)
            val `object` = JSONObject(result)
            val status = `object`.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                progress_bar.visibility = View.GONE
                val result_object = `object`.getJSONObject("result")
                // Only a nested result status of "success" shows a toast; any other value ends
                // without feedback.
                if(result_object.getString("status").equals("success")){
                    toast("User is verified successfully")

                }


            } else {
                progress_bar.visibility = View.GONE
            }
        }

        if (flag.equals(GET_COUPONS_PRICE)) {
            Log.e(GET_COUPONS_PRICE,result)
            val `object` = JSONObject(result)
            val status = `object`.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                progress_bar.visibility = View.GONE
                val result_object = `object`.getJSONArray("result")
                // Index 0 is read as the P-Coupon price and index 1 as the E-Coupon price, so the
                // array needs at least two entries; every pass assigns the same two values.
                for (i in 0 until result_object.length()) {
                    p_coupon_amount = result_object.getJSONObject(0).getString("coupon_price")
                    e_coupon_amount = result_object.getJSONObject(1).getString("coupon_price")

                }

                tvEcouponAmount.text = "E-Coupon:- "+e_coupon_amount
                tvPcouponAmount.text = "P-Coupon:- "+p_coupon_amount

                // The watcher is added only after both prices are set, so it never reads the
                // lateinit prices before they exist; each successful price reply adds one more
                // watcher.
                etNumberOfCoupon.addTextChangedListener(textWatcher)

                // Creating adapter for spinner
                val dataAdapter =
                    ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, service)

                // Drop down layout style
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

                // attaching data adapter to spinner
                spinerService.adapter = dataAdapter
                // Recomputes amount when the type changes, so switching type after typing a count
                // updates the total; with an empty count nothing changes.
                spinerService.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>,
                        view: View,
                        position: Int,
                        id: Long
                    ) {
                        val item = parent.getItemAtPosition(position).toString()
                        if (item == "E-Coupon") {
                            if(!etNumberOfCoupon.text.toString().isNullOrEmpty()){
                                // For example, an E-Coupon price of 100 and a count of 3 give an
                                // amount of 300.
                                amount = (e_coupon_amount.toInt()* etNumberOfCoupon.text.toString().toInt()).toString()
                                tvTotalAmount.setText("Total amount:- "+amount)
                            }
                        }else if(item == "P-Coupon"){
                            if(!etNumberOfCoupon.text.toString().isNullOrEmpty()) {
                                amount = (p_coupon_amount.toInt()*etNumberOfCoupon.text.toString().toInt()).toString()
                                tvTotalAmount.setText("Total amount:- "+amount)
                            }
                        }
                    }

                    override fun onNothingSelected(parent: AdapterView<*>) {

                    }

                }


            } else {
                progress_bar.visibility = View.GONE
            }
        }

        if (flag.equals(BUY_COUPONS)) {
            Log.e(BUY_COUPONS,result)
            val `object` = JSONObject(result)
            val status = `object`.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                progress_bar.visibility = View.GONE
                // The same result message appears both as a toast and in the dialog.
                toast(`object`.getJSONObject("result").getString("message"))
                showDialog(`object`.getJSONObject("result").getString("message"))
            } else {
                progress_bar.visibility = View.GONE
            }
        }


    }


    private val textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(
            charSequence: CharSequence?,
            i: Int,
            i1: Int,
            i2: Int
        ) {
        }

        override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            // An empty field leaves amount and the total label unchanged, so the last total
            // remains after the field is cleared.
            if (charSequence!!.isNotEmpty()) {
                if(spinerService.selectedItem.equals("E-Coupon")){
                    amount = (e_coupon_amount.toInt()*etNumberOfCoupon.text.toString().toInt()).toString()
                    // Unlike the spinner listener, this label includes the rupee string.
                    tvTotalAmount.setText("Total Amount:- "+resources.getString(R.string.Rupee)+" "+amount)
                }else if(spinerService.selectedItem.equals("P-Coupon")){
                    amount = (p_coupon_amount.toInt()*etNumberOfCoupon.text.toString().toInt()).toString()
                    tvTotalAmount.setText("Total Amount:- "+resources.getString(R.string.Rupee)+" "+amount)
                }
            }


        }

        override fun afterTextChanged(editable: Editable?) {}
    }

    private fun gotoChrome(url: String) {
        try {
            // Targets Chrome's launcher activity directly by component name, with the URL as data.
            val i = Intent(Intent.ACTION_MAIN)
            i.setComponent(ComponentName.unflattenFromString("com.android.chrome/com.android.chrome.Main"))
            i.addCategory(Intent.CATEGORY_LAUNCHER)
            i.data = Uri.parse(url)
            startActivity(i)
        } catch (e: ActivityNotFoundException) {
            // Chrome is probably not installed
            // Try with the default browser
            val i = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            // Any app that handles ACTION_VIEW for the URL can open it here.
            startActivity(i)
        }
    }


    fun showDialog(message:String){
        val builder = AlertDialog.Builder(this)
        builder.setMessage(message)
        builder.setTitle("Message")
        // The dialog cannot be cancelled, so OK is the only way out.
        builder.setCancelable(false)
        builder.setNegativeButton("OK"){dialog, which ->

            val intent = Intent(this@PanmitraPancardLoginActivity,PanmitraPancardLoginActivity::class.java)
            // OK starts a fresh copy of this screen and finishes the current one, which reloads
            // prices and clears the entered count.
            startActivity(intent)
            finish()
            dialog.cancel()

        }

        val alertDialog: AlertDialog = builder.create()

        alertDialog.show()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 123 repeats the USB debugging check.
        if (requestCode == 123) {
            UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        }
    }

    override fun onResume() {
        super.onResume()
        // The checks repeat each time the screen returns to the foreground.
        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        RootDetector(packageManager).showMessageIsRootApp(this)
        ProxyChecker(this).startChecking()

    }


}
