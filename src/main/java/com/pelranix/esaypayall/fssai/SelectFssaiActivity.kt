package com.pelranix.esaypayall.fssai

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.pelranix.esaypayall.DashboardActivity
import com.pelranix.esaypayall.R
import kotlinx.android.synthetic.main.activity_select_fssai.*

/** Each FSSAI screen reopens this menu on back, so opening one closes the menu. */
class SelectFssaiActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_fssai)
        ivBackBtn.setOnClickListener { onBackPressed() }
        tvApplyFssai.setOnClickListener { open(ApplyFssaiActivity::class.java) }
        tvProcessFlowFssai.setOnClickListener { open(ProcessFlowFssaiActivity::class.java) }
        tvTrackFssai.setOnClickListener { open(TrackFssaiApplicationHistoryActivity::class.java) }
    }

    private fun open(screen: Class<*>) {
        startActivity(Intent(this, screen))
        finish()
    }

    /** The dashboard closed itself when it opened this menu. */
    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(Intent(this, DashboardActivity::class.java))
        finish()
    }
}
