/*
 * Collects the personal details for a driving licence application and passes them on to the
 * document upload screen. On creation it requests the district and RTO lists, and choosing a
 * district requests that district's tahsil list. Each response comes back through
 * onAPICallCompleteListner, keyed by the flag string given to AppApiCalls. That method parses the
 * JSON "message" array into models and binds them to the matching autocomplete field. Clicks in
 * those dropdowns store the chosen ids, and the Next button packs the ids and the typed text into
 * a DrivingLicenseModel sent to DrivingLicenseUploadDocument as the "personal_date" extra.
 */
package com.pelranix.esaypayall.drivinglicense

import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView.OnItemClickListener
import android.widget.ArrayAdapter
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.microatm.TahsilNameModel
import com.pelranix.esaypayall.model.DistrictModel
import com.pelranix.esaypayall.model.DrivingLicenseModel
import com.pelranix.esaypayall.model.RtoNameModel
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.toast
import kotlinx.android.synthetic.main.activity_personal_info_dl.*
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Calendar

/**
 * Passing `this` as the listener to each AppApiCalls makes every network result arrive at
 * onAPICallCompleteListner here.
 */
class PersonalInfoDlActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {

    /**
     * Built only after every check in the Next handler passes, so it stays null until then.
     */
    var drivingLicenseModel: DrivingLicenseModel? = null
    /**
     * Reassigned on each iteration of the RTO parsing loop; the usable data lives in rtoNameList.
     */
    lateinit var rtoListModel: RtoNameModel
    private val rtoNameList: MutableList<RtoNameModel> = ArrayList()
    /**
     * Set only by a click in the RTO dropdown and empty until then; the Next handler checks it
     * against rtoNameList together with the field text.
     */
    var rtoNameId : String = ""

    lateinit var tahsilNameModel: TahsilNameModel
    private val tahsilNameList: MutableList<TahsilNameModel> = ArrayList()
    /**
     * Cleared whenever the district changes or a tahsil request fails, so a tahsil from the
     * previous district is not sent with the new one.
     */
    var tahsilNameId : String = ""

