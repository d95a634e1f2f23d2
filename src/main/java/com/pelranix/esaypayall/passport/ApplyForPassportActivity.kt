/*
 * Collects a passport applicant's details and hands them to UploadPassportDocumentActivity. The
 * Next button checks the fields in a fixed order (category, name, email, contact, Aadhaar, page
 * count) and stops at the first failure, putting an error on that field and focusing it. When
 * every check passes, the category and tatkal checkboxes are merged into one category code. That
 * code and the field values go out as intent extras, and this screen finishes. Back, from the icon
 * or the system, returns to SelectPassportActivity.
 */
package com.pelranix.esaypayall.passport

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import androidx.appcompat.app.AppCompatActivity
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.utils.toast
import kotlinx.android.synthetic.main.activity_apply_for_passport.*

class ApplyForPassportActivity : AppCompatActivity() {

    // Set only after validation passes; it ends as new_passport or reissue_passport, or one of
    // those with a _tatkal suffix.
    var passport_category= ""
    var tatkal_service= ""
    // Updated when a dropdown entry is picked; the "pages" extra sent on Next is read from
    // et_page's text instead.
    var selectedPage=""

    private val pageList= ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apply_for_passport)

        // The two icons swap visibility with the details block, so only one of ivReadMore and
        // ivReadLess is shown at a time.
        ivReadMore.setOnClickListener {
            ll_readMore.visibility= View.VISIBLE
            ivReadMore.visibility= View.GONE
            ivReadLess.visibility= View.VISIBLE
        }

        ivReadLess.setOnClickListener {
            ll_readMore.visibility= View.GONE
            ivReadMore.visibility= View.VISIBLE
            ivReadLess.visibility= View.GONE
        }

        ivBackBtnApplypp.setOnClickListener {
            onBackPressed()
        }

        // Clearing first keeps the two page options from being added twice if this code runs
        // again.
        pageList.clear()
        pageList.add("36")
        pageList.add("60")
        val dropDownAdapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_dropdown_item,
            pageList
        )
        et_page!!.setAdapter(dropDownAdapter)
        // A threshold of 0 lets the dropdown offer its entries before the user types anything.
        et_page!!.threshold = 0
        et_page.setOnItemClickListener { parent, _, position, _ ->
            selectedPage = parent.getItemAtPosition(position).toString()
        }

        btnNextPP.setOnClickListener {

            // New or reissue must be checked; tatkal on its own does not satisfy this.
            if (!(cb_newPassport.isChecked || cb_Reissue.isChecked)){
                toast("Please Select Passport Category")
            }else{
                val name= etNameOfApplicantPP.text.toString()
                if (name.isEmpty()){
                    etNameOfApplicantPP.error=  "Enter Your Name Please"
                    etNameOfApplicantPP.requestFocus()
                }else{

                    val email = etEmailPP.text.toString()
                    if (email.isEmpty() || !android.util.Patterns.EMAIL_ADDRESS.matcher(email)
                            .matches()
                    ) {
                        etEmailPP.error =
                            "Enter a valid email address"
                        etEmailPP.requestFocus()
                    } else {
                        val contact = etContactNoPP.text.toString()
                        // Only a minimum length is enforced: 9 digits fails, while 10 or more
                        // passes.
                        if (contact.isEmpty() || contact.length < 10) {
                            etContactNoPP.error = "Enter Valid Contact Number"
                            etContactNoPP.requestFocus()
                        } else {
                            val adhar = etAdharCardNoPP.text.toString()
                            // As with the contact number, only a minimum is checked: 11 characters
                            // fail and 12 or more pass.
                            if (adhar.isEmpty() || adhar.length < 12) {
                                etAdharCardNoPP.error = "Enter valid Aadhaar Number"
                                etAdharCardNoPP.requestFocus()
                            } else {

                                // Tests the field text, so a typed value passes as well as a
                                // picked entry.
                                if (et_page.text.toString().isEmpty()) {
                                    et_page!!.error = "Select Page Number Please"
                                    et_page!!.requestFocus()
                                } else {


                                // If both boxes are checked, new passport wins; for example, new
                                // plus tatkal yields "new_passport_tatkal".
                                if (cb_newPassport.isChecked) {
                                    passport_category= "new_passport"
                                }else if (cb_Reissue.isChecked){
                                    passport_category= "reissue_passport"
                                }

                                if (cb_tatkal_service.isChecked) {
                                    if (cb_newPassport.isChecked){
                                        passport_category= "new_passport_tatkal"
                                    }else if (cb_Reissue.isChecked){
                                        passport_category= "reissue_passport_tatkal"
                                    }

                                }

                                    val assignIntent1 =
                                        Intent(this, UploadPassportDocumentActivity::class.java)
                                    assignIntent1.putExtra("passport_category", passport_category)
                                    assignIntent1.putExtra("applicant_name", name)
                                    assignIntent1.putExtra("applicant_email", email)
                                    assignIntent1.putExtra("applicant_phone", contact)
                                    assignIntent1.putExtra("applicant_aadhar_no", adhar)
                                    assignIntent1.putExtra("pages", et_page.text.toString())

                                    startActivity(assignIntent1)
                                    // Finishing removes this form from the back stack once the
                                    // details have been passed on.
                                    finish()

                                }
                            }
                        }
                    }
                }

            }

        }


    }

    // Back always ends up at SelectPassportActivity, and the back icon in the form goes through
    // this path too.
    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(Intent(this, SelectPassportActivity::class.java))
        finish()
    }


}
