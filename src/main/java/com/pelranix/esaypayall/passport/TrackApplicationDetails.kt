/*
 * Displays one passport application received from the previous screen. onCreate takes the
 * PassportReportModel from the launching intent and copies its text fields into labelled views. It
 * then loads the applicant's document images with Glide. Back, from the toolbar button or the
 * system, reopens TrackPassportApplication and finishes this activity.
 */
package com.pelranix.esaypayall.passport

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.model.PassportReportModel

class TrackApplicationDetails : AppCompatActivity() {

    /**
     * Assigned first thing in onCreate, before any view reads it.
     */
    lateinit var passportReportModel: PassportReportModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_track_application_details)

        // Precondition: the caller must put a PassportReportModel under "trackPPModel". If the
        // extra is missing, casting null to this non-null type throws, and the screen fails to
        // open.
        passportReportModel =
            intent.getSerializableExtra("trackPPModel") as PassportReportModel

        findViewById<TextView>(R.id.tvStatusPP).text = passportReportModel.passport_status
        findViewById<TextView>(R.id.tvApplicationNumberPP).text = passportReportModel.passport_id
        findViewById<TextView>(R.id.tvNamePP).text = passportReportModel.passport_applicant
        findViewById<TextView>(R.id.tvEmailPP).text = passportReportModel.applicant_email
        findViewById<TextView>(R.id.tvContactNoPP).text = passportReportModel.applicant_phone
        findViewById<TextView>(R.id.tvAadhaarNoPP).text = passportReportModel.applicant_aadhar_no
        findViewById<TextView>(R.id.tvCategoryPP).text = passportReportModel.passport_category
        findViewById<TextView>(R.id.tvRemarkPP).text = passportReportModel.remark
        // Only the amount gets a label prefix; the other fields are shown exactly as stored in the
        // model.
        findViewById<TextView>(R.id.tvTotalPP).text = "Amount Paid : "+passportReportModel.pass_amount

        //Application Images

        Glide.with(this).load(passportReportModel.applicant_aadhar_img).into(findViewById<ImageView>(R.id.ivAadhaarImgPP))
        // Glide fetches each document image asynchronously and binds it to this activity's
        // lifecycle, so loads stop once the activity is destroyed.
        Glide.with(this).load(passportReportModel.applicant_pancard_img).into(findViewById<ImageView>(R.id.ivPanImgPP))
        Glide.with(this).load(passportReportModel.applicant_voter_id_img)
            .into(findViewById<ImageView>(R.id.ivVoterIdImgPP))
        Glide.with(this).load(passportReportModel.applicant_birthcer_or_10th)
            .into(findViewById<ImageView>(R.id.ivBirthCertPP))
        Glide.with(this).load(passportReportModel.applicant_driving_license)
            .into(findViewById<ImageView>(R.id.ivDlLicensePP))

        // The toolbar button goes through onBackPressed, so both back paths share the same
        // navigation.
        findViewById<ImageView>(R.id.ivBackBtnpp).setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * After the default back handling, this explicitly starts TrackPassportApplication and
     * finishes this screen.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(Intent(this, TrackPassportApplication::class.java))
        this.finish()
    }

}
