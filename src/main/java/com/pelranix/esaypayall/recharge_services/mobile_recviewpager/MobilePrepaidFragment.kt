/*
 * Runs the prepaid mobile recharge screen: it loads the wallet balance and the operator and circle
 * lists, looks up the operator for a typed number, and shows plan and offer sheets that fill in
 * the amount before it sends the recharge. Each request goes through AppApiCalls with a flag
 * string. Every reply comes back to onAPICallCompleteListner, which picks its branch by that flag.
 * A recharge runs four steps in order: duplicate check, PIN dialog, PIN verification, then the
 * recharge call, and each step is started from the previous step's reply. The user's picks are
 * kept in operator_code, circle and the form fields.
 */
package com.pelranix.esaypayall.recharge_services.mobile_recviewpager

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.provider.AlarmClock.EXTRA_MESSAGE
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.adapters_recyclerview.CircleAdapter
import com.pelranix.esaypayall.adapters_recyclerview.OfferDetailsAdapter
import com.pelranix.esaypayall.adapters_recyclerview.OperatorListAdapter
import com.pelranix.esaypayall.model.CircleModel
import com.pelranix.esaypayall.model.GetOperatorModel
import com.pelranix.esaypayall.model.OfferSModel
import com.pelranix.esaypayall.model.OperatorsModel
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.network_calls.AppApiUrl
import com.pelranix.esaypayall.scratchcard.NewScratchCardActivity
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs
import com.pelranix.esaypayall.utils.toast

import de.hdodenhof.circleimageview.CircleImageView

import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONObject

/**
 * Listens for the results of its own API calls and for taps in the operator, offer and circle
 * lists. Each adapter calls back the onClickAtOKButton overload that takes its item type, so the
 * three list taps never share a handler.
 */
