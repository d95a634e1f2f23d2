/*
 * Shows one GST return filing record, passed in by the launching screen as a serializable intent
 * extra, by copying its fields into the labels of the details layout. Leaving, by the back icon or
 * system back, reopens the return history screen and closes this one.
 */
package com.pelranix.esaypayall.gstfilling

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.model.GstReturnHistoryModel

class GstReturnDetailsActivity : AppCompatActivity() {
    /**
     * Set once in onCreate from the "gstReturnHistoryModel" extra; the non-null cast throws if
     * that extra is absent or of another type.
     */
    lateinit var gstReturnHistoryModel: GstReturnHistoryModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gst_return_details)

        findViewById<ImageView>(R.id.ivBackBtnGrDet).setOnClickListener {
            onBackPressed()
        }

        //Get data passed through the intent
        gstReturnHistoryModel = intent.getSerializableExtra("gstReturnHistoryModel") as GstReturnHistoryModel

        //Set Data
        findViewById<TextView>(R.id.tvAppliedDateGR).setText(gstReturnHistoryModel.filing_datetime)
        findViewById<TextView>(R.id.tvStatusGR).setText(gstReturnHistoryModel.filing_status)
        findViewById<TextView>(R.id.tvApplicationNumberGR).setText(gstReturnHistoryModel.filing_id)
        findViewById<TextView>(R.id.tvNameGR).setText(gstReturnHistoryModel.applied_name)
        findViewById<TextView>(R.id.tvEmailGR).setText(gstReturnHistoryModel.applied_email_add)
        findViewById<TextView>(R.id.tvContactNoGR).setText(gstReturnHistoryModel.applied_mob_no)
        findViewById<TextView>(R.id.tvWhatsAppNoGR).setText(gstReturnHistoryModel.whatsapp_no)
        findViewById<TextView>(R.id.tvTypeOfReturnGR).setText(gstReturnHistoryModel.type_of_return)
        findViewById<TextView>(R.id.tvTypeOfReturnMsgGR).setText(gstReturnHistoryModel.type_of_return_msg)
        findViewById<TextView>(R.id.tvRemarkGR).setText(gstReturnHistoryModel.remark)
        // Only the amount follows a fixed label, so a value of 500 reads "Amount Paid : 500".
        findViewById<TextView>(R.id.tvTotalGR).setText("Amount Paid : " + gstReturnHistoryModel.amount)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Starts a new history screen after the default back handling has begun finishing this
        // one.
        startActivity(Intent(this, GstReturnHistoryActivity::class.java))
        finish()
    }
}
