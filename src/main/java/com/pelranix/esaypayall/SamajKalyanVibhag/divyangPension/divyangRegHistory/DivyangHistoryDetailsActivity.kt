/*
 * Shows the full record of one disability pension application handed over by the history list.
 * onCreate takes the record from the launching intent and copies its text fields into the matching
 * TextViews. It then loads the passport photo and the two certificate images with Glide. Apart
 * from those image loads the screen makes no requests and holds no state beyond the record.
 */
package com.pelranix.esaypayall.SamajKalyanVibhag.divyangPension.divyangRegHistory

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.model.DivyangPensionHistoryModel

class DivyangHistoryDetailsActivity : AppCompatActivity() {

    /**
     * Set only in onCreate from the intent extra; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var item: DivyangPensionHistoryModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_divyang_history_details)

        findViewById<ImageView>(R.id.ivBackBtnApplyDPD).setOnClickListener {
            onBackPressed()
        }

        // The launching screen must put a DivyangPensionHistoryModel under the key "details". A
        // missing extra is null, and casting null to this non-null type throws, so the activity
        // would crash here.
        item = intent.getSerializableExtra("details") as DivyangPensionHistoryModel

        findViewById<TextView>(R.id.tvApplyDate).text = item.application_add_datetime
        findViewById<TextView>(R.id.tvTitle).text = item.applicant_name
        findViewById<TextView>(R.id.tvApplicationId).text = item.application_id
        findViewById<TextView>(R.id.tvResidentType).text = item.resident_type
        findViewById<TextView>(R.id.tvDistrictName).text = item.district_name
        findViewById<TextView>(R.id.tvTownName).text = item.town_name
        findViewById<TextView>(R.id.tvWardName).text = item.ward_name
        findViewById<TextView>(R.id.tvTehsilName).text = item.tehsil_name
        findViewById<TextView>(R.id.tvAddress).text = item.address
        findViewById<TextView>(R.id.tvDobDp).text = item.dob
        findViewById<TextView>(R.id.tvGenderDp).text = item.gender
        findViewById<TextView>(R.id.tvGuardianDp).text = item.guardian_name
        findViewById<TextView>(R.id.tvCategoryDp).text = item.category
        findViewById<TextView>(R.id.tvMobileNoDp).text = item.mobile_no
        findViewById<TextView>(R.id.tvWhatsAppNoDp).text = item.whatsapp_no
        findViewById<TextView>(R.id.tvBankName).text = item.bank_name
        findViewById<TextView>(R.id.tvBranchName).text = item.branch_name
        findViewById<TextView>(R.id.tvAccNumberDP).text = item.account_no
        findViewById<TextView>(R.id.tvIfscCodeDP).text = item.ifsc_code
        findViewById<TextView>(R.id.tvIncomeAppNoDP).text = item.income_application_no
        findViewById<TextView>(R.id.tvIncomeCertNoDP).text = item.income_certificate_no
        findViewById<TextView>(R.id.tvDisablityTypeDP).text = item.disability_type
        findViewById<TextView>(R.id.tvDisablityPercent).text = item.disability_percentage
        findViewById<TextView>(R.id.tvCertIssueDate).text = item.disability_cert_issue_date
        findViewById<TextView>(R.id.tvUuidNO).text = item.udid_no
        findViewById<TextView>(R.id.tvStatusDP).text = item.status
        // Only the amount gets a prefix: an amount of "500" is shown as "₹ 500".
        findViewById<TextView>(R.id.tvAmount).text = "₹ " + item.amount

        // The photo is loaded with no error drawable, so a failed load leaves the view without a
        // Glide image.
        Glide.with(this).load(item.pass_size_photo).into(findViewById<ImageView>(R.id.ivPhoto))

        // An empty certificate URL skips the load, so the view keeps the image set in the layout.
        // A non-empty URL that fails to load falls back to the add-photo drawable.
        if (item.dob_certificate.length != 0)
            Glide.with(this).load(item.dob_certificate).error(R.drawable.ic_baseline_add_a_photo_24).into(findViewById<ImageView>(R.id.ivBirthCert))

        // Same empty-string guard as the birth certificate, but with no error drawable on failure.
        if (item.disability_certificate.length != 0)
            Glide.with(this).load(item.disability_certificate).into(findViewById<ImageView>(R.id.ivDisabityCert))
    }

}