class MobilePrepaidFragment : Fragment(),
    AppApiCalls.OnAPICallCompleteListener, OperatorListAdapter.ListAdapterListener,
    OfferDetailsAdapter.ListAdapterListener, CircleAdapter.ListAdapterListener {
    /**
     * Operator picker sheet. A new one is created each time showOperatorsBottomSheet opens, and it
     * is dismissed when an operator is tapped.
     */
    var bottomSheetDialog: BottomSheetDialog? = null
    /**
     * Used by both the offers sheet and the browse-plans sheet. It holds whichever of the two was
     * opened last, so an offer tap or a close button dismisses that one.
     */
    var bottomSheetDialogOffers: BottomSheetDialog? = null
    /**
     * Circle picker sheet. It is replaced on each open and dismissed by a circle tap.
     */
    var bottomSheetDialogUsers: BottomSheetDialog? = null
    /**
     * Filled from the OPERATOR_API reply. The operator sheet shows this list, so the sheet is
     * empty if it is opened before that reply arrives.
     */
    var operatorsModelArrayList: ArrayList<OperatorsModel> = ArrayList()
    /**
     * Full circle list from CIRCLE_API. The search box shows filtered copies of it and never
     * removes entries from this list.
     */
    var circleListModelArrayList: ArrayList<CircleModel> = ArrayList()
    lateinit var operatorAdapter: OperatorListAdapter
    lateinit var circleAdapter: CircleAdapter
    /**
     * Set by each RECHARGE_API reply, true on success and false on failure. The result dialog's OK
     * button opens the scratch card screen only while this is true.
     */
    var rechargeFlag = false
    /**
     * PIN entry dialog. confirmPinDialog builds a new one on every call.
     */
    lateinit var dialog: Dialog
    /**
     * Parsed from preferences in onCreateView. Every request that needs the user's id, mobile,
     * PIN, password or type reads it, so it must be set before any handler runs.
     */
    lateinit var userModel: UserModel
    /**
     * Commission from the last successful recharge. It stays "0" until one arrives and is passed
     * to the scratch card screen.
     */
    var reward_amount: String= "0"
    /**
     * Operator code sent with the duplicate check and the recharge. A number lookup stores it as
     * returned, and an operator pick stores it trimmed. clearData does not reset it.
     */
    var operator_code: String= ""
    /**
     * State name of the picked circle, sent with the browse-plans request. Only a circle pick sets
     * it.
     */
    var circle: String= ""
    /**
     * Used both as the flag given to AppApiCalls and as the value the reply branch matches
     * against, so the two always agree.
     */
    private val MOBILEOFFERS_API: String = "MOBILEOFFERS_API"
    /**
     * Plan list shared by both offer sheets. Each offers reply, browse reply and plan tab clears
     * this one list or appends to it, and every OfferDetailsAdapter holds a reference to it.
     */
    var offersModalArrayList: ArrayList<OfferSModel> = ArrayList()
    /**
     * Replaced every time an offers sheet opens or a plan tab is chosen.
     */
    lateinit var offerDetailsAdapter: OfferDetailsAdapter
    /**
     * Assigned only on a successful recharge, just before rechargeFlag becomes true. It is read
     * only while rechargeFlag is true, so the read always comes after an assignment.
     */
    lateinit var commission_type: String
    /**
     * Each GetOperatorModel parsed from a number lookup is appended here.
     */
    var getOperatorModelArrayList: ArrayList<GetOperatorModel> = ArrayList()

    companion object {
        // Creates the fragment and stores the message in a one-entry Bundle under the
        // EXTRA_MESSAGE key as its arguments.
        fun newInstance(message: String): MobilePrepaidFragment {
            val f = MobilePrepaidFragment()
            val bdl = Bundle(1)
            bdl.putString(EXTRA_MESSAGE, message)
            f.arguments = bdl
            return f
        }
    }

    /**
     * Inflated layout kept for later use. Reply handlers, dialogs and helpers find their views
     * through it, so it must be assigned before any of them run.
     */
    lateinit var root: View

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        root = inflater.inflate(R.layout.fragment_mobile_prepaid, container, false)
        val gson = Gson()
        // Requires a UserModel stored as JSON under the "userModel" preference. Gson turns it back
        // into the object that every later request reads from.
        val json = AppPrefs.getStringPref("userModel", context)
        val obj: UserModel = gson.fromJson(json, UserModel::class.java)
        userModel = obj as UserModel
        initView(root)
        // Passes the user's mobile as the cus_id argument. The BALANCE_API reply fills in the
        // wallet balance text.
        getBalanceApi(userModel.cus_mobile)
        // The watcher is attached only after root is assigned, because its lookup reaches the
        // mobile field through root.
        root.findViewById<EditText>(R.id.etMobileNumberPrepaid).addTextChangedListener(textWatcher)
        return root
    }
    // Looks up the operator once a full 10-digit number has been entered
    private val textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

        }

        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            // Checks for a length of exactly 10, so a lookup runs each time the text reaches ten
            // characters. That happens when the tenth digit is typed or when one is deleted from
            // eleven. Clearing the field to empty never starts a lookup.
            if (p0!!.length == 10) {
                getOperator(root.findViewById<EditText>(R.id.etMobileNumberPrepaid).text.toString())
            }
        }

        override fun afterTextChanged(p0: Editable?) {

        }
    }

    /**
     * Looks up the operator for one number. The GET_SINGLE_OPERATORS reply fills in the operator
     * field, its image and operator_code.
     */
    private fun getOperator(mobile: String) {
        // The progress bar stays visible until the reply hides it. If there is no network it is
        // hidden at once and nothing is sent.
        requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(requireContext()).isNetworkAvailable) {
            val mAPIcall = AppApiCalls(requireContext(), "GET_SINGLE_OPERATORS", this)
            mAPIcall.getOperator(mobile)
        } else {
            requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
            Toast.makeText(requireContext(), "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Starts the operator load, which goes on to load circles, and wires the form's click
     * handlers. The handlers read the fields at tap time, not when they are set up.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getOperatorApi("mobile")
        // The operator and circle fields open picker sheets on tap. Their values come from the
        // pick callbacks further down.
        view.findViewById<EditText>(R.id.tvChooseOperator).setOnClickListener {
            showOperatorsBottomSheet()
        }
        view.findViewById<EditText>(R.id.etCircle).setOnClickListener {
            ShowBottomSheetCircleList()
        }
        // The recharge chain starts here. AppCommonMethods.checkForMobile checks the number, then
        // the amount must not be empty. The operator field is not checked, so operator_code is
        // sent as it stands, possibly empty.
        view.findViewById<Button>(R.id.cvRechargePrepaidBtn).setOnClickListener {
            if (!AppCommonMethods.checkForMobile(view.findViewById<EditText>(R.id.etMobileNumberPrepaid))) {
                view.findViewById<EditText>(R.id.etMobileNumberPrepaid).requestFocus()
                view.findViewById<EditText>(R.id.etMobileNumberPrepaid)
                    .setError(getString(R.string.error_mobile_number))
            } else if (view.findViewById<EditText>(R.id.etAmountPrepaid).text.isNullOrEmpty()) {
                view.findViewById<EditText>(R.id.etAmountPrepaid).requestFocus()
                view.findViewById<EditText>(R.id.etAmountPrepaid)
                    .setError(getString(R.string.error_invalid_amount))
            } else {
                // The duplicate check gets the user id, number, amount and operator code. Its
                // reply decides whether the PIN dialog opens.
                checkIfSameRecharge(userModel.cus_id,view.findViewById<EditText>(R.id.etMobileNumberPrepaid).text.toString(),
                    view.findViewById<EditText>(R.id.etAmountPrepaid).text.toString(),
                    operator_code)
            }
        }
        // Offers need a valid number and a non-empty operator field. The request sends the
        // operator field's display text, not operator_code, along with the device fields and the
        // user's PIN, password, mobile and type.
        view.findViewById<CardView>(R.id.cvOffer).setOnClickListener {
            if (!AppCommonMethods.checkForMobile(view.findViewById<EditText>(R.id.etMobileNumberPrepaid))) {
                view.findViewById<EditText>(R.id.etMobileNumberPrepaid).requestFocus()
                view.findViewById<EditText>(R.id.etMobileNumberPrepaid).setError("Invalid Mobile")
            } else if (view.findViewById<EditText>(R.id.tvChooseOperator).text.toString().isEmpty()) {
                view.findViewById<EditText>(R.id.tvChooseOperator).requestFocus()
                view.findViewById<EditText>(R.id.tvChooseOperator).setError("Invalid Operator")
            } else {
                offersApi(view.findViewById<EditText>(R.id.etMobileNumberPrepaid).text.toString(),
                    view.findViewById<EditText>(R.id.tvChooseOperator).text.toString(),
                    AppPrefs.getStringPref("deviceId", requireContext())
                        .toString(),
                    AppPrefs.getStringPref("deviceName", requireContext())
                        .toString(),
                    userModel.cus_pin, userModel.cus_pass,
                    userModel.cus_mobile, userModel.cus_type
                )
            }
        }

        // Browse plans checks that the operator and circle fields show text. It then sends the
        // circle field and the operator's display name.
        view.findViewById<CardView>(R.id.cvBrowsePlans).setOnClickListener {
            if (view.findViewById<EditText>(R.id.tvChooseOperator).text.toString().isEmpty()) {
                view.findViewById<EditText>(R.id.tvChooseOperator).requestFocus()
                view.findViewById<EditText>(R.id.tvChooseOperator).setError("Invalid Operator")
            } else if (view.findViewById<EditText>(R.id.etCircle).text.toString().isEmpty()) {
                view.findViewById<EditText>(R.id.etCircle).requestFocus()
                view.findViewById<EditText>(R.id.etCircle).setError("Invalid Circle")
            } else {
                rofferStateWise(circle,view.findViewById<EditText>(R.id.tvChooseOperator).text.toString())
            }
        }
    }

    /**
     * Requests plans by circle and operator name. The BROWSE_API reply opens the tabbed plans
     * sheet.
     */
    private fun rofferStateWise(circle: String, operator: String) {
        root.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(context).isNetworkAvailable) {
            val mAPIcall =
                AppApiCalls(requireContext(), "BROWSE_API", this)
            mAPIcall.rofferStateWise(circle,operator)
        } else {
            root.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
            requireContext().toast(getString(R.string.error_internet))
        }
    }

    /**
     * Only sets the curved background drawables of three cards.
     */
    fun initView(root: View) {
        root.findViewById<CardView>(R.id.cvWalletBalancePrepaid).setBackgroundResource(R.drawable.bg_leftcurved)
        root.findViewById<CardView>(R.id.cvOffer).setBackgroundResource(R.drawable.bg_rightcurved)
        root.findViewById<CardView>(R.id.cvBrowsePlans).setBackgroundResource(R.drawable.bg_leftcurved)
    }

    /**
     * Each request method follows the same pattern: show the shared progress bar, then either send
     * through a new AppApiCalls tagged with a flag, or hide the bar and toast if there is no
     * network. This one loads the operator list for the given type.
     */
    private fun getOperatorApi(operator_type: String) {
        root.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(context).isNetworkAvailable) {
            val mAPIcall = AppApiCalls(requireContext(), "OPERATOR_API", this)
            mAPIcall.getOperators(operator_type)
        } else {
            root.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            requireContext().toast(getString(R.string.error_internet))
        }
    }

    /**
     * Loads circles. It is called only after a successful operator reply, which has already hidden
     * the progress bar, so this method does not change it.
     */
    private fun getCircle_2() {
        if (AppCommonMethods(context).isNetworkAvailable) {
            val mAPIcall = AppApiCalls(requireContext(), "CIRCLE_API", this)
            mAPIcall.getCircle()
        } else requireContext().toast(getString(R.string.error_internet))
    }

    /**
     * The balance and operator loads both start when the view is created and share one progress
     * bar. Whichever reply arrives first hides it for both.
     */
    private fun getBalanceApi(cus_id: String) {
        root.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(context).isNetworkAvailable) {
            val mAPIcall = AppApiCalls(requireContext(), "BALANCE_API", this)
            mAPIcall.getBalance(cus_id)
        } else {
            root.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            requireContext().toast(getString(R.string.error_internet))
        }
    }
    /**
     * The button stays disabled from here until the CHECK_SAME_RECHARGE_API reply arrives, or is enabled again at
     * once when there is no network and nothing is sent. This blocks repeat taps while the check is running.
     */
    private fun checkIfSameRecharge(cus_id: String, rec_mobile: String, amount: String, operator: String) {
        root.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        root.findViewById<Button>(R.id.cvRechargePrepaidBtn).isEnabled = false
        if (AppCommonMethods(requireContext()).isNetworkAvailable) {
            val mAPIcall = AppApiCalls(requireContext(), "CHECK_SAME_RECHARGE_API", this)
            mAPIcall.checkIfSameRecharge(cus_id,rec_mobile, amount,operator)
        } else {
            root.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            root.findViewById<Button>(R.id.cvRechargePrepaidBtn).isEnabled = true
            requireContext().toast(getString(R.string.error_internet))
        }
    }

    /**
     * Sends the PIN typed in the dialog. A true reply starts the recharge, using the form values
     * as they stand when the reply arrives.
     */
    private fun verifyPin(cus_mobile: String, pin: String) {
        root.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(requireContext()).isNetworkAvailable) {
            val mAPIcall = AppApiCalls(requireContext(), "VERFY_PIN_API", this)
            mAPIcall.verifyPin(cus_mobile, pin)
        } else {
            root.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            requireContext().toast(getString(R.string.error_internet))
        }
    }

    /**
     * Sends the recharge. The PIN reply disabled the button before this call. It is enabled again
     * here when there is no network, or otherwise by the RECHARGE_API reply.
     */
    private fun rechargeApi(
        cus_id: String,
        rec_mobile: String,
        amount: String,
        operator: String,
        cus_type: String,
        userMobile: String,
        userPin: String,
        userPassword: String,
        appVersion: String,
        deviceId: String,
        deviceName: String
    ) {
        root.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(requireContext()).isNetworkAvailable) {
            val mAPIcall = AppApiCalls(requireContext(), "RECHARGE_API", this)
            mAPIcall.rechargeApi(
                cus_id, rec_mobile, amount, operator, cus_type,
                userMobile, userPin, userPassword, appVersion, deviceId, deviceName
            )
        } else {
            root.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            root.findViewById<Button>(R.id.cvRechargePrepaidBtn).isEnabled = true
            requireContext().toast(getString(R.string.error_internet))
        }
    }

    /**
     * Requests offers for one number and operator. The reply fills offersModalArrayList and opens
     * the offers sheet.
     */
    private fun offersApi(
        mobile: String,
        operator: String,
        deviceId: String,
        deviceName: String,
        pin: String,
        pass: String,
        cus_mobile: String,
        cus_type: String
    ) {
        requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(requireContext()).isNetworkAvailable) {
            val mAPIcall = AppApiCalls(requireContext(),MOBILEOFFERS_API, this)
            mAPIcall.mobileOffers(mobile,operator,deviceId,deviceName,pin,pass,cus_mobile,cus_type)
        } else {
            // This method and getOperator hide the bar with INVISIBLE, while most others use GONE.
            // Either way it stops showing.
            requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
            Toast.makeText(requireContext(), "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }
    /**
     * Picks a branch by the flag its AppApiCalls was created with. The branches are separate ifs,
     * but the flags differ, so at most one runs. A null flag matches none. Each branch counts a
     * status containing "true" anywhere as success.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag.equals("OPERATOR_API")) {
            Log.e("OPERATOR_API", result)
            // JSONObject and getString throw JSONException when the reply is not JSON or has no
            // "status" key.
            val jsonObject = JSONObject(result)
            val status: String = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                root.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                val cast: JSONArray = jsonObject.getJSONArray("result")
                // Cleared first so that a second load replaces the list instead of adding to it.
                operatorsModelArrayList.clear()
                for (i in 0 until cast.length()) {
                    val notifyObjJson: JSONObject = cast.getJSONObject(i)
                    // The name is read only to log it. getString throws if an entry has no
                    // operatorname, and that stops the whole list from loading.
                    val operatim: String = notifyObjJson.getString("operatorname")
                    Log.e("operator_name ", operatim)
                    val operatorsModel = Gson().fromJson(
                        notifyObjJson.toString(), OperatorsModel::class.java
                    )
                    operatorsModelArrayList.add(operatorsModel)
                }
                // Circles are requested only after operators succeed. If the operator load fails,
                // circles are never requested and the circle sheet stays empty.
                getCircle_2()
            } else {
                // Failed operator status: the progress bar is hidden and nothing is shown to the
                // user.
                root.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            }
        }

        if (flag.equals("CIRCLE_API")) {
            Log.e("CIRCLE_API", result)
            val jsonObject = JSONObject(result)
            val status: String = jsonObject.getString("status")
            Log.e("status", status)
            // On a failed status the old circle list stays as it was and no message is shown.
            if (status.contains("true")) {
                val cast: JSONArray = jsonObject.getJSONArray("result")
                circleListModelArrayList.clear()
                for (i in 0 until cast.length()) {
                    val notifyObjJson: JSONObject = cast.getJSONObject(i)
                    val circleModel = Gson().fromJson(
                        notifyObjJson.toString(), CircleModel::class.java
                    )
                    circleListModelArrayList.add(circleModel)
                }
            }
        }

        if (flag.equals("BALANCE_API")) {
            // Hidden before parsing, so the bar goes away whatever the status.
            root.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            Log.e("BALANCE_API", result)
            val jsonObject = JSONObject(result)
            val status: String = jsonObject.getString("status")
            val messageCode = jsonObject.getString("message")
            Log.e("status", status)
            Log.e("message", messageCode)
            if (status.contains("true")) {
                // Shows the Rupee string, a space and walletBalance as sent. For example, a
                // walletBalance of 250 shows as the Rupee string followed by " 250".
                root.findViewById<TextView>(R.id.tvWalletBalance).text =
                    getString(R.string.Rupee) +" "+ jsonObject.getString("walletBalance")
            } else {
                root.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                // An expired token is found by comparing the message exactly with the
                // error_expired_token string resource. A match shows the logout dialog, and any
                // other message is shown trimmed as a toast.
                if (messageCode.equals(getString(R.string.error_expired_token))) {
                    AppCommonMethods.logoutOnExpiredDialog(requireContext())
                } else {
                    requireContext().toast(messageCode.trim())
                }
            }
        }
        if (flag.equals("CHECK_SAME_RECHARGE_API")) {
            Log.e("CHECK_SAME_RECHARGE_API", result)
            // Enabled before parsing, so the button can be tapped again whatever the answer.
            root.findViewById<Button>(R.id.cvRechargePrepaidBtn).isEnabled = true
            val jsonObject = JSONObject(result)
            val status: String = jsonObject.getString("status")
            val message = jsonObject.getString("message")
            Log.e("status", status)
            // A true status goes on to the PIN dialog. Any other status shows the server's message
            // in an alert, and the chain stops there.
            if (status.contains("true")) {
                root.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                confirmPinDialog()
            } else {
                root.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                showMessageDialog(getString(R.string.error_attention),message)
            }
        }
        if (flag.equals("RECHARGE_API")) {
            Log.e("RECHARGE_API", result)
            // Enabled again for the next recharge, on success and on failure.
            root.findViewById<Button>(R.id.cvRechargePrepaidBtn).isEnabled = true
            val jsonObject = JSONObject(result)
            val status: String = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                root.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                // Both branches read result.mess, so every recharge reply, successful or not, must
                // carry a result object.
                val resultObject = jsonObject.getJSONObject("result")
                val message = resultObject.getString("mess")
                requireActivity().toast(message)
                // commission and commission_type are kept for the scratch card screen that the
                // result dialog may open.
                reward_amount = resultObject.getString("commission")
                commission_type = resultObject.getString("commission_type")
                // Set before the dialog is built, because its OK button reads this flag when
                // tapped.
                rechargeFlag = true
               showSuccessOrFailedDialog(getString(R.string.status),message)
            } else {
                val resultObject = jsonObject.getJSONObject("result")
                val message = resultObject.getString("mess")
                root.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                rechargeFlag = false
                showSuccessOrFailedDialog(getString(R.string.status),message)
            }
        }
        if (flag.equals("VERFY_PIN_API")) {
            Log.e("VERFY_PIN_API", result)
            val jsonObject = JSONObject(result)
            val status: String = jsonObject.getString("status")
            val message = jsonObject.getString("message")
            Log.e("status", status)
            // A true status runs the recharge straight away. Any other status shows the server's
            // message, and the PIN dialog is already closed.
            if (status.contains("true")) {
                root.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                // Disabled again while the recharge request runs.
                root.findViewById<Button>(R.id.cvRechargePrepaidBtn).isEnabled = false
                val cus_id:String = userModel.cus_id
                // Number and amount are read from the fields now, at reply time, not when the
                // button was first tapped.
                val mobile:String = root.findViewById<EditText>(R.id.etMobileNumberPrepaid).text.toString()
                val amount:String = root.findViewById<EditText>(R.id.etAmountPrepaid).text.toString()
                // Copies the field into a local of the same name. The right-hand side reads the
                // field.
                val operator_code :String = operator_code
                val cus_type:String = userModel.cus_type
                val cus_mobile:String = userModel.cus_mobile
                val cus_pin:String = userModel.cus_pin
                val cus_pass:String = userModel.cus_pass
                // The !! throws if no "version" string is stored in preferences.
                val appVersion:String = AppPrefs.getStringPref("version", requireContext())!!.toString()
                val deviceId:String = AppCommonMethods.getDeviceId(requireContext())
                val deviceName:String = AppCommonMethods.deviceName
                rechargeApi(cus_id,mobile,amount,operator_code,cus_type,cus_mobile,
                    cus_pin,cus_pass,appVersion,deviceId,deviceName)
            } else {
                root.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                showMessageDialog(getString(R.string.error_attention),message)
            }
        }
        if (flag.equals(MOBILEOFFERS_API)) {
            Log.e("MOBILEOFFERS_API", result)
            val jsonObject = JSONObject(result)
            // Cleared before the status check, so a failed reply leaves the list empty and opens
            // no sheet.
            offersModalArrayList.clear()
            val status: String = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
                val resultObject = jsonObject.getJSONObject("result")
                // Offers are an array under result.records. Each entry's rs is logged and must be
                // present for getString.
                val cast: JSONArray = resultObject.getJSONArray("records")
                for (i in 0 until cast.length()) {
                    val notifyObjJson: JSONObject = cast.getJSONObject(i)
                    val rs: String = notifyObjJson.getString("rs")
                    Log.e("price", rs)
                    val offerSModel = Gson().fromJson(
                        notifyObjJson.toString(), OfferSModel::class.java
                    )
                    offersModalArrayList.add(offerSModel)
                }
                ShowBottomSheetOffers()
            } else {
                requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
            }
        }

        if (flag.equals("GET_SINGLE_OPERATORS")) {
            Log.e("GET_SINGLE_OPERATORS", result)
            val jsonObject = JSONObject(result)
            val status: String = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                root.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
                val resultObject = jsonObject.getJSONObject("result")
                // The matched operator is the object under the key "0" inside result, not an
                // element of an array.
                val data = resultObject.getJSONObject("0")
                val operator_name: String = data.getString("operatorname")
                // Stored as returned, without the trim that an operator pick applies.
                operator_code = data.getString("opcodenew")
                val getOperatorModel = Gson().fromJson(
                    data.toString(), GetOperatorModel::class.java
                )
                getOperatorModelArrayList.add(getOperatorModel)

                // Shows the operator's name, just as a manual pick does. This makes the operator
                // field non-empty for the offers and plans checks.
                root.findViewById<EditText>(R.id.tvChooseOperator).setText(operator_name)
                // The image URL is AppApiUrl.IMAGE_URL with operator_image appended.
                Glide.with(this)
                    .load(AppApiUrl.IMAGE_URL+getOperatorModel.operator_image)
                    .into(root.findViewById<CircleImageView>(R.id.ivOperatorImagePrepaid))
            } else {
                root.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
            }
        }

        if (flag.equals("BROWSE_API")) {
            Log.e("BROWSE_API", result)
            val jsonObject = JSONObject(result)
            // Cleared here because ShowBottomSheetROffers adds the first tab's plans to this list
            // without clearing it.
            offersModalArrayList.clear()
            val status: String = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
                val result = jsonObject.getJSONObject("result")
                // Here records is an object keyed by plan category, unlike the array in the offers
                // reply.
                val records = result.getJSONObject("records")
                ShowBottomSheetROffers(records)
            } else {
                requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
            }
        }

    }

    /**
     * Builds a new operator sheet over operatorsModelArrayList each time. If the operator load has
     * not finished, the list is empty.
     */
    private fun showOperatorsBottomSheet() {
        val view = layoutInflater.inflate(R.layout.layout_list_bottomsheet, null)
        view.findViewById<RecyclerView>(R.id.rvspinner)?.layoutManager = LinearLayoutManager(requireContext())
        // The !! on the RecyclerView's context throws if the layout has no rvspinner.
        operatorAdapter =
            OperatorListAdapter(view.findViewById<RecyclerView>(R.id.rvspinner)?.context!!, operatorsModelArrayList!!, this)
        view.findViewById<RecyclerView>(R.id.rvspinner)?.adapter = operatorAdapter
        bottomSheetDialog = BottomSheetDialog(requireContext(), R.style.SheetDialog)
        bottomSheetDialog!!.setContentView(view)
        // view.parent exists only after setContentView, so the behavior is looked up after that
        // call.
        val bottomSheetBehavior: BottomSheetBehavior<View> =
            BottomSheetBehavior.from(view.parent as View)
        // Peek height of 600 pixels. The sheet opens partly and can be dragged up.
        bottomSheetBehavior.setPeekHeight(600)
        bottomSheetDialog!!.show()
    }

    /**
     * Opens the circle sheet with a search box. Each text change filters the list by state name
     * through filter().
     */
    private fun ShowBottomSheetCircleList() {
        val view = layoutInflater.inflate(R.layout.layout_list_circle_bottomsheet, null)

        view.findViewById<EditText>(R.id.etSearchCircle).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Runs after every change, including deletions, so the shown list always matches
                // the current text.
                filter(s.toString())
            }
        })

        view.findViewById<RecyclerView>(R.id.rvCircleList)?.layoutManager =
            LinearLayoutManager(requireContext())
        // Replaced on each open. filter() updates whichever adapter was assigned last.
        circleAdapter =
            CircleAdapter(
                view.findViewById<RecyclerView>(R.id.rvCircleList)?.context!!,
                circleListModelArrayList, this
            )
        view.findViewById<RecyclerView>(R.id.rvCircleList)?.adapter = circleAdapter
        bottomSheetDialogUsers = BottomSheetDialog(requireContext())
        bottomSheetDialogUsers!!.setContentView(view)
        val bottomSheetBehavior: BottomSheetBehavior<View> =
            BottomSheetBehavior.from(view.parent as View)
        // Opens fully expanded, unlike the operator sheet's fixed peek height.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED)
        bottomSheetDialogUsers!!.show()
    }
    /**
     * Builds the browse-plans sheet from "records", an object keyed by plan category. The first
     * tab filled is chosen by checking "FULLTT" before "TOPUP". If neither is present, the list
     * stays empty (BROWSE_API cleared it) and no adapter is set until a tab is tapped.
     */
    private fun ShowBottomSheetROffers(jObject: JSONObject) {
        val view = layoutInflater.inflate(R.layout.layout_dialog_roffer, null)
        // If both keys are present, FULLTT wins. Only the FULLTT and TOPUP tabs are recoloured
        // here, and the other six keep their layout colours.
        if(jObject.has("FULLTT"))
        {
            view.findViewById<TextView>(R.id.tvFTT).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.sky_blue))
            view.findViewById<TextView>(R.id.tvTopup).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
            val cast: JSONArray = jObject.getJSONArray("FULLTT")
            for (i in 0 until cast.length()) {
                val notifyObjJson: JSONObject = cast.getJSONObject(i)
                val rs: String = notifyObjJson.getString("rs")
                Log.e("price", rs)
                val offerSModel = Gson().fromJson(
                    notifyObjJson.toString(),
                    OfferSModel::class.java
                )
                // Adds to the list that BROWSE_API has just cleared.
                offersModalArrayList.add(offerSModel)
            }
            view.findViewById<RecyclerView>(R.id.rvOffers)?.layoutManager = LinearLayoutManager(requireContext())
            offerDetailsAdapter =
                OfferDetailsAdapter(view.findViewById<RecyclerView>(R.id.rvOffers)?.context!!, offersModalArrayList, this)
            view.findViewById<RecyclerView>(R.id.rvOffers)?.adapter = offerDetailsAdapter
        }else if(jObject.has("TOPUP"))
        {
            view.findViewById<TextView>(R.id.tvTopup).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.sky_blue))
            view.findViewById<TextView>(R.id.tvFTT).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
            val cast: JSONArray = jObject.getJSONArray("TOPUP")
            for (i in 0 until cast.length()) {
                val notifyObjJson: JSONObject = cast.getJSONObject(i)
                val rs: String = notifyObjJson.getString("rs")
                Log.e("price", rs)
                val offerSModel = Gson().fromJson(
                    notifyObjJson.toString(),
                    OfferSModel::class.java
                )
                offersModalArrayList.add(offerSModel)
            }
            view.findViewById<RecyclerView>(R.id.rvOffers)?.layoutManager = LinearLayoutManager(requireContext())
            offerDetailsAdapter =
                OfferDetailsAdapter(view.findViewById<RecyclerView>(R.id.rvOffers)?.context!!, offersModalArrayList, this)
            view.findViewById<RecyclerView>(R.id.rvOffers)?.adapter = offerDetailsAdapter
        }
        // Every tab handler follows one pattern. If its key exists, it highlights itself, sets the
        // other seven tabs white, clears the list, parses that key's array and sets a new adapter.
        // Otherwise it shows a "No Plans Available" toast and leaves the current list in place.
        view.findViewById<TextView>(R.id.tvFTT).setOnClickListener {
            if(jObject.has("FULLTT"))
            {
                view.findViewById<TextView>(R.id.tvFTT).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.sky_blue))
                view.findViewById<TextView>(R.id.tvTopup).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
                view.findViewById<TextView>(R.id.tv3G).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
                view.findViewById<TextView>(R.id.tvRoaming).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
                view.findViewById<TextView>(R.id.tvRateCutter).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
                view.findViewById<TextView>(R.id.tvSms).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
                view.findViewById<TextView>(R.id.tv2G).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
                view.findViewById<TextView>(R.id.tvCombo).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
                offersModalArrayList.clear()
                val cast: JSONArray = jObject.getJSONArray("FULLTT")
                for (i in 0 until cast.length()) {
                    val notifyObjJson: JSONObject = cast.getJSONObject(i)
                    val rs: String = notifyObjJson.getString("rs")
                    Log.e("price", rs)
                    val offerSModel = Gson().fromJson(
                        notifyObjJson.toString(),
                        OfferSModel::class.java
                    )
                    offersModalArrayList.add(offerSModel)
                }
                view.findViewById<RecyclerView>(R.id.rvOffers)?.layoutManager = LinearLayoutManager(requireContext())
                offerDetailsAdapter =
                    OfferDetailsAdapter(view.findViewById<RecyclerView>(R.id.rvOffers)?.context!!, offersModalArrayList, this)
                view.findViewById<RecyclerView>(R.id.rvOffers)?.adapter = offerDetailsAdapter
            }else
                {
                    requireContext().toast("No Plans Available")
                }
        }
        // Same as the FULLTT tab, reading the TOPUP array.
        view.findViewById<TextView>(R.id.tvTopup).setOnClickListener {
            if(jObject.has("TOPUP"))
            {
                view.findViewById<TextView>(R.id.tvFTT).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
                view.findViewById<TextView>(R.id.tvTopup).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.sky_blue))
                view.findViewById<TextView>(R.id.tv3G).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
                view.findViewById<TextView>(R.id.tvRoaming).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
                view.findViewById<TextView>(R.id.tvRateCutter).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
                view.findViewById<TextView>(R.id.tvSms).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
                view.findViewById<TextView>(R.id.tv2G).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
                view.findViewById<TextView>(R.id.tvCombo).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
                offersModalArrayList.clear()
                val cast: JSONArray = jObject.getJSONArray("TOPUP")
                for (i in 0 until cast.length()) {
                    val notifyObjJson: JSONObject = cast.getJSONObject(i)
                    val rs: String = notifyObjJson.getString("rs")
                    Log.e("price", rs)
                    val offerSModel = Gson().fromJson(
                        notifyObjJson.toString(),
                        OfferSModel::class.java
                    )
                    offersModalArrayList.add(offerSModel)
                }
                view.findViewById<RecyclerView>(R.id.rvOffers)?.layoutManager = LinearLayoutManager(requireContext())
                offerDetailsAdapter =
                    OfferDetailsAdapter(view.findViewById<RecyclerView>(R.id.rvOffers)?.context!!, offersModalArrayList, this)
                view.findViewById<RecyclerView>(R.id.rvOffers)?.adapter = offerDetailsAdapter
            }else
            {
                requireContext().toast("No Plans Available")
            }
        }
        view.findViewById<TextView>(R.id.tv3G).setOnClickListener {
            // Keys are matched exactly as written, for example "3G/4G" here, "Romaing" and "RATE
            // CUTTER" below. A reply that spells a category another way gets the toast for that
            // tab.
            if(jObject.has("3G/4G"))
            {
                view.findViewById<TextView>(R.id.tvFTT).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
                view.findViewById<TextView>(R.id.tvTopup).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
                view.findViewById<TextView>(R.id.tv3G).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.sky_blue))
                view.findViewById<TextView>(R.id.tvRoaming).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
                view.findViewById<TextView>(R.id.tvRateCutter).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
                view.findViewById<TextView>(R.id.tvSms).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
                view.findViewById<TextView>(R.id.tv2G).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
                view.findViewById<TextView>(R.id.tvCombo).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
                offersModalArrayList.clear()
                val cast: JSONArray = jObject.getJSONArray("3G/4G")
                for (i in 0 until cast.length()) {
                    val notifyObjJson: JSONObject = cast.getJSONObject(i)
                    val rs: String = notifyObjJson.getString("rs")
                    Log.e("price", rs)
                    val offerSModel = Gson().fromJson(
                        notifyObjJson.toString(),
                        OfferSModel::class.java
                    )
                    offersModalArrayList.add(offerSModel)
                }
                view.findViewById<RecyclerView>(R.id.rvOffers)?.layoutManager = LinearLayoutManager(requireContext())
                offerDetailsAdapter =
                    OfferDetailsAdapter(view.findViewById<RecyclerView>(R.id.rvOffers)?.context!!, offersModalArrayList, this)
                view.findViewById<RecyclerView>(R.id.rvOffers)?.adapter = offerDetailsAdapter
            }else
            {
                requireContext().toast("No Plans Available")
            }
        }
        view.findViewById<TextView>(R.id.tvRoaming).setOnClickListener {
            // Matches the key "Romaing" exactly, with that spelling.
            if(jObject.has("Romaing"))
            {
                view.findViewById<TextView>(R.id.tvFTT).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
                view.findViewById<TextView>(R.id.tvTopup).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
                view.findViewById<TextView>(R.id.tv3G).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
                view.findViewById<TextView>(R.id.tvRoaming).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.sky_blue))
                view.findViewById<TextView>(R.id.tvRateCutter).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
                view.findViewById<TextView>(R.id.tvSms).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
                view.findViewById<TextView>(R.id.tv2G).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
                view.findViewById<TextView>(R.id.tvCombo).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
                offersModalArrayList.clear()
                val cast: JSONArray = jObject.getJSONArray("Romaing")
                for (i in 0 until cast.length()) {
                    val notifyObjJson: JSONObject = cast.getJSONObject(i)
                    val rs: String = notifyObjJson.getString("rs")
                    Log.e("price", rs)
                    val offerSModel = Gson().fromJson(
                        notifyObjJson.toString(),
                        OfferSModel::class.java
                    )
                    offersModalArrayList.add(offerSModel)
                }
                view.findViewById<RecyclerView>(R.id.rvOffers)?.layoutManager = LinearLayoutManager(requireContext())
                offerDetailsAdapter =
                    OfferDetailsAdapter(view.findViewById<RecyclerView>(R.id.rvOffers)?.context!!, offersModalArrayList, this)
                view.findViewById<RecyclerView>(R.id.rvOffers)?.adapter = offerDetailsAdapter
            }else
            {
                requireContext().toast("No Plans Available")
            }
        }
        view.findViewById<TextView>(R.id.tvRateCutter).setOnClickListener {
            // The key contains a space: "RATE CUTTER".
            if(jObject.has("RATE CUTTER"))
            {
                view.findViewById<TextView>(R.id.tvFTT).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
                view.findViewById<TextView>(R.id.tvTopup).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
                view.findViewById<TextView>(R.id.tv3G).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
                view.findViewById<TextView>(R.id.tvRoaming).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
                view.findViewById<TextView>(R.id.tvRateCutter).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.sky_blue))
                view.findViewById<TextView>(R.id.tvSms).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
                view.findViewById<TextView>(R.id.tv2G).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
                view.findViewById<TextView>(R.id.tvCombo).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
                offersModalArrayList.clear()
                val cast: JSONArray = jObject.getJSONArray("RATE CUTTER")
                for (i in 0 until cast.length()) {
                    val notifyObjJson: JSONObject = cast.getJSONObject(i)
                    val rs: String = notifyObjJson.getString("rs")
                    Log.e("price", rs)
                    val offerSModel = Gson().fromJson(
                        notifyObjJson.toString(),
                        OfferSModel::class.java
                    )
                    offersModalArrayList.add(offerSModel)
                }
                view.findViewById<RecyclerView>(R.id.rvOffers)?.layoutManager = LinearLayoutManager(requireContext())
                offerDetailsAdapter =
                    OfferDetailsAdapter(view.findViewById<RecyclerView>(R.id.rvOffers)?.context!!, offersModalArrayList, this)
                view.findViewById<RecyclerView>(R.id.rvOffers)?.adapter = offerDetailsAdapter
            }else
            {
                requireContext().toast("No Plans Available")
            }
        }
        view.findViewById<TextView>(R.id.tvSms).setOnClickListener {
            // Same pattern, reading the SMS array.
            if(jObject.has("SMS"))
            {
                view.findViewById<TextView>(R.id.tvFTT).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
                view.findViewById<TextView>(R.id.tvTopup).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
                view.findViewById<TextView>(R.id.tv3G).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
                view.findViewById<TextView>(R.id.tvRoaming).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
                view.findViewById<TextView>(R.id.tvRateCutter).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
                view.findViewById<TextView>(R.id.tvSms).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.sky_blue))
                view.findViewById<TextView>(R.id.tv2G).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
                view.findViewById<TextView>(R.id.tvCombo).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
                offersModalArrayList.clear()
                val cast: JSONArray = jObject.getJSONArray("SMS")
                for (i in 0 until cast.length()) {
                    val notifyObjJson: JSONObject = cast.getJSONObject(i)
                    val rs: String = notifyObjJson.getString("rs")
                    Log.e("price", rs)
                    val offerSModel = Gson().fromJson(
                        notifyObjJson.toString(),
                        OfferSModel::class.java
                    )
                    offersModalArrayList.add(offerSModel)
                }
                view.findViewById<RecyclerView>(R.id.rvOffers)?.layoutManager = LinearLayoutManager(requireContext())
                offerDetailsAdapter =
                    OfferDetailsAdapter(view.findViewById<RecyclerView>(R.id.rvOffers)?.context!!, offersModalArrayList, this)
                view.findViewById<RecyclerView>(R.id.rvOffers)?.adapter = offerDetailsAdapter
            }else
            {
                requireContext().toast("No Plans Available")
            }
        }
        view.findViewById<TextView>(R.id.tv2G).setOnClickListener {
            // Same pattern, reading the 2G array.
            if(jObject.has("2G"))
            {
                view.findViewById<TextView>(R.id.tvFTT).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
                view.findViewById<TextView>(R.id.tvTopup).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
                view.findViewById<TextView>(R.id.tv3G).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
                view.findViewById<TextView>(R.id.tvRoaming).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
                view.findViewById<TextView>(R.id.tvRateCutter).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
                view.findViewById<TextView>(R.id.tvSms).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
                view.findViewById<TextView>(R.id.tv2G).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.sky_blue))
                view.findViewById<TextView>(R.id.tvCombo).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
                offersModalArrayList.clear()
                val cast: JSONArray = jObject.getJSONArray("2G")
                for (i in 0 until cast.length()) {
                    val notifyObjJson: JSONObject = cast.getJSONObject(i)
                    val rs: String = notifyObjJson.getString("rs")
                    Log.e("price", rs)
                    val offerSModel = Gson().fromJson(
                        notifyObjJson.toString(),
                        OfferSModel::class.java
                    )
                    offersModalArrayList.add(offerSModel)
                }
                view.findViewById<RecyclerView>(R.id.rvOffers)?.layoutManager = LinearLayoutManager(requireContext())
                offerDetailsAdapter =
                    OfferDetailsAdapter(view.findViewById<RecyclerView>(R.id.rvOffers)?.context!!, offersModalArrayList, this)
                view.findViewById<RecyclerView>(R.id.rvOffers)?.adapter = offerDetailsAdapter
            }else
            {
                requireContext().toast("No Plans Available")
            }
        }
        view.findViewById<TextView>(R.id.tvCombo).setOnClickListener {
            // Same pattern, reading the COMBO array.
            if(jObject.has("COMBO"))
            {
                view.findViewById<TextView>(R.id.tvFTT).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
                view.findViewById<TextView>(R.id.tvTopup).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
                view.findViewById<TextView>(R.id.tv3G).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
                view.findViewById<TextView>(R.id.tvRoaming).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
                view.findViewById<TextView>(R.id.tvRateCutter).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
                view.findViewById<TextView>(R.id.tvSms).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
                view.findViewById<TextView>(R.id.tv2G).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
                view.findViewById<TextView>(R.id.tvCombo).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.sky_blue))
                offersModalArrayList.clear()
                val cast: JSONArray = jObject.getJSONArray("COMBO")
                for (i in 0 until cast.length()) {
                    val notifyObjJson: JSONObject = cast.getJSONObject(i)
                    val rs: String = notifyObjJson.getString("rs")
                    Log.e("price", rs)
                    val offerSModel = Gson().fromJson(
                        notifyObjJson.toString(),
                        OfferSModel::class.java
                    )
                    offersModalArrayList.add(offerSModel)
                }
                view.findViewById<RecyclerView>(R.id.rvOffers)?.layoutManager = LinearLayoutManager(requireContext())
                offerDetailsAdapter =
                    OfferDetailsAdapter(view.findViewById<RecyclerView>(R.id.rvOffers)?.context!!, offersModalArrayList, this)
                view.findViewById<RecyclerView>(R.id.rvOffers)?.adapter = offerDetailsAdapter
            }else
            {
                requireContext().toast("No Plans Available")
            }
        }
        // bottomSheetDialogOffers is read when tapped, and by then it holds this sheet.
        view.findViewById<ImageView>(R.id.ivCloseTab).setOnClickListener {
            bottomSheetDialogOffers!!.dismiss()
        }
        // Replaces any earlier offers sheet in the shared field. An offer tap then dismisses this
        // one.
        bottomSheetDialogOffers = BottomSheetDialog(requireContext(), R.style.SheetDialog)
        bottomSheetDialogOffers!!.setContentView(view)
        val bottomSheetBehavior: BottomSheetBehavior<View> =
            BottomSheetBehavior.from(view.parent as View)
        // Opens fully expanded, so all tabs and the list show at once.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED)
        bottomSheetDialogOffers!!.show()
    }
    /**
     * Keeps the circles whose state_name contains the text, ignoring case. Empty text keeps them
     * all. For example, "pra" keeps "Uttar Pradesh" and "Andhra Pradesh" but not "Kerala". The
     * full list is never changed.
     */
    fun filter(text: String) {
        val temp = ArrayList<CircleModel>()
        for (d in circleListModelArrayList) {
            if (d.state_name.contains(text, true)) {
                temp.add(d)
            }
        }
        //update recyclerview
        circleAdapter.updateList(temp)
    }
    /**
     * Opens the offers from MOBILEOFFERS_API over the shared list, with a 1000-pixel peek height.
     * It has no category tabs.
     */
    private fun ShowBottomSheetOffers() {
        val view = layoutInflater.inflate(R.layout.layout_dialog_offers, null)

        view.findViewById<RecyclerView>(R.id.rvOffers)?.layoutManager =
            LinearLayoutManager(requireContext())
        offerDetailsAdapter =
            OfferDetailsAdapter(
                view.findViewById<RecyclerView>(R.id.rvOffers)?.context!!,
                offersModalArrayList, this
            )
        view.findViewById<RecyclerView>(R.id.rvOffers)?.adapter = offerDetailsAdapter
        view.findViewById<ImageView>(R.id.ivCloseTab).setOnClickListener {
            bottomSheetDialogOffers!!.dismiss()
        }
        bottomSheetDialogOffers = BottomSheetDialog(requireContext(), R.style.SheetDialog)
        bottomSheetDialogOffers!!.setContentView(view)
        val bottomSheetBehavior: BottomSheetBehavior<View> =
            BottomSheetBehavior.from(view.parent as View)
        bottomSheetBehavior.setPeekHeight(1000)
        bottomSheetDialogOffers!!.show()
    }
    /**
     * Operator pick: shows the name and image, stores the trimmed opcodenew and closes the sheet.
     * The !! throws if opcodenew is null. A null item is ignored.
     */
    override fun onClickAtOKButton(operatorsModel: OperatorsModel?) {
        if (operatorsModel != null) {
            root.findViewById<EditText>(R.id.tvChooseOperator).setText(operatorsModel.operatorname)
            operator_code = operatorsModel.opcodenew!!.trim()
            Glide.with(this)
                .load(AppApiUrl.IMAGE_URL+operatorsModel.operator_image)
                .into(root.findViewById<CircleImageView>(R.id.ivOperatorImagePrepaid))
            bottomSheetDialog!!.dismiss()
        }
    }

    /**
     * Empties the mobile, operator and amount fields and resets the image. operator_code, circle
     * and the circle field keep their values. Emptying the mobile field fires the watcher with
     * length 0, which starts no lookup.
     */
    private fun clearData(root: View) {
        root.findViewById<EditText>(R.id.etMobileNumberPrepaid).setText("")
        root.findViewById<EditText>(R.id.tvChooseOperator).setText("")
        root.findViewById<CircleImageView>(R.id.ivOperatorImagePrepaid).setImageDrawable( (resources.getDrawable(R.drawable.icons_cellulartower)))
        root.findViewById<EditText>(R.id.etAmountPrepaid).setText("")

    }

    /**
     * Runs on every resume, including the first showing and the return from the scratch card
     * screen, so the form is empty each time the fragment comes back.
     */
    override fun onResume() {
        super.onResume()
        clearData(root)
    }

    /**
     * Cannot be cancelled, so only the OK button closes it.
     */
    private fun showMessageDialog(title: String, message: String) {
        val builder1 = AlertDialog.Builder(requireContext())
        builder1.setTitle("$title")
        builder1.setMessage("$message")
        builder1.setCancelable(false)
        builder1.setPositiveButton(
            "OK"
        ) { dialog, id ->
            dialog.dismiss()
        }
        val alert11 = builder1.create()
        alert11.show()
    }

    /**
     * Result dialog for a recharge. On OK the bundle reads the amount before clearData empties the
     * field. If the two were swapped, the scratch card screen would receive an empty amount.
     */
    private fun showSuccessOrFailedDialog(title: String, message: String) {
        val builder1 = AlertDialog.Builder(requireContext())
        builder1.setTitle("$title")
        builder1.setMessage("$message")
        builder1.setCancelable(false)
        builder1.setPositiveButton(
            "OK"
        ) { dialog, id ->
            if (rechargeFlag) {
                val bundle = Bundle().apply {
                    putString("reward_amount",reward_amount)
                    putString("commission_type",commission_type)
                    putString("amount",root.findViewById<EditText>(R.id.etAmountPrepaid).text.toString())
                }
                // The scratch card screen gets reward_amount, commission_type and the amount, all
                // under those same key names.
                requireContext().startActivity(Intent(requireContext(), NewScratchCardActivity::class.java).putExtras(bundle))
            }
            clearData(root)
            dialog.dismiss()
        }
        val alert11 = builder1.create()
        alert11.show()
    }
    /**
     * Opens after a passed duplicate check. Cancel just closes it, and the button was already
     * enabled by the check's reply. Confirm with a non-empty PIN calls verifyPin and closes the
     * dialog.
     */
    fun confirmPinDialog() {
        dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.layout_dialog_confirmpin)
        dialog.findViewById<EditText>(R.id.etPin).requestFocus()
        dialog.findViewById<TextView>(R.id.tvDialogCancel).setOnClickListener {
            dialog.dismiss()
        }
        val window: Window = dialog.getWindow()!!
        // Asks for the soft keyboard to show with the PIN field, which was focused above.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)

        dialog.findViewById<TextView>(R.id.tvConfirmPin).setOnClickListener {
            // Only an empty PIN is rejected here. Any other text is sent as typed.
            if(dialog.findViewById<EditText>(R.id.etPin).text.toString().length == 0)
            {
                dialog.findViewById<EditText>(R.id.etPin).requestFocus()
                dialog.findViewById<EditText>(R.id.etPin).setError("Please Enter Pin")
            }else
            {
                // The PIN is read from the field before the dialog is dismissed.
                verifyPin(userModel.cus_mobile,dialog.findViewById<EditText>(R.id.etPin).text.toString())
                dialog.dismiss()
            }

        }
        dialog.show()
    }
    /**
     * Offer pick: copies the plan price rs into the amount field and closes whichever offer sheet
     * bottomSheetDialogOffers holds.
     */
    override fun onClickAtOKButton(offerSModel: OfferSModel?) {
        if (offerSModel != null) {
            root.findViewById<EditText>(R.id.etAmountPrepaid).setText(offerSModel.rs)
            bottomSheetDialogOffers!!.dismiss()
        }
    }

    /**
     * Circle pick: state_name becomes both the circle value sent with browse plans and the circle
     * field's text. A null item is ignored.
     */
    override fun onClickAtOKButton(circleModel: CircleModel?) {
        if (circleModel!= null) {
            circle = circleModel.state_name
            root.findViewById<EditText>(R.id.etCircle).setText(circleModel.state_name)
            bottomSheetDialogUsers!!.dismiss()
        }
    }


}