    lateinit var districtModel: DistrictModel
    private val districtList: MutableList<DistrictModel> = ArrayList()
    /**
     * Set by a district dropdown click and passed as the last constructor argument of
     * DrivingLicenseModel.
     */
    var districtId : String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personal_info_dl)

        // Both requests start at once and share one progress bar, so whichever response arrives
        // first hides it while the other may still be pending.
        getDistrict()

        getRtoNameDl()

        btnNext.setOnClickListener {

            val rto = etRtoName.text.toString()
            // The RTO passes only if some list entry has the stored rtoNameId and a toString equal
            // to the field text. For example, picking an RTO and then editing one letter fails,
            // and so does an empty list.
            if (rto.isEmpty() || rtoNameList.none { it.rto_id == rtoNameId && it.toString() == rto }) {
                etRtoName.requestFocus()
                etRtoName.setError("Please Enter RTO Name ")
            } else {
                // The remaining fields are checked in order, and only for emptiness; the first
                // empty one gets focus and an error, and the later ones are not checked.
                val name = etYourName.text.toString()
                if (name.isEmpty()) {
                    etYourName.requestFocus()
                    etYourName.setError("Please Enter Your Name ")
                } else {
                    val fatherName = etFatherName.text.toString()
                    if (fatherName.isEmpty()) {
                        etFatherName.requestFocus()
                        etFatherName.setError("Please Enter Father Name ")
                    } else {
                        val birthDate = etbirthDate.text.toString()
                        if (birthDate.isEmpty()) {
                            etbirthDate.requestFocus()
                            etbirthDate.setError("Please Enter Birth Date ")
                        } else {
                            val city = etCity.text.toString()
                            if (city.isEmpty()) {
                                etCity.requestFocus()
                                etCity.setError("Please Enter City ")
                            } else {
                                val state = etState.text.toString()
                                if (state.isEmpty()) {
                                    etState.requestFocus()
                                    etState.setError("Please Enter State ")
                                } else {
                                    val pinCode = etPinCode.text.toString()
                                    if (pinCode.isEmpty()) {
                                        etPinCode.requestFocus()
                                        etPinCode.setError("Please Enter Pin Code ")
                                    }    else {

                                        val intent = Intent(this, DrivingLicenseUploadDocument::class.java)
                                        // District and tahsil are not validated here, so
                                        // districtId and tahsilNameId may still be empty; the
                                        // three empty strings fill constructor positions this
                                        // screen does not collect.
                                        drivingLicenseModel = DrivingLicenseModel(rtoNameId,tahsilNameId,etYourName.text.toString(), etFatherName.text.toString(), 
                                            etbirthDate.text.toString(), etState.text.toString(), etCity.text.toString(), 
                                            etPinCode.text.toString(), "","","", districtId)
                                        // An object passed through putExtra has to be Serializable
                                        // or Parcelable, so DrivingLicenseModel must keep one of
                                        // these forms.
                                        intent.putExtra("personal_date", drivingLicenseModel)
                                        startActivity(intent)
                                        // Finishing removes this screen from the back stack, so
                                        // pressing back on the upload screen does not return here.
                                        finish()
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // The birth date is filled by the picker dialog on click.
        etbirthDate.setOnClickListener { TodatePicker() }

        ivBackBtn.setOnClickListener { onBackPressed()  }

    }

    /**
     * Shows the progress bar before the connectivity check; when offline it hides the bar again
     * and shows a toast, and no request is sent.
     */
    private fun getRtoNameDl() {

        pbPersonalInfo.visibility = View.VISIBLE

        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, "GET_RTO_NAME",this)
            mAPIcall.getRtoName()
        } else {
            pbPersonalInfo.visibility = View.GONE
            toast(this, getString(R.string.error_internet))
        }
    }

    private fun getDistrict() {
        pbPersonalInfo.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, "GET_DISTRICT", this)
            mAPIcall.getDistrict()
        }
        else {
            pbPersonalInfo.visibility = View.GONE
            toast(this, getString(R.string.error_internet))
        }
    }

    /**
     * Called from the district click handler with the newly chosen id; the response returns under
     * the "GET_TAHSIL_NAMES" flag.
     */
    private fun getTahsilNameDl(districtId: String) {
        pbPersonalInfo.visibility = View.VISIBLE

        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, "GET_TAHSIL_NAMES", this)
            mAPIcall.getTahsilName(districtId)
        } else {
            pbPersonalInfo.visibility = View.GONE
            toast(this, getString(R.string.error_internet))
        }
    }

    /**
     * Opens on today's date and writes an unpadded year-month-day string. For example, 5 March
     * 2001 arrives as mMonth 2, which becomes "2001-3-5".
     */
    fun TodatePicker(){
        val c = Calendar.getInstance()
        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DAY_OF_MONTH)
        val dpd = DatePickerDialog(
            this,
            { view, mYear, mMonth, mDay ->

                // DatePicker months are zero-based
                val mmMonth = mMonth + 1
                val date = "$mYear-$mmMonth-$mDay"
                etbirthDate.text = date

            }, year, month, day
        )

        dpd.show()
    }

    /**
     * Only defers to the default behaviour; the back icon's click handler routes through it.
     */
    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * The JSONObject constructor, getString and getJSONArray throw on malformed text or missing
     * keys, and nothing here catches that.
     */
    @Throws(JSONException::class)
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        // Each flag block clears its list before refilling it, so a repeated response replaces the
        // earlier entries instead of appending to them.
        if (flag == "GET_RTO_NAME" && flag == "GET_RTO_NAME") {
            pbPersonalInfo.visibility = View.GONE
            rtoNameList.clear()
            Log.e("GET_RTO_NAME", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            // The check uses contains rather than equality, so any status string that includes
            // "true" counts as success.
            if (status.contains("true")) {
                // This local array shadows the result parameter for the rest of the block.
                val result: JSONArray = jsonObject.getJSONArray("message")
                val length = result.length()
                for (i in 0 until length) {
                    val resultObject = result.getJSONObject(i)
                    // Each element is serialised again and decoded by Gson, so the JSON keys must
                    // match RtoNameModel's property names.
                    rtoListModel = Gson().fromJson(resultObject.toString(), RtoNameModel::class.java)
                    rtoNameList.add(rtoListModel)
                }
                setRtoNameList()
            } else {
                val message1 = jsonObject.getString("message")
                toast(this, message1)
            }
        }

        // Same parsing shape as the RTO block, filling districtList and binding the district
        // dropdown.
        if (flag == "GET_DISTRICT" && flag == "GET_DISTRICT") {
            pbPersonalInfo.visibility = View.GONE
            districtList.clear()
            Log.e("GET_DISTRICT", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                val result: JSONArray = jsonObject.getJSONArray("message")
                val length = result.length()
                for (i in 0 until length) {
                    val resultObject = result.getJSONObject(i)
                    districtModel =
                        Gson().fromJson(resultObject.toString(), DistrictModel::class.java)
                    districtList.add(districtModel)
                }
                setDistrictList()
            } else {
                val message1 = jsonObject.getString("message")
                toast(this, message1)
            }
        }

        // Runs after each district selection, replacing whatever tahsils the previous district
        // returned.
        if (flag == "GET_TAHSIL_NAMES" && flag == "GET_TAHSIL_NAMES") {
            pbPersonalInfo.visibility = View.GONE
            tahsilNameList.clear()
            Log.e("GET_TAHSIL_NAMES", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                val result: JSONArray = jsonObject.getJSONArray("message")
                val length = result.length()
                for (i in 0 until length) {
                    val resultObject = result.getJSONObject(i)
                    tahsilNameModel =
                        Gson().fromJson(resultObject.toString(), TahsilNameModel::class.java)
                    tahsilNameList.add(tahsilNameModel)
                }
                setTahsilNameList()
            } else {
                val message1 = jsonObject.getString("message")
                toast(this, message1)
                // Rebinding the now-empty list removes the previous district's tahsils from the
                // dropdown, and the field text and id are reset with it.
                setTahsilNameList()
                etTehsilName.setText("")
                tahsilNameId = ""
            }
        }
    }

    /**
     * ArrayAdapter displays each model through its toString, so that text is what the user sees
     * and types against.
     */
    private fun setTahsilNameList() {

        val tahstilNamesList =
            ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, tahsilNameList)

        etTehsilName.setAdapter(tahstilNamesList)

        etTehsilName.threshold = 0

        // The item is read from the adapter rather than from tahsilNameList by index, so positions
        // stay correct while the dropdown is filtered.
        etTehsilName.onItemClickListener = OnItemClickListener { parent, view, position, id ->

            tahsilNameId = (parent.getItemAtPosition(position) as TahsilNameModel).tehsil_id
        }
    }

    private fun setDistrictList() {

        val districtNamesList =
            ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, districtList)

        etDistrictName.setAdapter(districtNamesList)

        etDistrictName.threshold = 0

        // Picking a district clears the tahsil text and id before requesting the new district's
        // tahsils.
        etDistrictName.onItemClickListener = OnItemClickListener { parent, view, position, id ->

            districtId = (parent.getItemAtPosition(position) as DistrictModel).district_id
            etTehsilName.setText("")
            tahsilNameId = ""

            getTahsilNameDl(districtId)
        }
    }

    private fun setRtoNameList() {

        val rtoNamesList =
            ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, rtoNameList)

        etRtoName.setAdapter(rtoNamesList)

        etRtoName.threshold = 0

        // Only a click sets rtoNameId; typing text does not, which is why the Next handler checks
        // the id and the text together.
        etRtoName.onItemClickListener = OnItemClickListener { parent, view, position, id ->

            rtoNameId = (parent.getItemAtPosition(position) as RtoNameModel).rto_id
        }
    }

}
