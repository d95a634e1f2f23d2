/*
 * Acts as the divyang pension menu: three rows open the apply, information and history screens. On
 * creation the stored "userModel" preference JSON is parsed into userModel. Back navigation, from
 * both the header arrow and the system back action, goes through the onBackPressed override, so it
 * always returns to SelectSamajKalyanActivity.
 */
package com.pelranix.esaypayall.SamajKalyanVibhag.divyangPension

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.SamajKalyanVibhag.SelectSamajKalyanActivity
import com.pelranix.esaypayall.SamajKalyanVibhag.divyangPension.applydivyangpension.ApplyDivyangPersonalInfoActivity
import com.pelranix.esaypayall.SamajKalyanVibhag.divyangPension.divyangRegHistory.DivyangRegHistoryActivity
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.utils.AppPrefs

class SelectDivyangPensionActivity : AppCompatActivity() {
    /**
     * Filled in onCreate and not read anywhere else in this class.
     */
    lateinit var userModel: UserModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_divyang_pension)

        var gson = Gson()
        val json = AppPrefs.getStringPref("userModel", this)
        // If the preference holds no valid JSON for UserModel, Gson throws or yields no object
        // here, so this screen depends on the user record saved earlier.
        userModel = gson.fromJson(json, UserModel::class.java)

        findViewById<ImageView>(R.id.ivBackBtndw).setOnClickListener {
            onBackPressed()
        }

        findViewById<LinearLayout>(R.id.ll_applyDw).setOnClickListener {
            startActivity(Intent(this, ApplyDivyangPersonalInfoActivity::class.java))
        }
        findViewById<LinearLayout>(R.id.ll_process_flow).setOnClickListener {
            // Despite the row id, this opens the information screen with eligibility text and the
            // video link.
            startActivity(Intent(this, TrackApplcationPfActivity::class.java))
        }
        findViewById<LinearLayout>(R.id.llDPHistory).setOnClickListener {
            startActivity(Intent(this, DivyangRegHistoryActivity::class.java))
        }
    }


    override fun onBackPressed() {
        // super closes this screen, and the explicit start then makes the selection screen the
        // destination, whatever was below in the stack.
        super.onBackPressed()
        startActivity(Intent(this,SelectSamajKalyanActivity::class.java))
        finish()
    }
}
