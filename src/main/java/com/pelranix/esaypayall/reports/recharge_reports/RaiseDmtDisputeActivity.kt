/*
 * Lets the user raise a dispute against a DMT transaction that the launching intent passes in. On
 * create it rebuilds the stored user from JSON, reads the transaction from the extras and fills a
 * fixed list of issue labels. Tapping the issue row opens a bottom sheet whose selection comes
 * back through onClickAtOKButton into tvIssue. The raise button checks the issue and subject,
 * shows the progress bar and calls AppApiCalls tagged SUBMIT_DMT_DISPUTE. The reply returns
 * through onAPICallCompleteListner, which hides the bar and clears the form on success. USB
 * debugging, root and proxy checks run in onCreate and again in every onResume.
 */
package com.pelranix.esaypayall.reports.recharge_reports

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.adapters_recyclerview.StringBottomAdapter
import com.pelranix.esaypayall.authentication.ProxyChecker
import com.pelranix.esaypayall.authentication.RootDetector
import com.pelranix.esaypayall.authentication.UsbDebuggingChecker
import com.pelranix.esaypayall.dmt.DmtHistoryModel
import com.pelranix.esaypayall.model.StringModel
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs
import com.pelranix.esaypayall.utils.toast
import org.json.JSONObject

/**
 * Implements both listener interfaces so the same instance can be handed to the list adapter and
 * to the API call as their callback.
 */
