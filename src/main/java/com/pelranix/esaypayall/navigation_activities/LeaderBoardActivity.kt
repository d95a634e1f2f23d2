/*
 * Shows a ranked leaderboard and copies its first entry into a header. onCreate runs the USB
 * debugging, root and proxy checks, starts the request through getLeaderBoard, binds a
 * LeaderboardAdapter over leaderboardModelArrayList and wires the back button. When the response
 * flagged LEADERBOARD arrives, onAPICallCompleteListner fills that shared list, refreshes the
 * adapter and writes the first row's name and amount into tvName and tvAmount. onResume reruns the
 * three checks.
 */
package com.pelranix.esaypayall.navigation_activities

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.adapters_recyclerview.LeaderboardAdapter
import com.pelranix.esaypayall.authentication.ProxyChecker
import com.pelranix.esaypayall.authentication.RootDetector
import com.pelranix.esaypayall.authentication.UsbDebuggingChecker
import com.pelranix.esaypayall.model.LeaderboardModel
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods

import java.util.ArrayList

import org.json.JSONException
import org.json.JSONObject

import pl.droidsonroids.gif.GifTextView

class LeaderBoardActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {
    /**
     * Request flag given to AppApiCalls; only callbacks that carry the same flag are parsed here.
     */
    private val LEADERBOARD = "LEADERBOARD"
    lateinit var leaderboardAdapter: LeaderboardAdapter
    /**
     * Same instance the adapter reads. The callback appends to it and nothing clears it, so its
     * order follows the server's array and row 0 feeds the header.
     */
    var leaderboardModelArrayList: ArrayList<LeaderboardModel> = java.util.ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_leader_board)
        UsbDebuggingChecker().checkUsbDebuggingStatus(this);
        val packageManager: PackageManager = packageManager
        val rootDetector = RootDetector(packageManager)
        rootDetector.showMessageIsRootApp(this)
        ProxyChecker(this).startChecking()
        getLeaderBoard()
        val rvLeaderRank = findViewById<RecyclerView>(R.id.rvLeaderRank)
        rvLeaderRank.layoutManager = LinearLayoutManager(this)
        leaderboardAdapter = LeaderboardAdapter(rvLeaderRank.context, leaderboardModelArrayList)
        findViewById<RecyclerView>(R.id.rvLeaderRank).adapter = leaderboardAdapter

        // The back arrow behaves exactly like the system back action.
        findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener {
           onBackPressed()
        }

    }

    /**
     * Shows the progress GIF and starts the leaderboard request when the network is available.
     * Otherwise it hides the GIF and shows an "Internet Error" toast, leaving the list and header
     * unchanged.
     */
    fun getLeaderBoard() {
        findViewById<GifTextView>(R.id.progress_bar).visibility = View.VISIBLE
        val isInternetAvailable = AppCommonMethods(this).isNetworkAvailable()
        if (isInternetAvailable) {
            val mAPIcall = AppApiCalls(this, LEADERBOARD, this)
            mAPIcall.getLeaderBoard()
        } else {
            findViewById<GifTextView>(R.id.progress_bar).visibility = View.GONE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }


    @Throws(JSONException::class)
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag.equals(LEADERBOARD)) {
            Log.e(LEADERBOARD, result)
            val jsonObj = JSONObject(result)
            val status = jsonObj.getString("status")
            Log.e("status", status)
            // Only a status containing "true" is parsed. Any other status just hides the GIF and
            // leaves the list and header as they were.
            if (status.contains("true")) {
                findViewById<GifTextView>(R.id.progress_bar).visibility = View.GONE
                val dataArray = jsonObj.getJSONArray("result")
                val dataArraySize = dataArray.length()
                // Rows are added in the order of the result array, so index 0 below is whatever
                // element the server sends first.
                for (i in 0 until dataArraySize) {
                    val notifyObjJson = dataArray.getJSONObject(i)
                    val fundRecieveHistoryModel = Gson().fromJson(notifyObjJson.toString(), LeaderboardModel::class.java)
                    leaderboardModelArrayList.add(fundRecieveHistoryModel)
                }
                findViewById<RecyclerView>(R.id.rvLeaderRank).adapter!!.notifyDataSetChanged()
                // The top entry is shown in the header
                if (leaderboardModelArrayList.isNotEmpty()) {
                    findViewById<TextView>(R.id.tvName).text = leaderboardModelArrayList.get(0).cus_name
                    findViewById<TextView>(R.id.tvAmount).text = resources.getString(R.string.Rupee) + " " + leaderboardModelArrayList.get(0).amt
                }
            } else {
                findViewById<GifTextView>(R.id.progress_bar).visibility = View.GONE
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 123 reruns only the USB debugging check.
        if (requestCode == 123) {
            UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        }
    }

    override fun onResume() {
        super.onResume()
        // The checks run on every resume, not just on creation, so they also apply when returning
        // from another screen or app.
        UsbDebuggingChecker().checkUsbDebuggingStatus(this);
        //detect root
        val packageManager: PackageManager = packageManager
        val rootDetector = RootDetector(packageManager)
        rootDetector.showMessageIsRootApp(this)

        //detect proxy
        ProxyChecker(this).startChecking()

    }
}
