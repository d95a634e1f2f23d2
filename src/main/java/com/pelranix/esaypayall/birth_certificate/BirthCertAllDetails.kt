/*
 * Displays one birth-certificate record passed as the Serializable "model" extra, copying its
 * fields into the text views. Two rows open InvoiceActivityTwo with a different document URL and
 * close this screen.
 */
package com.pelranix.esaypayall.birth_certificate

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.pelranix.esaypayall.R

import kotlinx.android.synthetic.main.activity_birth_cert_all_details.*

class BirthCertAllDetails : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_birth_cert_all_details)


        findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener {
            onBackPressed()
        }
        val model = intent.getSerializableExtra("model")
        // The cast throws if the extra is missing or is not a BirthCertificateReportModel, so
        // callers must put one under "model".
        val data = model as BirthCertificateReportModel


        // Only the status gets a label prefix; every other field is shown as its raw value.
        tvStatus1.setText("Status : " + data.status)
        tvName.setText(data.name)
        tvGender_birth.text = data.gender
        tvDOB_birth.text = data.date_of_birth
        tvDOB_birth1.text = data.dob_in_words
        tvDOB_place_birth.text = data.place_of_birth
        tvFather_birth.text = data.father_name
        tvFatherA_birth.text = data.father_adhar
        tvMotherN.text = data.mother_name
        tvMother_aa.text = data.mother_adhar
        tvVillage.text = data.town
        tvPost.text = data.post
        tvtahsil.text = data.tahsil
        tvdistrict.text = data.district
        tvstate.text = data.state
        tvpincode.text = data.pincode

        ll_layoutdetails_birth15.setOnClickListener {
            val bundle = Bundle()
            // This row passes birth_crt under "url"; the next row passes
            // certificate_upload_by_admin under the same key.
            bundle.putString("url",data.birth_crt)
            val iLogin = Intent(this, InvoiceActivityTwo::class.java)
            iLogin.putExtras(bundle)
            startActivity(iLogin)
            // finish closes the details, so back from InvoiceActivityTwo returns to the screen
            // below this one.
            finish()
        }
        ll_layoutdetails_birth16.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("url",data.certificate_upload_by_admin)
            val iLogin = Intent(this, InvoiceActivityTwo::class.java)
            iLogin.putExtras(bundle)
            startActivity(iLogin)
            finish()
        }
    }
}