class RaiseDmtDisputeActivity : AppCompatActivity(), StringBottomAdapter.ListAdapterListener,
    AppApiCalls.OnAPICallCompleteListener {
    /**
     * Assigned from the intent extras in onCreate and read only when the dispute is submitted.
     */
    lateinit var dmtHistoryModel: DmtHistoryModel
    lateinit var userModel: UserModel
    /**
     * Rebuilt on each ShowBottomSheet call and dismissed by onClickAtOKButton, which expects the
     * sheet to have been shown first.
     */
    var bottomSheetDialog: BottomSheetDialog? = null
    lateinit var stringAdapter: StringBottomAdapter
    /**
     * Filled once in onCreate; the order of additions is the order the sheet lists them.
     */
    var stringModelArrayList: ArrayList<StringModel> = ArrayList()

    /**
     * Passed to AppApiCalls as the request flag and compared in the callback to pick out this
     * request's reply.
     */
    private val SUBMIT_DMT_DISPUTE = "SUBMIT_DMT_DISPUTE"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= 23) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = resources.getColor(R.color.black, theme)
        } else if (Build.VERSION.SDK_INT >= 21) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }
        setContentView(R.layout.activity_raise_dmt_dispute)

        UsbDebuggingChecker().checkUsbDebuggingStatus(this@RaiseDmtDisputeActivity)
        val pm = packageManager
        val rootDetector = RootDetector(pm)
        rootDetector.showMessageIsRootApp(this)
        val proxyChecker = ProxyChecker(this)
        proxyChecker.startChecking()

        val mToolbar = findViewById<Toolbar>(R.id.custToolbar)
        val ivback = mToolbar.findViewById<ImageView>(R.id.ivBackBtn)
        ivback.setOnClickListener { onBackPressed() }



        val gson = Gson()
        // The user is kept in preferences as a JSON string under "userModel" and rebuilt with
        // Gson; its cus_id is sent with the dispute.
        val user = AppPrefs.getStringPref(
            "userModel",
            this
        )
        userModel = gson.fromJson(user, UserModel::class.java)

        val bundle = intent.extras
        if (bundle != null) {
            // The screen expects a DmtHistoryModel stored as a Serializable under "dmtHistory";
            // its dmt_trnx_id identifies the disputed transaction.
            dmtHistoryModel = bundle.getSerializable("dmtHistory") as DmtHistoryModel
        }

        stringModelArrayList.add(StringModel("Transaction Pending"))
        stringModelArrayList.add(StringModel("Transaction Successful but Service not received"))
        stringModelArrayList.add(StringModel("Refund/Payment issue"))
        stringModelArrayList.add(StringModel("Transaction Failed but Money Debited"))
        stringModelArrayList.add(StringModel("Other"))

        findViewById<RelativeLayout>(R.id.ll_issue).setOnClickListener { ShowBottomSheet() }

        findViewById<Button>(R.id.btnRaiseDispute).setOnClickListener {
            // The issue is checked first and reported by toast; the subject is checked second and
            // reported inline with focus; a request is sent only when both are non-empty.
            if (findViewById<TextView>(R.id.tvIssue).text.toString().isEmpty()) {
                toast("Please Select an Issue")
            } else if (findViewById<EditText>(R.id.etSubject).text.toString().isEmpty()) {
                findViewById<EditText>(R.id.etSubject).requestFocus()
                findViewById<EditText>(R.id.etSubject).error = "Please Mention Subject"
            } else {
                raiseDispute(
                    userModel.cus_id,
                    dmtHistoryModel.dmt_trnx_id,
                    findViewById<TextView>(R.id.tvIssue).text.toString(),
                    findViewById<EditText>(R.id.etSubject).text.toString()
                )
            }
        }
    }


    private fun ShowBottomSheet() {
        // Inflated with a null parent because the dialog attaches the view when setContentView
        // runs.
        val view = layoutInflater.inflate(R.layout.layout_list_bottomsheet, null)
        view.findViewById<RecyclerView>(R.id.rvspinner).apply {
            layoutManager = LinearLayoutManager(this@RaiseDmtDisputeActivity)
            stringAdapter = StringBottomAdapter(context,stringModelArrayList,this@RaiseDmtDisputeActivity)
            adapter = stringAdapter
        }
        bottomSheetDialog = BottomSheetDialog(this,R.style.SheetDialog)
        bottomSheetDialog!!.setContentView(view)
        // After setContentView the view's parent is the sheet container, so
        // BottomSheetBehavior.from reads the behaviour from it; the peek height of 600 is in
        // pixels.
        val parent = view.parent as View
        val bottomSheetBehavior = BottomSheetBehavior.from(parent)
        bottomSheetBehavior.peekHeight = 600
        bottomSheetDialog!!.show()

    }

    /**
     * The adapter calls this with the chosen entry; its label goes into tvIssue, which the raise
     * button tests for emptiness.
     */
    override fun onClickAtOKButton(mobileRechargeModal: StringModel) {
        findViewById<TextView>(R.id.tvIssue).text = mobileRechargeModal.ListName
        bottomSheetDialog!!.dismiss()
    }

    private fun raiseDispute(
        cus_id: String,
        dmt_trnx_id: String,
        issue: String,
        subject: String
    ) {
        // The bar is shown before the network test, so the offline branch and the callback must
        // each hide it again.
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        // When no network is reported, no request is made and only a toast is shown.
        if (AppCommonMethods(this).isNetworkAvailable) {
            val mAPIcall = AppApiCalls(this, SUBMIT_DMT_DISPUTE, this)
            mAPIcall.submitDmtDispute(
                cus_id,
                dmt_trnx_id,
                issue,
                subject
            )
        } else {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Replies with any other flag are ignored.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {

        if (flag.equals(SUBMIT_DMT_DISPUTE)) {
            Log.e(SUBMIT_DMT_DISPUTE, result)
            // Expects a JSON object with a "status" string; getString throws a JSONException if
            // the key is absent.
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            // Matches by substring, so a status of "true" counts as success and "false" does not.
            if (status.contains("true")) {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
                toast("Dispute Raised Successfully")
                // With both fields cleared, another tap fails validation until a new issue is
                // picked and a subject typed.
                findViewById<TextView>(R.id.tvIssue).text = ""
                findViewById<EditText>(R.id.etSubject).setText("")
            } else {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
                toast("Failed to raise dispute")
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 123 is handled, and it simply repeats the USB debugging check.
        when (requestCode) {
            123 -> {
                UsbDebuggingChecker().checkUsbDebuggingStatus(this)
            }
        }
    }

    override fun onResume() {
        // Repeating the checks here makes them run again whenever the screen returns to the
        // foreground, not only when it is created.
        super.onResume()
        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        val pm = packageManager
        val rootDetector = RootDetector(pm)
        rootDetector.showMessageIsRootApp(this)
        val proxyChecker = ProxyChecker(this)
        proxyChecker.startChecking()
    }
}
