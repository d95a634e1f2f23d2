/*
 * Shows the details of one driving-licence application passed in by the launching screen. onCreate
 * reads a serialized TrackDlModelClass from the intent extra "trackdlModel". It copies that
 * object's fields into the layout's text views with a ": " prefix and loads the signature image
 * with Glide. Vehicle class codes become readable labels, or their rows are hidden. Going back, by
 * the arrow or the system key, reopens TrackApplicationDrvingLicense and closes this screen.
 */
package com.pelranix.esaypayall.drivinglicense

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.model.TrackDlModelClass

class TrackDlApplicationDetails : AppCompatActivity() {
    /**
     * Set only in onCreate from the intent extra, and every later read in onCreate depends on that
     * assignment having happened.
     */
    lateinit var trackDlModelClass: TrackDlModelClass
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_track_dl_application_details)

        if (intent != null) {
            val data = intent
            // The safe cast gives null when the extra is absent or of another type, and the !!
            // then throws, so the launching screen must always put a TrackDlModelClass under this
            // key.
            trackDlModelClass = (data.getSerializableExtra("trackdlModel") as? TrackDlModelClass)!!
        }
        findViewById<ImageView>(R.id.ivbackApplication).setOnClickListener {
            onBackPressed()
        }

        findViewById<TextView>(R.id.tvNamedl).text = trackDlModelClass.customer_name
        findViewById<TextView>(R.id.tvApplicationNumber).text = ": "+trackDlModelClass.license_id
        findViewById<TextView>(R.id.tvApplicationDateDl).text =": "+ trackDlModelClass.license_apply_datetime
        findViewById<TextView>(R.id.tvEmailDl).text = ": "+trackDlModelClass.email_id
        findViewById<TextView>(R.id.tvContactNoDl).text = ": "+trackDlModelClass.mobile_no
        findViewById<TextView>(R.id.tvDob).text = ": "+ trackDlModelClass.birthdate
        findViewById<TextView>(R.id.tvFatherNamedl).text = ": "+trackDlModelClass.father_name
        findViewById<TextView>(R.id.tvCityDl).text = ": "+trackDlModelClass.city
        findViewById<TextView>(R.id.tvStateDl).text = ": "+trackDlModelClass.state
        findViewById<TextView>(R.id.tvPincodeDl).text = ": "+trackDlModelClass.pincode
        findViewById<TextView>(R.id.tvAadhaarNoDl).text = ": "+trackDlModelClass.aadhar_no
        findViewById<TextView>(R.id.tvDistrictDl).text = ": "+trackDlModelClass.district_name
        // When the value is "NA", the view keeps whatever text the layout gives it.
        if (!trackDlModelClass.rto_name.equals("NA")){
        findViewById<TextView>(R.id.tvNearRtoNameDl).text = ": "+trackDlModelClass.rto_name
        }
        if (!trackDlModelClass.tehsil_name.equals("NA")){
        findViewById<TextView>(R.id.tvTahsilNameDl).text = ": "+trackDlModelClass.tehsil_name
        }
        findViewById<TextView>(R.id.tvStateDl).text = ": "+trackDlModelClass.state
        findViewById<TextView>(R.id.tvRemarkdl).text = ": "+trackDlModelClass.remark
        // Only the codes MCWOG and MCWG get a label; any other value removes the row from the
        // layout with GONE, and the same holds for every four-wheeler value other than "LMV NTV".
        if (trackDlModelClass.two_wheeler.equals("MCWOG")){
            findViewById<TextView>(R.id.tvTwoWheelerDl).text = ": 1.Motor Cycle Without Gear"
        }else if(trackDlModelClass.two_wheeler.equals("MCWG")){
            findViewById<TextView>(R.id.tvTwoWheelerDl).text = ": 1.Motor Cycle With Gear"
        }else{
            findViewById<TextView>(R.id.tvTwoWheelerDl).visibility = View.GONE

        }
        if (trackDlModelClass.four_wheeler.equals("LMV NTV")){
        findViewById<TextView>(R.id.tvFourWheerDl).text = ": 2.Light Motor Vehicle as Non Transport Vehicle"
        }else{
            findViewById<TextView>(R.id.tvFourWheerDl).visibility = View.GONE
        }
        findViewById<TextView>(R.id.tvStatusdl).text = ": "+trackDlModelClass.status
        findViewById<TextView>(R.id.tvRemarkdl).text = ": "+trackDlModelClass.remark
        // If the signature URL fails to load, the track_application drawable is shown in its
        // place.
        Glide.with(this).load(trackDlModelClass.cus_signature).error(R.drawable.track_application).into(findViewById<ImageView>(R.id.ivSignature))

    }

    /**
     * After the default back handling finishes this screen, a new TrackApplicationDrvingLicense is
     * started explicitly instead of relying on the back stack; the arrow at the top routes through
     * here too.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(Intent(this,TrackApplicationDrvingLicense::class.java))
        finish()
    }
}
