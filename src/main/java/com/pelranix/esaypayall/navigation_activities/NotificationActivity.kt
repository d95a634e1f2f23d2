/*
 * Lists the signed-in customer's notifications and records how many there are. onCreate colours
 * the status bar, runs the USB debugging, root and proxy checks, reads the userModel JSON stored
 * in AppPrefs and requests notifications for its cus_id. Each response flagged
 * NOTIFICATION_HISTORY empties notificationArrayList and refills it. It then saves the row count
 * under NOTIFICATION_COUNT and builds a fresh NotificationAdapter over the list. onResume reruns
 * the three checks.
 */
package com.pelranix.esaypayall.navigation_activities

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.adapters_recyclerview.NotificationAdapter
import com.pelranix.esaypayall.authentication.ProxyChecker
import com.pelranix.esaypayall.authentication.RootDetector
import com.pelranix.esaypayall.authentication.UsbDebuggingChecker
import com.pelranix.esaypayall.model.NotificationModel
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs

import java.util.ArrayList

import org.json.JSONException
import org.json.JSONObject

class NotificationActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {
    /**
     * The flag's value is NOTIFICATION_HISTORY, and callbacks are matched against that value, not
     * against the constant's name.
     */
    private val GET_ALL_NOTIFICATION = "NOTIFICATION_HISTORY"
    lateinit var userModel: UserModel
    /**
     * Counts the rows in the latest response. It is reset to zero at the start of each callback,
     * so it ends equal to the result array's length; a 3-element array gives 3.
     */
    var oldcount: Int =0

    var notificationArrayList: ArrayList<NotificationModel> = java.util.ArrayList()
     lateinit var notificationAdapter: NotificationAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // From API 23 the status bar is set to colorPrimary. On API 21 and 22, only the
        // light-status-bar flag and system bar background drawing are set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = resources.getColor(R.color.colorPrimary,theme)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }
        setContentView(R.layout.activity_notification)
        UsbDebuggingChecker().checkUsbDebuggingStatus(this@NotificationActivity)
             val packageManager: PackageManager = packageManager
        val rootDetector = RootDetector(packageManager)
        rootDetector.showMessageIsRootApp(this)
        ProxyChecker(this).startChecking()
        findViewById<Toolbar>(R.id.custToolbar).findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener {
            onBackPressed()
        }
        val gson = Gson()
        val json = AppPrefs.getStringPref("userModel", this)
        // Expects a userModel JSON saved under the "userModel" key before this screen opens; its
        // cus_id selects whose notifications are fetched.
        userModel = gson.fromJson(json, UserModel::class.java)
        getAllNotification(userModel.cus_id)
    }

    fun getAllNotification(cus_id: String) {
        // Here the indicator is a ProgressBar, and it is hidden with INVISIBLE, which keeps its
        // layout space.
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        val isInternetAvailable = AppCommonMethods(this).isNetworkAvailable()
        if (isInternetAvailable) {
            val mAPIcall = AppApiCalls(this, GET_ALL_NOTIFICATION, this)
            mAPIcall.getAllNotification(cus_id)
        } else {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    @Throws(JSONException::class)
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag.equals(GET_ALL_NOTIFICATION)) {
            // The counter reset, the hiding of the bar and the list clear all happen before the
            // status is checked. A response whose status lacks "true" therefore leaves the list
            // empty and stores no count.
            oldcount=0
            findViewById<ProgressBar>(R.id.progress_bar).visibility=View.INVISIBLE
            notificationArrayList.clear()
            Log.e(GET_ALL_NOTIFICATION, result)
            val jsonObj = JSONObject(result)
            val status = jsonObj.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                val dataArray = jsonObj.getJSONArray("result")
                val dataArraySize = dataArray.length()
                for (i in 0 until dataArraySize) {
                    oldcount++
                    val notifyObjJson = dataArray.getJSONObject(i)
                    val notificationModel = Gson().fromJson(notifyObjJson.toString(), NotificationModel::class.java)
                    notificationArrayList.add(notificationModel)
                }
                // The count is written only for a true status; for example, a 5-row response
                // stores 5 under NOTIFICATION_COUNT.
                AppPrefs.putIntegerPref("NOTIFICATION_COUNT", oldcount, this)
                val rvNotification = findViewById<RecyclerView>(R.id.rvNotification)
                // The layout manager and a new adapter are set on each response rather than in
                // onCreate. Each adapter wraps notificationArrayList itself.
                rvNotification.layoutManager = LinearLayoutManager(this)
                notificationAdapter = NotificationAdapter(rvNotification.context, notificationArrayList)
                // findViewById on a View also matches the view's own id, so this returns
                // rvNotification itself.
                rvNotification.findViewById<RecyclerView>(R.id.rvNotification).adapter = notificationAdapter
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 123 reruns only the USB debugging check; other codes go only to the
        // superclass.
        if (requestCode == 123) {
            UsbDebuggingChecker().checkUsbDebuggingStatus(this@NotificationActivity)
        }
    }

    override fun onResume() {
        super.onResume()
        UsbDebuggingChecker().checkUsbDebuggingStatus(this@NotificationActivity)
        //detect root
        val packageManager: PackageManager = packageManager
        val rootDetector = RootDetector(packageManager)
        rootDetector.showMessageIsRootApp(this)

        //detect proxy
        ProxyChecker(this).startChecking()
    }
}
