/*
 * Shows the details of one ITR history entry passed in the intent extra "itrHistoryModel".
 * onCreate casts that extra to ItrHistoryModelclass, copies its text fields into the labels, and
 * uses Glide to load the bank statement and form 16 fields into the two image views.
 */
package com.pelranix.esaypayall.gstfilling

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.model.ItrHistoryModelclass
import kotlinx.android.synthetic.main.activity_itr_history_details.*

class ItrHistoryDetailsActivity : AppCompatActivity() {

    lateinit var itrHistoryModelclass: ItrHistoryModelclass

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_itr_history_details)

        // This non-null cast throws if the extra is missing or of another type, so any caller must
        // put this model in the intent.
        itrHistoryModelclass =
            intent.getSerializableExtra("itrHistoryModel") as ItrHistoryModelclass

        ivBackBtnItrhistoryDet.setOnClickListener {
            // Back opens a new ItrHistoryActivity, which loads the history again starting from its
            // empty-date request.
            startActivity(Intent(this, ItrHistoryActivity::class.java))
            finish()
        }

        tvAppliedDateItr.text = itrHistoryModelclass.itr_datetime
        tvStatusItr.text = itrHistoryModelclass.status
        tvApplicationNumberItr.text = itrHistoryModelclass.itr_id
        tvNameItr.text = itrHistoryModelclass.applied_name
        tvEmailItr.text = itrHistoryModelclass.applied_email_add
        tvContactNoItr.text = itrHistoryModelclass.applied_mob_no
        tvWhatsAppNoItr.text = itrHistoryModelclass.whatsapp_no
        tvPanNoItr.text = itrHistoryModelclass.pan_no
        tvAadhaarNoItr.text = itrHistoryModelclass.aadhar_no
        tvMediInsurenceItr.text = itrHistoryModelclass.mediclaim_insurance
        tvCategoryItr.text = itrHistoryModelclass.itr_category_name
        tvRemarkItr.text = itrHistoryModelclass.remark
        // Only this field gets a prefix; the amount is shown as the model holds it.
        tvTotalItr.text = "Amount Paid : ${itrHistoryModelclass.amount}"

        Glide.with(this)
            .load(itrHistoryModelclass.upload_bank_statement)
            .into(ivUploadbankItr)
        Glide.with(this)
            .load(itrHistoryModelclass.upload_form_16)
            .into(ivSalarySlipItr)

    }
}
