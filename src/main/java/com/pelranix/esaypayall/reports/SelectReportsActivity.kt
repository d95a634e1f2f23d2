/*
 * Acts as a menu of reports. Each of four text views starts one report activity, and the back icon
 * behaves like the system back.
 */
package com.pelranix.esaypayall.reports

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.pelranix.esaypayall.R
import kotlinx.android.synthetic.main.activity_select_reports.*

class SelectReportsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_reports)
        ivBackBtn.setOnClickListener { onBackPressed() }
        // Each tap starts a new activity and keeps this menu on the back stack underneath it.
        tvRechargeEarning.setOnClickListener { startActivity(Intent(this, RechargeEarningReportsActivity::class.java)) }
        tvDmtEarning.setOnClickListener { startActivity(Intent(this, DmtEarningReportsActivity::class.java)) }
        tvAepsEarning.setOnClickListener { startActivity(Intent(this, AepsEarningReportActivity::class.java)) }
        tvAnalytics.setOnClickListener { startActivity(Intent(this, AnalyticsActivity::class.java)) }
    }
}
