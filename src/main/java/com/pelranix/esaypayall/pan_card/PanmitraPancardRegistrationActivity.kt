/*
 * Registers a shop for PAN card services. On start it loads the list of states from the server and
 * restores the saved user. The user picks a state from a searchable bottom sheet, and the form
 * fields are checked before they are sent. Both requests go through AppApiCalls with a string
 * flag, and every response comes back to one callback that branches on that flag. A successful
 * registration shows a dialog that leads to PanmitraPancardLoginActivity. Device checks for USB
 * debugging, root and proxy run in onCreate and again in onResume.
 */
package com.pelranix.esaypayall.pan_card

import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.activities_aeps.StateListAdapter
import com.pelranix.esaypayall.activities_aeps.StateModel
import com.pelranix.esaypayall.authentication.ProxyChecker
import com.pelranix.esaypayall.authentication.RootDetector
import com.pelranix.esaypayall.authentication.UsbDebuggingChecker
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs
import com.pelranix.esaypayall.utils.toast
import kotlinx.android.synthetic.main.activity_panmitra_pancard_registration.*
import kotlinx.android.synthetic.main.layout_list_bottomsheet_statelist.view.*

import org.json.JSONObject

class PanmitraPancardRegistrationActivity : AppCompatActivity(),
    AppApiCalls.OnAPICallCompleteListener, StateListAdapter.ListAdapterListener{

    /**
     * Flag passed to AppApiCalls and compared in onAPICallCompleteListner to tell the state-list
     * response apart from the registration response.
     */
    private val STATE = "STATE"
    private val REGISTER_VLEID = "REGISTER_VLEID"
    lateinit var userModel: UserModel
    var bottomSheetDialogUsers: BottomSheetDialog? = null
    /**
     * Full state list filled by the STATE response; the bottom-sheet adapter is built on it and
     * filter reads it, while filtered results go only to the adapter.
     */
    var StateListModelArrayList = ArrayList<StateModel>()
    lateinit var stateListAdapter: StateListAdapter
    /**
     * Set only in onClickAtOKButton, so a state must be picked from the sheet before submit can
     * read it; it is sent as cus_state in place of the displayed name.
     */
    lateinit var stateId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_panmitra_pancard_registration)

        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        val pm: PackageManager = this.packageManager
        val detector = RootDetector(pm)
        detector.showMessageIsRootApp(this)
        ProxyChecker(this).startChecking()

        // Restores the user from the JSON saved under "userModel"; only cus_id is used here, on
        // submit.
        val gson = Gson()
        val json = AppPrefs.getStringPref("userModel", this)
        userModel = gson.fromJson(json, UserModel::class.java)

        // Requested at start so the list is ready by the time the user opens the state sheet.
        stateList()

        tvSelectState.setOnClickListener {
            ShowBottomSheetStateList()
        }

        btnSubmit.setOnClickListener {
            if (etShopName.text.toString().isEmpty()){
                etShopName.requestFocus()
                etShopName.error = "Invalid Shop Name"
                return@setOnClickListener
            }

            if (etCity.text.toString().isEmpty()){
                etCity.requestFocus()
                etCity.error = "Invalid City"
                return@setOnClickListener
            }

            // Checks the label text, which is filled only by onClickAtOKButton.
            if (tvSelectState.text.toString().isEmpty()){
                tvSelectState.requestFocus()
                tvSelectState.error = "Invalid State"
                return@setOnClickListener
            }

            // Only the length is checked, with a minimum of 6 characters, so "40001" (5) fails and
            // "400001" (6) passes; the content is not checked.
            if (etPincode.text.toString().isEmpty() || etPincode.text.length < 6){
                etPincode.requestFocus()
                etPincode.error = "Invalid Pincode"
                return@setOnClickListener
            }

            // Same rule with a minimum of 12 characters; digits are not checked.
            if (etAadhaarNumber.text.toString().isEmpty() || etAadhaarNumber.text.length < 12){
                etAadhaarNumber.requestFocus()
                etAadhaarNumber.error = "Invalid Aadhaar Number"
                return@setOnClickListener
            }

            // Same rule with a minimum of 10 characters; the PAN format itself is not checked.
            if (etPanCardNumber.text.toString().isEmpty() || etPanCardNumber.text.length < 10){
                etPanCardNumber.requestFocus()
                etPanCardNumber.error = "Invalid PAN Number"
                return@setOnClickListener
            }

            registerVLEID(userModel.cus_id, etShopName.text.toString(), etCity.text.toString(),
            stateId, etPincode.text.toString(), etAadhaarNumber.text.toString(),
            etPanCardNumber.text.toString())
        }
    }

    /**
     * Shows the progress bar and sends the request only if a network is available; otherwise it
     * hides the bar and shows a toast. The reply arrives in onAPICallCompleteListner with the
     * STATE flag.
     */
    private fun stateList() {
        progress_bar!!.visibility = View.VISIBLE
        val mAppCommonMethods = AppCommonMethods(this)
        if (mAppCommonMethods.isNetworkAvailable) {
            val mAPIcall = AppApiCalls(this, STATE, this)
            mAPIcall.stateList()
        } else {
            progress_bar!!.visibility = View.INVISIBLE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The status field is matched by substring, so any status text containing "true" counts as
     * success; a failed status only hides the progress bar.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag == STATE) {
            // Cleared before refilling, so a repeated STATE response replaces the list instead of
            // adding duplicates.
            StateListModelArrayList.clear()
            Log.e(STATE, result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                progress_bar!!.visibility = View.INVISIBLE
                val cast = jsonObject.getJSONArray("result")
                // Each element of the "result" array is converted to JSON text and mapped by Gson
                // onto StateModel.
                for (i in 0 until cast.length()) {
                    val notifyObjJson = cast.getJSONObject(i)
                    val stateModel = Gson().fromJson(
                        notifyObjJson.toString(),
                        StateModel::class.java
                    )
                    StateListModelArrayList.add(stateModel)
                }
            } else {
                progress_bar!!.visibility = View.INVISIBLE
            }
        }

        // On success the message is read from the nested result object; on failure it is read from
        // the top-level message field.
        if (flag == REGISTER_VLEID) {
            Log.e(REGISTER_VLEID, result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                progress_bar!!.visibility = View.GONE
                showDialog(jsonObject.getJSONObject("result").getString("message"))
            } else {
                progress_bar!!.visibility = View.GONE
                toast(jsonObject.getString("message"))
            }
        }
    }

    /**
     * Builds a new view, adapter and dialog each time it is opened. Typing in the search box calls
     * filter after every change.
     */
    private fun ShowBottomSheetStateList() {
        val view: View = layoutInflater.inflate(R.layout.layout_list_bottomsheet_statelist, null)
        view.etSearchMobName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // This method is called before the text changes
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // This method is called when the text changes
            }

            override fun afterTextChanged(s: Editable?) {
                // This method is called after the text has changed
                filter(s.toString())
            }
        })
        view.rvStateList.layoutManager = LinearLayoutManager(this)
        // This is the only place the adapter is assigned, so filter works only once the sheet has
        // been shown.
        stateListAdapter = StateListAdapter(view.rvStateList.context, StateListModelArrayList, this)
        view.rvStateList.adapter = stateListAdapter
        bottomSheetDialogUsers = BottomSheetDialog(this)
        bottomSheetDialogUsers!!.setContentView(view)
        // After setContentView the inflated view sits inside the sheet container, so its parent
        // gives the behaviour that forces the sheet fully open.
        val bottomSheetBehavior = BottomSheetBehavior.from(view.parent as View)
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        bottomSheetDialogUsers!!.show()
    }

    // method to filter the recyclerview if some charcters are passed in search view
    fun filter(text: String) {
        // Keeps the states whose name contains the text, ignoring case. For example, "pra" matches
        // "Uttar Pradesh", and empty text matches every state. The full list is never changed, so
        // deleting characters brings entries back.
        val temp = ArrayList<StateModel>()
        for (d in StateListModelArrayList) {
            if (d.state.contains(text, ignoreCase = true)) {
                temp.add(d)
            }
        }
        //update recyclerview
        stateListAdapter.updateList(temp!!)
    }

    /**
     * Shows the chosen state's name, stores its id for submit, then closes the sheet.
     */
    override fun onClickAtOKButton(stateModel: StateModel) {
        if (stateModel != null) {
            tvSelectState.text = stateModel.state
            stateId = stateModel.stateId
        }

        bottomSheetDialogUsers!!.dismiss()
    }

    /**
     * Follows the same pattern as stateList but with the REGISTER_VLEID flag; the result is
     * handled in the REGISTER_VLEID branch of the callback.
     */
    private fun registerVLEID(cus_id: String, shop_name: String, cus_city: String, cus_state: String,
                            cus_pincode: String, cus_adharno: String, cus_panno: String) {
        progress_bar!!.visibility = View.VISIBLE
        val mAppCommonMethods = AppCommonMethods(this)
        if (mAppCommonMethods.isNetworkAvailable) {
            val mAPIcall = AppApiCalls(this, REGISTER_VLEID, this)
            mAPIcall.registerVLEID(cus_id, shop_name, cus_city, cus_state, cus_pincode, cus_adharno, cus_panno)
        } else {
            progress_bar!!.visibility = View.GONE
            toast(getString(R.string.error_internet))
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must press OK. OK opens the login screen and
     * finishes this activity, so back does not return to the filled form.
     */
    fun showDialog(message: String) {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(message)
        builder.setTitle("Message")
        builder.setCancelable(false)
        builder
            .setNegativeButton("OK") { dialog, id ->
                val intent = Intent(this, PanmitraPancardLoginActivity::class.java)
                startActivity(intent)
                finish()
                dialog.cancel()
            }
        val alertDialog = builder.create()
        alertDialog.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // When a result comes back for request code 123, the USB debugging check runs again.
        if (requestCode == 123) {
            UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        }
    }

    /**
     * Repeats the device checks each time the activity returns to the foreground, not only when it
     * is created.
     */
    override fun onResume() {
        super.onResume()
        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        val pm: PackageManager = this.packageManager
        val detector = RootDetector(pm)
        detector.showMessageIsRootApp(this)
        ProxyChecker(this).startChecking()
    }
}
