/*
 * Read-only detail screen for one Udyog registration history entry, passed as a serializable extra
 * named "selectedItem". onCreate copies each field of that model into its own TextView once. There
 * is no network call and no state beyond the model, so the screen shows exactly what the previous
 * screen passed.
 */
package com.pelranix.esaypayall.udyog_registration

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.model.UdyogRegistrationHistoryModel

class UarApplicationDetailsActivity : AppCompatActivity(){

    /**
     * Assigned in onCreate before any TextView is filled.
     */
    lateinit var udyogHistoryModel: UdyogRegistrationHistoryModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_uar_application_details)
        // Uses the default back handling, which finishes this screen and returns to whatever
        // launched it.
        findViewById<ImageView>(R.id.ivBackBtnUarDetails).setOnClickListener {
            onBackPressed()
        }
        // The launching screen must put a UdyogRegistrationHistoryModel under "selectedItem". An
        // absent or different extra makes this cast throw, and the screen fails to open.
        udyogHistoryModel = intent.getSerializableExtra("selectedItem") as UdyogRegistrationHistoryModel
        findViewById<TextView>(R.id.tvStatusUarDetails).text =udyogHistoryModel.reg_status
        findViewById<TextView>(R.id.tvAppliedDateUarDetails).text =udyogHistoryModel.reg_add_datetime
        findViewById<TextView>(R.id.tvApplicationNumberUarDetails).text =udyogHistoryModel.reg_id
        findViewById<TextView>(R.id.tvNameUarDetails).text =udyogHistoryModel.applicant_aadhar_name
        findViewById<TextView>(R.id.tvEmailUarDetails).text =udyogHistoryModel.applicant_email
        findViewById<TextView>(R.id.tvContactNoUarDetails).text =udyogHistoryModel.applicant_mobile_no
        findViewById<TextView>(R.id.tWhatsAppNoUarDetails).text =udyogHistoryModel.are_you_on_whatsapp
        findViewById<TextView>(R.id.tvAadhaarNoUarDetails).text =udyogHistoryModel.applicant_aadhar_no
        findViewById<TextView>(R.id.tvSocialCategoryUarDetails).text =udyogHistoryModel.category_name
        findViewById<TextView>(R.id.tvGenderUarDetails).text =udyogHistoryModel.applicant_gender
        findViewById<TextView>(R.id.tvEntityUarDetails).text =udyogHistoryModel.entity_name
        findViewById<TextView>(R.id.tvApplicantPanNoUarDetails).text =udyogHistoryModel.applicant_pan_no
        findViewById<TextView>(R.id.tvfirmShopNameUarDetails).text =udyogHistoryModel.firm_shop_name
        findViewById<TextView>(R.id.tvGstNoUarDetails).text =udyogHistoryModel.do_you_have_gst_no
        findViewById<TextView>(R.id.tvRemarkUarDetails).text =udyogHistoryModel.reg_remark
        // Only the amount gets a label. For example, a registration_amt of "500" shows "Amount
        // Paid : 500".
        findViewById<TextView>(R.id.tvTotalAmountUarDetails).text ="Amount Paid : "+udyogHistoryModel.registration_amt
    }
}
