/*
 * Shows the old age pension menu and sends the user to the apply, process-flow or history screen.
 * On creation it parses the user JSON stored under "userModel" in AppPrefs into userModel. It then
 * attaches a click listener to each of the three menu rows. The back icon and the system back both
 * run onBackPressed, which returns the user to the Samaj Kalyan selection screen.
 */
package com.pelranix.esaypayall.SamajKalyanVibhag.OldAgePension

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.Gson
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.SamajKalyanVibhag.OldAgePension.applyOldPension.ApplyOldAgePensionPersonalActivity
import com.pelranix.esaypayall.SamajKalyanVibhag.OldAgePension.historyOldAge.OldAgePensionHistoryActivity
import com.pelranix.esaypayall.SamajKalyanVibhag.OldAgePension.processFlowOP.ProcessFlowOPActivity
import com.pelranix.esaypayall.SamajKalyanVibhag.SelectSamajKalyanActivity
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.utils.AppPrefs

class SelectOldAgePensionActivity : AppCompatActivity() {
    lateinit var userModel: UserModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_old_age_pension)

        val gson = Gson()
        val json = AppPrefs.getStringPref("userModel", this@SelectOldAgePensionActivity)
        // Expects the user JSON to already be saved under this key. Parsing runs before any
        // listener is attached.
        userModel = gson.fromJson(json, UserModel::class.java)

        findViewById<LinearLayout>(R.id.ll_applyOP).setOnClickListener {
                startActivity(Intent(this@SelectOldAgePensionActivity,
                    ApplyOldAgePensionPersonalActivity::class.java))

        }

        findViewById<LinearLayout>(R.id.ll_process_flowOP).setOnClickListener {
            startActivity(Intent(this@SelectOldAgePensionActivity,
                ProcessFlowOPActivity::class.java))
        }

        findViewById<LinearLayout>(R.id.ll_historyOP).setOnClickListener {
            startActivity(Intent(this@SelectOldAgePensionActivity,
                OldAgePensionHistoryActivity::class.java))
        }



        // Routes the back icon through onBackPressed so that both back paths follow the same
        // navigation.
        findViewById<ImageView>(R.id.ivBackBtndw).setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * After the default back handling, this explicitly starts the Samaj Kalyan selection screen
     * and finishes this one. The user lands there whatever the back stack holds.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(Intent(this@SelectOldAgePensionActivity, SelectSamajKalyanActivity::class.java))
        finish()
    }

}
