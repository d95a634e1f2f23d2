/*
 * Shows one widow-pension application, read-only. onCreate takes the model from the intent, copies
 * each text field into its TextView and has Glide load the photo, age-proof and death-certificate
 * images. Nothing is fetched, edited or saved here.
 */
package com.pelranix.esaypayall.SamajKalyanVibhag.widowPension.widowPensionHistory

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.model.WidowPensionHistoryModel

/**
 * Read-only detail screen for one widow-pension application, passed as a Serializable extra under
 * "details", as OldHistoryDetailsActivity is for old-age pensions, plus the death certificate.
 */
class WidowPensionDetailsActivity : AppCompatActivity() {

    /**
     * Set once in onCreate from the extra; because it is lateinit, reading it before that throws.
     */
    lateinit var item: WidowPensionHistoryModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_widow_pension_details)

        findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener {
            onBackPressed()
        }

        // The cast is not checked at compile time. If "details" is missing or holds another type,
        // onCreate throws and the screen never opens.
        item = intent.getSerializableExtra("details") as WidowPensionHistoryModel
        findViewById<TextView>(R.id.tvApplyDate).text = item.applied_datetime
        findViewById<TextView>(R.id.tvTitle).text = item.applicant_name
        findViewById<TextView>(R.id.tvApplicationId).text = item.application_id
        findViewById<TextView>(R.id.tvResidentType).text = item.resident_type
        findViewById<TextView>(R.id.tvDistrictName).text = item.district_name
        findViewById<TextView>(R.id.tvTownName).text = item.town_name
        findViewById<TextView>(R.id.tvWardName).text = item.ward_name
        findViewById<TextView>(R.id.tvVillageName).text = item.village_name
        findViewById<TextView>(R.id.tvGrampanchayatName).text = item.grampanchayat_name
        findViewById<TextView>(R.id.tvBlockName).text = item.block_name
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
        // A null status leaves the field empty instead of failing; otherwise it is shown in upper
        // case, so "pending" becomes "PENDING".
        findViewById<TextView>(R.id.tvStatusDP).text = item.application_status?.uppercase()
        // The amount is prefixed with the rupee sign and a space, so "500" shows as "₹ 500".
        findViewById<TextView>(R.id.tvAmount).text = "\u20b9 " + item.application_amount

        // Each image field is passed to Glide unchanged. Loading is asynchronous, and the request
        // is tied to this activity's lifecycle.
        Glide.with(this).load(item.photo_proof).into(findViewById<ImageView>(R.id.ivPhoto))
        Glide.with(this).load(item.age_proof).into(findViewById<ImageView>(R.id.ivBirthCert))
        Glide.with(this).load(item.death_crtf).into(findViewById<ImageView>(R.id.ivDeathCert))
    }
}
