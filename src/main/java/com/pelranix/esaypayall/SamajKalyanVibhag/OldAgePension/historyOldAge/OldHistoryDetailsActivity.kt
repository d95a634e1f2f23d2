/*
 * Shows the full record of one pension application, read from the Serializable intent extra
 * "details" as an OldPensionHistoryModel. Each model field is written into its own TextView, with
 * the status in upper case and the amount prefixed with the rupee sign. The applicant photo and
 * age proof are loaded into ImageViews with Glide. If the extra is missing, onCreate throws and
 * the screen crashes before anything is shown.
 */
package com.pelranix.esaypayall.SamajKalyanVibhag.OldAgePension.historyOldAge

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.model.OldPensionHistoryModel

class OldHistoryDetailsActivity : AppCompatActivity() {

    lateinit var item: OldPensionHistoryModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_old_history_details)

        findViewById<ImageView>(R.id.ivBackBtnApplyDPD).setOnClickListener {
            onBackPressed()
        }


        val extras = intent.getSerializableExtra("details")
        if (extras == null) {
            // Thrown explicitly with the message of a failed non-null cast, so opening this screen
            // without "details" ends in a NullPointerException.
            throw NullPointerException("null cannot be cast to non-null type com.pelranix.esaypayall.model.OldPensionHistoryModel")
        } else {
            // An extra of any other Serializable type fails this cast with a ClassCastException.
            item = extras as OldPensionHistoryModel
            findViewById<TextView>(R.id.tvApplyDate).text = item.applied_datetime
            findViewById<TextView>(R.id.tvTitle).text = item.applicant_name
            findViewById<TextView>(R.id.tvApplicationId).text = item.application_id
            findViewById<TextView>(R.id.tvResidentType).text = item.resident_type
            findViewById<TextView>(R.id.tvDistrictName).text = item.district_name
            findViewById<TextView>(R.id.tvTownName).text = item.town_name
            findViewById<TextView>(R.id.tvWardName).text = item.ward_name
            findViewById<TextView>(R.id.tvTehsilName).text = item.tehsil_name
            findViewById<TextView>(R.id.tvAddress).text = item.applicant_address
            findViewById<TextView>(R.id.tvDobDp).text = item.date_of_birth
            findViewById<TextView>(R.id.tvGenderDp).text = item.applicant_gender
            findViewById<TextView>(R.id.tvGuardianDp).text = item.gaurdian_name
            findViewById<TextView>(R.id.tvCategoryDp).text = item.applicant_category
            findViewById<TextView>(R.id.tvMobileNoDp).text = item.applicant_mobile_no
            findViewById<TextView>(R.id.tvWhatsAppNoDp).text = item.applicant_whatsapp_no
            findViewById<TextView>(R.id.tvBankName).text = item.bank_name
            findViewById<TextView>(R.id.tvBranchName).text = item.branch_name
            findViewById<TextView>(R.id.tvAccNumberDP).text = item.applicant_accont_no
            findViewById<TextView>(R.id.tvIfscCodeDP).text = item.applicant_ifsc
            findViewById<TextView>(R.id.tvIncomeAppNoDP).text = item.income_application_no
            findViewById<TextView>(R.id.tvIncomeCertNoDP).text = item.income_crt_no
            // The safe call leaves a null status as null, and setting null on a TextView shows
            // empty text.
            findViewById<TextView>(R.id.tvStatusDP).text = item.application_status?.uppercase()
            findViewById<TextView>(R.id.tvAmount).text = "\u20b9 " + item.application_amount

            // The photo is loaded with no emptiness check and no error drawable, unlike the age
            // proof below.
            Glide.with(this).load(item.photo_proof).into(findViewById<ImageView>(R.id.ivPhoto))
            // The age proof is loaded only when non-empty; a failed load shows the add-photo
            // drawable. When it is empty, the ImageView keeps whatever the layout gives it.
            if (item.age_proof.isNotEmpty())
                Glide.with(this).load(item.age_proof)
                    .error(R.drawable.ic_baseline_add_a_photo_24)
                .into(findViewById<ImageView>(R.id.ivBirthCert))
        }
    }
}
