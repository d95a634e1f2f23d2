/*
 * Shows every field of one GST registration record on a read-only screen. The record arrives as a
 * serialized extra. Its applicant, business-address, residential-address, PAN and payment fields
 * are copied into text views, and the PAN image is loaded from its pan_img value. Back returns to
 * the registration history list.
 */
package com.pelranix.esaypayall.gstfilling

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.model.GstRegHistoryModel
import kotlinx.android.synthetic.main.activity_gst_reg_history_details.*

class GstRegHistoryDetailsActivity : AppCompatActivity() {
    lateinit var gstRegHistoryModel: GstRegHistoryModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gst_reg_history_details)

        ivBackBtnGstHistoryDet.setOnClickListener {
            onBackPressed()
        }

        // The extra must be present and of this type; otherwise the cast throws and the screen
        // cannot open.
        gstRegHistoryModel=intent.getSerializableExtra("gstRegHistoryModel") as GstRegHistoryModel

        tvAppliedDateGstReg.text=gstRegHistoryModel.add_datetime
        tvStatusGstReg.text=gstRegHistoryModel.gst_reg_status
        tvApplicationNumberGstReg.text=gstRegHistoryModel.reg_id

        tvNameGstReg.text=gstRegHistoryModel.person_name
        tvEmailGstReg.text=gstRegHistoryModel.email_add
        tvContactNoGstReg.text=gstRegHistoryModel.mobile_no
        tvWhatsAppNoGstReg.text=gstRegHistoryModel.whatsapp_no
        tvGenderGstReg.text=gstRegHistoryModel.gender

        tvEnterPrizeNameGstReg.text=gstRegHistoryModel.organization_name
        tvOrgTypeGstReg.text=gstRegHistoryModel.enterprise_name
        tvBusinessCatGstReg.text=gstRegHistoryModel.business_cat_name
        tvTalukaGstReg.text=gstRegHistoryModel.taluka
        tvDistrictGstReg.text=gstRegHistoryModel.district
        tvStateGstReg.text=gstRegHistoryModel.state
        tvLandmarkGstReg.text=gstRegHistoryModel.near_landmark
        tvPincodeGstReg.text=gstRegHistoryModel.pincode
        tvBAGstReg.text=gstRegHistoryModel.business_add

        tvTalukaRAGstReg.text=gstRegHistoryModel.residental_taluka
        tvDistrictRAGstReg.text=gstRegHistoryModel.residental_district
        tvStateGstRaReg.text=gstRegHistoryModel.residental_state
        tvLandmarkRaGstReg.text=gstRegHistoryModel.residental_near_landmark
        tvPincodeRaGstReg.text=gstRegHistoryModel.residental_pincode
        tvRAGstReg.text=gstRegHistoryModel.residential_address

        tvPanNoGstReg.text=gstRegHistoryModel.pan_no
        tvRemarkGstReg.text=gstRegHistoryModel.remark

        // Only the amount gets a label prefix; every other field is shown as stored.
        tvTotalGstReg.text="Amount Paid : "+gstRegHistoryModel.reg_amount
        // Glide fetches pan_img and sets it on the image view when it is ready, without blocking
        // onCreate.
        Glide.with(this).load(gstRegHistoryModel.pan_img).into(ivPanImgGstReg)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Back always opens GstRegistrationHistoryActivity anew and finishes this screen, so the
        // history list is rebuilt rather than resumed.
        startActivity(Intent(this, GstRegistrationHistoryActivity::class.java))
        finish()
    }
}
