/*
 * Menu screen for widow pensions. Three entries open the application form, the process-flow screen
 * and the history list. The back arrow and the system back both go through onBackPressed.
 */
package com.pelranix.esaypayall.SamajKalyanVibhag.widowPension

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.SamajKalyanVibhag.SelectSamajKalyanActivity
import com.pelranix.esaypayall.SamajKalyanVibhag.widowPension.applyWidowPension.WidowPensionPersonalInfoActivity
import com.pelranix.esaypayall.SamajKalyanVibhag.widowPension.processFlow.ProcessFlowWPActivity
import com.pelranix.esaypayall.SamajKalyanVibhag.widowPension.widowPensionHistory.WidowHistoryActivity
import kotlinx.android.synthetic.main.activity_widow_pension_select.*

class WidowPensionSelectActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_widow_pension_select)
        ivBackBtn.setOnClickListener { onBackPressed() }
        tvApplyWP.setOnClickListener { startActivity(Intent(this, WidowPensionPersonalInfoActivity::class.java)) }
        tvProcessFlowWP.setOnClickListener { startActivity(Intent(this, ProcessFlowWPActivity::class.java)) }
        tvHistoryWP.setOnClickListener { startActivity(Intent(this, WidowHistoryActivity::class.java)) }
    }

    /** Back returns to the Samaj Kalyan screen, as the old-age and divyang menus do. */
    override fun onBackPressed() {
        // super closes this screen as back normally does. The Samaj Kalyan screen is then started
        // as a new activity, and finish makes sure this menu does not stay behind it.
        super.onBackPressed()
        startActivity(Intent(this, SelectSamajKalyanActivity::class.java))
        finish()
    }
}
