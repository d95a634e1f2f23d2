/*
 * Shows a menu of driving-licence services and sends each tap on a row to that service's own
 * screen. Five of the rows start their target activity and finish this one, so the menu is not
 * left behind them on the back stack. The back arrow and system back both start the dashboard
 * explicitly. The mock-test row only shows a toast.
 */
package com.pelranix.esaypayall.drivinglicense

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.pelranix.esaypayall.DashboardActivity
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.utils.toast

class SelectDrivingLicenseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_driving_license)

        findViewById<ImageView>(R.id.ivBackBtnSDL).setOnClickListener { onBackPressed() }
        findViewById<LinearLayout>(R.id.ll_applyDl).setOnClickListener {
            startActivity(Intent(this, ConfirmDlActivity::class.java))
            // Finishing here means a target screen must start this menu itself to return to it, as
            // TrackApplicationDrvingLicense does in its onBackPressed.
            finish()
        }
        findViewById<LinearLayout>(R.id.ll_trackApplicationdl).setOnClickListener {
            startActivity(Intent(this, TrackApplicationDrvingLicense::class.java))
            finish()
        }
        findViewById<LinearLayout>(R.id.ll_Download).setOnClickListener {
            startActivity(Intent(this, DownloadDrivingLicenseActivity::class.java))
            finish()
        }

        findViewById<LinearLayout>(R.id.ll_applyDlRenewal).setOnClickListener {
            startActivity(Intent(this, ApplyForDLRenewal::class.java))
            finish()
        }

        findViewById<LinearLayout>(R.id.ll_applyForTheftAndDamage).setOnClickListener {
            startActivity(Intent(this, ApplyForTheftDamageDuplicateDL::class.java))
            finish()
        }
        findViewById<LinearLayout>(R.id.ll_mockTest).setOnClickListener {

            toast(this, "Coming Soon")
        }


    }

    /**
     * After the default back handling, the dashboard is started explicitly and this activity
     * finished, so back from the menu lands on the dashboard.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(Intent(this, DashboardActivity::class.java))
        finish()
    }
}
