/*
 * A menu that opens one of six GST screens. It finishes itself whenever it opens a screen, so this
 * menu is not on the back stack behind them. Back from here starts the dashboard again, since the
 * dashboard finished when it opened this menu.
 */
package com.pelranix.esaypayall.gstfilling

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.pelranix.esaypayall.DashboardActivity
import com.pelranix.esaypayall.R
import kotlinx.android.synthetic.main.activity_select_gst.*

/** Each GST screen reopens this menu on back, so opening one closes the menu. */
class SelectGstActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_gst)
        ivBackBtn.setOnClickListener { onBackPressed() }
        tvGstRegistration.setOnClickListener { open(GstRegistrationActivity::class.java) }
        tvGstReturn.setOnClickListener { open(GstReturnActivity::class.java) }
        tvGstRegistrationChanges.setOnClickListener { open(GstRegistrationChangesActivity::class.java) }
        tvItr.setOnClickListener { open(ItrGstActivity::class.java) }
        tvGstSupport.setOnClickListener { open(GstSupportActivity::class.java) }
        tvGstHistory.setOnClickListener { open(SelectGstHistory::class.java) }
    }

    // Starting the screen before finishing keeps the new screen as the only one left on the stack.
    private fun open(screen: Class<*>) {
        startActivity(Intent(this, screen))
        finish()
    }

    /** The dashboard closed itself when it opened this menu. */
    override fun onBackPressed() {
        // super ends this screen; the dashboard is then started fresh.
        super.onBackPressed()
        startActivity(Intent(this, DashboardActivity::class.java))
        finish()
    }
}
