/*
 * Runs a postpaid recharge as a chain of server calls, where each reply starts the next step. All
 * requests go through callApi with a flag string. Every reply comes back to the single
 * onAPICallCompleteListner, which picks the step by that flag. The operator bottom sheet and the
 * PIN dialog feed shared state: operator_code and the PIN typed by the user. The recharge request
 * itself reads the stored userModel and the current text fields at the moment it is sent. The pay
 * button is disabled while a chain runs. Each way the chain can end turns it back on: no network,
 * a failed check, a cancelled PIN or the recharge reply.
 */
package com.pelranix.esaypayall.recharge_services.mobile_recviewpager

import android.app.Dialog
import android.os.Bundle
import android.provider.AlarmClock.EXTRA_MESSAGE
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.adapters_recyclerview.OperatorListAdapter
import com.pelranix.esaypayall.model.OperatorsModel
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs
import com.pelranix.esaypayall.utils.toast
import kotlinx.android.synthetic.main.fragment_mobile_postpaid.*
import org.json.JSONObject

/**
 * The postpaid tab: the prepaid recharge chain (same-recharge check, PIN, recharge) over the
 * operators of type "postpaid".
 */
class MobilePostpaidFragment : Fragment(), AppApiCalls.OnAPICallCompleteListener,
    OperatorListAdapter.ListAdapterListener {

    /**
     * Filled by the OPERATOR_API reply and handed to a new adapter each time the sheet opens. It
     * stays empty until that reply arrives, so a sheet opened earlier shows no rows.
     */
    var operatorsModelArrayList: ArrayList<OperatorsModel> = ArrayList()
    /**
     * Kept so that onClickAtOKButton can dismiss the sheet. It is replaced each time
     * showOperatorsBottomSheet runs.
     */
    var bottomSheetDialog: BottomSheetDialog? = null
    /**
     * Holds the trimmed opcodenew of the chosen operator. It is empty until the user picks one,
     * and the pay button refuses to start while it is empty.
     */
    var operator_code: String = ""
    /**
     * Loaded in onCreateView from the "userModel" JSON in prefs. Every request in the chain reads
     * its cus_* fields, so it must be set before onViewCreated attaches the listeners.
     */
    lateinit var userModel: UserModel

    companion object {
        /**
         * Puts the message into the arguments bundle, keyed by AlarmClock.EXTRA_MESSAGE.
         */
        fun newInstance(message: String): MobilePostpaidFragment {
            val f = MobilePostpaidFragment()
            val bdl = Bundle(1)
            bdl.putString(EXTRA_MESSAGE, message)
            f.arguments = bdl
            return f
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // This runs before the view exists, so userModel is ready before any click listener can
        // fire.
        userModel = Gson().fromJson(AppPrefs.getStringPref("userModel", context), UserModel::class.java)
        return inflater.inflate(R.layout.fragment_mobile_postpaid, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The operator list is fetched once each time the view is created.
        callApi("OPERATOR_API") { it.getOperators("postpaid") }
        etOperatorPostpaid.setOnClickListener { showOperatorsBottomSheet() }
        // The checks run in order (mobile, then operator, then amount), and only the first failure
        // is marked. Disabling the button on success stops a second tap from starting a second
        // chain while replies are pending.
        btnPayPostpaid.setOnClickListener {
            if (!AppCommonMethods.checkForMobile(etMobileNumberPostpaid)) {
                etMobileNumberPostpaid.requestFocus()
                etMobileNumberPostpaid.error = getString(R.string.error_mobile_number)
            } else if (operator_code.isEmpty()) {
                etOperatorPostpaid.requestFocus()
                etOperatorPostpaid.error = "Invalid Operator"
            } else if (etAmountPostpaid.text.isNullOrEmpty()) {
                etAmountPostpaid.requestFocus()
                etAmountPostpaid.error = getString(R.string.error_invalid_amount)
            } else {
                btnPayPostpaid.isEnabled = false
                // The first step of the chain: this duplicate-recharge check, then the PIN dialog,
                // then VERFY_PIN_API, then RECHARGE_API. Each later step starts from the callback.
                callApi("CHECK_SAME_RECHARGE_API") {
                    it.checkIfSameRecharge(userModel.cus_id, etMobileNumberPostpaid.text.toString(),
                        etAmountPostpaid.text.toString(), operator_code)
                }
            }
        }
    }

    /**
     * Shows the progress bar and passes the lambda a new AppApiCalls bound to this flag and this
     * listener, so the reply returns with the same flag. With no network the pay button is turned
     * back on for every flag, so a chain cannot stay disabled.
     */
    private fun callApi(flag: String, request: (AppApiCalls) -> Unit) {
        if (AppCommonMethods(requireContext()).isNetworkAvailable) {
            progress_bar_postpaid.visibility = View.VISIBLE
            request(AppApiCalls(requireContext(), flag, this))
        } else {
            btnPayPostpaid.isEnabled = true
            requireContext().toast(getString(R.string.error_internet))
        }
    }

    /**
     * The progress bar is hidden for every reply, before any flag check. The result must be JSON
     * with a "status" key, or org.json throws. A status counts as success when it contains "true".
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        progress_bar_postpaid.visibility = View.GONE
        val jsonObject = JSONObject(result)
        val status: String = jsonObject.getString("status")
        // A successful operator reply replaces the whole list. A failed one leaves the previous
        // list in place and shows nothing.
        if (flag.equals("OPERATOR_API") && status.contains("true")) {
            val cast = jsonObject.getJSONArray("result")
            operatorsModelArrayList.clear()
            for (i in 0 until cast.length()) {
                operatorsModelArrayList.add(Gson().fromJson(cast.getJSONObject(i).toString(), OperatorsModel::class.java))
            }
        }
        // A failure at either check step shows the server's message and turns the pay button back
        // on, which ends the chain.
        if (flag.equals("CHECK_SAME_RECHARGE_API") || flag.equals("VERFY_PIN_API")) {
            if (!status.contains("true")) {
                btnPayPostpaid.isEnabled = true
                showMessageDialog(getString(R.string.error_attention), jsonObject.getString("message"))
            } else if (flag.equals("CHECK_SAME_RECHARGE_API")) {
                confirmPinDialog()
            } else {
                // The PIN is verified, so the recharge is sent with the current inputs, the stored
                // user credentials, the "version" pref, the device id and the device name.
                callApi("RECHARGE_API") {
                    it.rechargeApi(userModel.cus_id, etMobileNumberPostpaid.text.toString(),
                        etAmountPostpaid.text.toString(), operator_code, userModel.cus_type,
                        userModel.cus_mobile, userModel.cus_pin, userModel.cus_pass,
                        AppPrefs.getStringPref("version", requireContext()).toString(),
                        AppCommonMethods.getDeviceId(requireContext()), AppCommonMethods.deviceName)
                }
            }
        }
        // A recharge reply always ends the chain. It turns the button back on and shows
        // result.mess whether the recharge succeeded or failed; getJSONObject throws if "result"
        // is missing.
        if (flag.equals("RECHARGE_API")) {
            btnPayPostpaid.isEnabled = true
            showMessageDialog(getString(R.string.status), jsonObject.getJSONObject("result").getString("mess"))
            // Only on success are the number and amount cleared. The chosen operator is kept for
            // the next recharge.
            if (status.contains("true")) {
                etMobileNumberPostpaid.setText("")
                etAmountPostpaid.setText("")
            }
        }
    }

    /**
     * Each call builds a new sheet and adapter over the current contents of
     * operatorsModelArrayList.
     */
    private fun showOperatorsBottomSheet() {
        val view = layoutInflater.inflate(R.layout.layout_list_bottomsheet, null)
        val rvSpinner = view.findViewById<RecyclerView>(R.id.rvspinner)
        rvSpinner.layoutManager = LinearLayoutManager(requireContext())
        rvSpinner.adapter = OperatorListAdapter(rvSpinner.context, operatorsModelArrayList, this)
        bottomSheetDialog = BottomSheetDialog(requireContext(), R.style.SheetDialog)
        bottomSheetDialog!!.setContentView(view)
        bottomSheetDialog!!.show()
    }

    /**
     * A null selection leaves the field and operator_code unchanged, but the sheet still closes.
     */
    override fun onClickAtOKButton(operatorsModel: OperatorsModel?) {
        if (operatorsModel != null) {
            etOperatorPostpaid.setText(operatorsModel.operatorname)
            etOperatorPostpaid.error = null
            operator_code = operatorsModel.opcodenew.trim()
        }
        bottomSheetDialog?.dismiss()
    }

    /**
     * The dialog cannot be cancelled, so the only ways out are Cancel, which turns the pay button
     * back on, and Confirm. Leaving any other way would leave the button disabled. An empty PIN
     * keeps the dialog open.
     */
    private fun confirmPinDialog() {
        val dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.layout_dialog_confirmpin)
        dialog.findViewById<TextView>(R.id.tvDialogCancel).setOnClickListener {
            btnPayPostpaid.isEnabled = true
            dialog.dismiss()
        }
        dialog.findViewById<TextView>(R.id.tvConfirmPin).setOnClickListener {
            val etPin = dialog.findViewById<EditText>(R.id.etPin)
            if (etPin.text.isEmpty()) {
                etPin.requestFocus()
                etPin.error = "Please Enter Pin"
            } else {
                dialog.dismiss()
                callApi("VERFY_PIN_API") { it.verifyPin(userModel.cus_mobile, etPin.text.toString()) }
            }
        }
        dialog.show()
    }

    private fun showMessageDialog(title: String, message: String) {
        AlertDialog.Builder(requireContext())
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton("OK") { dialog, _ -> dialog.dismiss() }
            .show()
    }
}
