/*
 * A menu that opens one of four GST history screens and finishes itself when it does, just like
 * the GST menu. Back leads one level up to SelectGstActivity rather than to the dashboard.
 */
package com.pelranix.esaypayall.gstfilling

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.pelranix.esaypayall.R
import kotlinx.android.synthetic.main.activity_select_gst_history.*

/** Each history screen reopens this menu on back, so opening one closes the menu. */
class SelectGstHistory : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_gst_history)
        ivBackBtn.setOnClickListener { onBackPressed() }
        tvGstRegistrationHistory.setOnClickListener { open(GstRegistrationHistoryActivity::class.java) }
        tvGstReturnHistory.setOnClickListener { open(GstReturnHistoryActivity::class.java) }
        tvGstRegChangeHistory.setOnClickListener { open(GstRegChangeHistoryActivity::class.java) }
        tvItrHistory.setOnClickListener { open(ItrHistoryActivity::class.java) }
    }

    // Finishing after starting removes this menu from the back stack.
    private fun open(screen: Class<*>) {
        startActivity(Intent(this, screen))
        finish()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The GST menu finished when it opened this one, so it is started again here.
        startActivity(Intent(this, SelectGstActivity::class.java))
        finish()
    }
}
