/*
 * Shows a menu of three passport screens (apply, process flow and tracking), and each tap goes
 * through open.
 */
package com.pelranix.esaypayall.passport

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.pelranix.esaypayall.R
import kotlinx.android.synthetic.main.activity_select_passport.*

/** Each passport screen reopens this menu on back, so opening one closes the menu. */
class SelectPassportActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_passport)
        // Back from this menu leaves without opening any passport screen.
        ivBackBtn.setOnClickListener { onBackPressed() }
        tvApplyPassport.setOnClickListener { open(ApplyForPassportActivity::class.java) }
        tvProcessFlowPassport.setOnClickListener { open(ProcessFlowPassportActivity::class.java) }
        tvTrackPassport.setOnClickListener { open(TrackPassportApplication::class.java) }
    }

    // Takes any activity class and starts it with an explicit intent; finish() runs right after,
    // so this menu is off the back stack.
    private fun open(screen: Class<*>) {
        startActivity(Intent(this, screen))
        finish()
    }
}
