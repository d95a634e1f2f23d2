/*
 * Lets the user raise a dispute against one AEPS transaction received through the launching
 * intent. onCreate loads the saved user, reads the transaction record and fills a fixed list of
 * issue labels. Tapping the issue row opens a bottom sheet, and the adapter's callback copies the
 * chosen label into tvIssue. The submit button checks the issue and subject, then raiseDispute
 * sends the request tagged with SUBMIT_AEPS_DISPUTE, and onAPICallCompleteListner handles the
 * reply for that tag. The USB-debugging, root and proxy checker calls run in onCreate and again in
 * every onResume.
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
import com.pelranix.esaypayall.activities_aeps.aepshistory.AepsHistoryModel
import com.pelranix.esaypayall.adapters_recyclerview.StringBottomAdapter
import com.pelranix.esaypayall.authentication.ProxyChecker
import com.pelranix.esaypayall.authentication.RootDetector
import com.pelranix.esaypayall.authentication.UsbDebuggingChecker
import com.pelranix.esaypayall.model.StringModel
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs
import com.pelranix.esaypayall.utils.toast
import org.json.JSONObject

class RaiseAepsDispute : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener,
    StringBottomAdapter.ListAdapterListener {

    lateinit var userModel: UserModel
    /**
     * Assigned only when the intent carries extras. It must hold the "aepsHistory" record before
     * the submit button passes validation, because the submit handler reads its aeps_id.
     */
    lateinit var aepsHistoryModel: AepsHistoryModel
    /**
     * Stays null until ShowBottomSheet first runs, and each later call replaces it.
     * onClickAtOKButton dereferences it with !!, so it relies on a sheet having been shown first.
     */
    var bottomSheetDialog: BottomSheetDialog? = null
    lateinit var stringAdapter: StringBottomAdapter
    /**
     * Filled once in onCreate and handed to each new StringBottomAdapter, so every sheet shows the
     * same five labels.
     */
    var stringModelArrayList: ArrayList<StringModel> = ArrayList<StringModel>()

    /**
     * Tags the request in raiseDispute. The callback compares against the same tag, so replies for
     * other flags are ignored.
     */
    private val SUBMIT_AEPS_DISPUTE = "SUBMIT_AEPS_DISPUTE"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // On API 23 and above the status bar is painted black. On API 21–22 the light-status-bar
        // flag is set instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = resources.getColor(R.color.black, theme)
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            }
        }

        setContentView(R.layout.activity_raise_aeps_dispute)

        UsbDebuggingChecker().checkUsbDebuggingStatus(this)

        // Check if the device is rooted

        val packageManager = this.packageManager
        val rootDetector = RootDetector(packageManager)


        // Show a message to the user if the device is rooted
        rootDetector.showMessageIsRootApp(this)

        var proxyChecker = ProxyChecker(this)

        proxyChecker.startChecking() // Start checking for proxy

        val tvName = findViewById<Toolbar>(R.id.custToolbar).findViewById<ImageView>(R.id.ivBackBtn)
        tvName.setOnClickListener { onBackPressed() }

        //parse user model data
        val gson = Gson()
        val json = AppPrefs.getStringPref("userModel", this)
        // Expects a UserModel stored as JSON under the "userModel" preference key before this
        // screen opens. Its cus_id is sent with the dispute.
        userModel = gson.fromJson(json, UserModel::class.java)

        val extras: Bundle? = intent.extras

        if (extras != null) {
            aepsHistoryModel =
                extras.getSerializable("aepsHistory") as AepsHistoryModel
        }

        // The exact label text picked here becomes the issue string sent to the server, so
        // changing a label changes the submitted value.
        stringModelArrayList.add(StringModel("Transaction Pending"))
        stringModelArrayList.add(StringModel("Transaction Successful but Service not received"))
        stringModelArrayList.add(StringModel("Refund/Payment issue"))
        stringModelArrayList.add(StringModel("Transaction Failed but Money Debited"))
        stringModelArrayList.add(StringModel("Other"))

        findViewById<RelativeLayout>(R.id.ll_issue).setOnClickListener {
            ShowBottomSheet()
        }

        findViewById<Button>(R.id.btnRaiseDispute).setOnClickListener {

            // Validation runs in order. An empty issue gives only a toast. With an issue but an
            // empty subject, focus moves to etSubject and its error is shown. Only when both are
            // non-empty is the request sent.
            if (findViewById<TextView>(R.id.tvIssue).text.toString().length == 0) {
                this.toast("Please Select an Issue")

            } else if (findViewById<EditText>(R.id.etSubject).text.toString().length == 0) {
                findViewById<EditText>(R.id.etSubject).requestFocus()
                findViewById<EditText>(R.id.etSubject).error = "Please Mention Subject"
            } else {
                raiseDispute(
                    userModel.cus_id, aepsHistoryModel.aeps_id,
                    findViewById<TextView>(R.id.tvIssue).text.toString(),
                    findViewById<EditText>(R.id.etSubject).text.toString()
                )
            }

        }

    }

    /**
     * Builds a new adapter and dialog on each tap instead of reusing the old ones. This object is
     * passed as the listener, so a row click calls onClickAtOKButton.
     */
    private fun ShowBottomSheet() {
        val view: View = layoutInflater.inflate(R.layout.layout_list_bottomsheet, null)
        val rvSpinner: RecyclerView = view.findViewById(R.id.rvspinner)
        rvSpinner.layoutManager = LinearLayoutManager(this)
        stringAdapter = StringBottomAdapter(rvSpinner.getContext(), stringModelArrayList, this)
        val newListItem = view.findViewById<RecyclerView>(R.id.rvspinner)
        newListItem.adapter = stringAdapter

        bottomSheetDialog = BottomSheetDialog(this, R.style.SheetDialog)
        bottomSheetDialog!!.setContentView(view)

        // The inflated view has a parent only after setContentView on the dialog. Its container is
        // where BottomSheetBehavior is attached, so these lines must follow that call.
        val parent = view.parent as View
        val bottomSheetBehavior = BottomSheetBehavior.from(parent)
        // The peek height is given in pixels, so the visible height varies with screen density.
        bottomSheetBehavior.setPeekHeight(600)
        bottomSheetDialog!!.show()


    }

    /**
     * Shows the picked label in tvIssue and closes the sheet. That label is what the submit check
     * and raiseDispute later read.
     */
    override fun onClickAtOKButton(mobileRechargeModal: StringModel) {
        findViewById<TextView>(R.id.tvIssue).text = mobileRechargeModal.ListName
        bottomSheetDialog!!.dismiss()
    }

    private fun raiseDispute(cus_id: String, aeps_id: String, issue: String, subject: String) {

        // The progress bar is shown before the network check. It is hidden right away when
        // offline; otherwise the API callback hides it.
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val apiCall = AppApiCalls(this, SUBMIT_AEPS_DISPUTE, this)
            apiCall.submitAepsDispute(cus_id, aeps_id, issue, subject)
        } else {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Parsing throws if result is not JSON or has no "status" field. Any status containing "true"
     * counts as success. For example, "true" clears the form so the next dispute needs a new issue
     * and subject, while "false" keeps the inputs and shows the failure toast.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag.equals(SUBMIT_AEPS_DISPUTE)) {
            Log.e("SUBMIT_AEPS_DISPUTE", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)

            if (status.contains("true")) {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
                this.toast("Dispute Raised Successfully")
                findViewById<TextView>(R.id.tvIssue).text = ""
                findViewById<EditText>(R.id.etSubject).setText("")
            } else {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
                this.toast("Failed to raise dispute")
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 123) {
            // Check USB debugging status again
            UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        }
    }

    /**
     * Because onResume follows onCreate, the three checks run twice on first launch. They then run
     * again each time the screen returns to the foreground.
     */
    override fun onResume() {
        super.onResume()
        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        val packageManager = this.packageManager
        val rootDetector = RootDetector(packageManager)


        // Show a message to the user if the device is rooted
        rootDetector.showMessageIsRootApp(this)

        val proxyChecker = ProxyChecker(this)

        proxyChecker.startChecking() // Start checking for proxy
    }
}
