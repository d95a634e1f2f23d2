/*
 * Collects a disability-pension applicant's personal and address details and hands them to
 * BankDetailsDivyangPensionActivity in a Bundle. On creation it requests four lists: district,
 * village, town and category. The replies arrive in onAPICallCompleteListner, which tells them
 * apart by the flag string given to AppApiCalls, parses the JSON "result" array into the model
 * lists and rebinds the matching autocomplete dropdown. Choosing a village requests its gram
 * panchayats, choosing a gram panchayat requests its blocks, and choosing a town requests its
 * wards, so the dependent lists fill in that order. Dropdown clicks and radio groups store ids and
 * choices in the select* fields, which the Next button checks before goToNextActivity builds the
 * Bundle.
 */
package com.pelranix.esaypayall.SamajKalyanVibhag.divyangPension.applydivyangpension

import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.model.BlockDpModel
import com.pelranix.esaypayall.model.CategoryDpModel
import com.pelranix.esaypayall.model.DistrictModelDPModel
import com.pelranix.esaypayall.model.GrampanchayatDpModel
import com.pelranix.esaypayall.model.TownDPModel
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.model.VillageDPModel
import com.pelranix.esaypayall.model.WardDpModel
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs
import com.pelranix.esaypayall.utils.toast
import java.util.Calendar
import kotlinx.android.synthetic.main.activity_apply_divyang_personal_info.*
import org.json.JSONException
import org.json.JSONObject

/**
 * Passes itself as the third AppApiCalls argument in every request method below, so all replies
 * come back through onAPICallCompleteListner.
 */
class ApplyDivyangPersonalInfoActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {
    /**
     * Set in onCreate from stored JSON. Of its members, only cus_id is read, when goToNextActivity
     * fills the Bundle.
     */
    lateinit var userModel: UserModel
    /**
     * Backing lists for the dropdown ArrayAdapters, which show each model through its toString.
     * The district, village, town and category lists are only appended to. The ward, gram
     * panchayat and block lists are cleared whenever a new reply for them arrives, because their
     * contents depend on the parent item picked.
     */
    private val dsitrictList: MutableList<DistrictModelDPModel> = ArrayList()
    private val villageList: MutableList<VillageDPModel> = ArrayList()
    private val grampanchayatList: MutableList<GrampanchayatDpModel> = ArrayList()
    private val blockList: MutableList<BlockDpModel> = ArrayList()
    private val TownDPList: MutableList<TownDPModel> = ArrayList()
    private val wardDPList: MutableList<WardDpModel> = ArrayList()
    private val categoryDPList: MutableList<CategoryDpModel> = ArrayList()

    /**
     * These fields hold the ids from dropdown clicks, not the visible text. An empty string means
     * nothing has been picked, and that is what the Next checks test. Typing in a field without
     * picking an entry leaves its id unchanged. selectedResidentid holds "rural" or "urban",
     * selectedGender holds "male", "female" or "other", and selectWhatsApp holds "Yes" or "No".
     */
    var selectDist:String=""
    var selectVillage:String=""
    var selectGrampanchayat:String=""
    var selectBlock:String=""
    var selectTown:String=""
    var selectWard:String=""
    var selectedResidentid:String=""
    var selectedGender:String=""
    var selectCategory:String=""
    var selectWhatsApp:String=""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apply_divyang_personal_info)

        // Only the top-level lists are requested here. Gram panchayat, block and ward lists need a
        // parent id, so the dropdown click handlers request them later.
        getDistrict_DP()
        getVillage_DP()
        getTown_DP()
        getCategory_DP()

        // Deserializes the user saved by AppPrefs under the "userModel" key.
        val gson = Gson()
        val json = AppPrefs.getStringPref("userModel", this)
        userModel = gson.fromJson(json, UserModel::class.java)

        // The two icons swap so only one shows at a time, matching whether ll_readMore is
        // expanded.
        ivReadMore.setOnClickListener {
            ll_readMore.visibility = View.VISIBLE
            ivReadMore.visibility = View.GONE
            ivReadLess.visibility = View.VISIBLE
        }
        ivReadLess.setOnClickListener {
            ll_readMore.visibility = View.GONE
            ivReadMore.visibility = View.VISIBLE
            ivReadLess.visibility = View.GONE
        }
        ivBackBtnApplywp.setOnClickListener {
            onBackPressed()
        }
        // Shows only the address section for the chosen resident type and records that type. Picks
        // already made in the hidden section stay in their fields and are still put in the Bundle.
        radioGroup.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.cb_Rural_ResidentDP -> {

                    llRural.visibility=View.VISIBLE
                    llUrban.visibility=View.GONE

                    selectedResidentid="rural"

                }
                R.id.cb_urban_ResidentDP -> {


                    llRural.visibility=View.GONE
                    llUrban.visibility=View.VISIBLE
                    selectedResidentid="urban"

                }

            }
        }

        // Records gender as a lowercase word. It stays empty until a button is checked, which the
        // Next checks reject.
        radioGender.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.cb_Male_DP -> {

                    selectedGender="male"

                }
                R.id.cb_Female_DP -> {

                    selectedGender="female"
                }
                R.id.cb_Other_DP -> {

                    selectedGender="other"
                }
            }
        }

        // The WhatsApp number row is visible only for "Yes". Both the Next checks and
        // goToNextActivity compare this value ignoring case.
        radioWhatsApp.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.cb_Yes_DP -> {
                    selectWhatsApp="Yes"
                    llWhatsAppNo.visibility=View.VISIBLE

                }
                R.id.cb_No_DP -> {
                    selectWhatsApp="No"
                    llWhatsAppNo.visibility=View.GONE
                }
            }
                }

        // The date of birth field is filled by the picker rather than typed, so clicking it opens
        // FromdatePicker.
        etDobDP!!.setOnClickListener(View.OnClickListener {
            FromdatePicker()
        })
    // Checks run in a fixed order and stop at the first failure. A failed text field gets focus
    // and an inline error, while a missing choice shows a toast. Only when all common checks pass
    // does the else branch check the rural or urban location chain.
    btnNextDP.setOnClickListener{

        if(etNameOfApplicantDP.text.toString().isEmpty()){
            etNameOfApplicantDP.requestFocus()
            etNameOfApplicantDP.error="Please enter your name"

        }

        else if(selectDist.isEmpty()){
            toast(this,"Please select a district")
        }

        else if(selectedResidentid.isEmpty()){
            toast(this,"Please Select Resident Type")
        }

        else if(selectedResidentid.isEmpty()){
            toast(this,"Please Select Resident Type")
        }

        else if(etTehsilDP.text.toString().isEmpty()){
            etTehsilDP.requestFocus()
            etTehsilDP.error="Please enter tahsil"
        }

        else if(etCompleteAddressDP.text.toString().isEmpty()){
            etCompleteAddressDP.requestFocus()
            etCompleteAddressDP.error="Please enter Address"
        }

        else if(etDobDP.text.toString().isEmpty()){
            toast(this,"Please enter Date of Birth")
        }

        else if(selectedGender.isEmpty()){
            toast(this,"Please select Gender")
        }
        else if(etFatherNameDP.text.toString().isEmpty()){
            etFatherNameDP.requestFocus()
            etFatherNameDP.error="Please enter father or husband name"
        }
        else if(selectCategory.isEmpty()){
            toast(this,"Please select category")
        }
        else if(etMobileNoDP.text.toString().isEmpty()||etMobileNoDP.text.toString().length<10){
            etMobileNoDP.requestFocus()
            etMobileNoDP.error="Please enter valid mobile number"
        }
        else if(selectWhatsApp.isEmpty()){
            toast(this,"Are you on whats app")
        }
        else if(selectWhatsApp.equals("Yes", ignoreCase = true) && (etWhatsAppNoDP.text.toString().isEmpty()||etWhatsAppNoDP.text.toString().length < 10)){
            etWhatsAppNoDP.requestFocus()
            etWhatsAppNoDP.error="Please enter valid whats app number"
        }
        else {

            Log.d("selectedResidentid",selectedResidentid)
            // The rural chain checks village, then gram panchayat, then block, the same order in
            // which those lists can be loaded. The urban chain checks town, then ward.
            // goToNextActivity runs only at the end of a complete chain.
            if (selectedResidentid.isNotEmpty()) {
                Log.d("selectedResidentid1",selectedResidentid)

                if (selectedResidentid == "rural") {
                    if (selectVillage.isEmpty()) {
                        toast(this,"Please Select Village")
                    }
                    else{
                        if (selectGrampanchayat.isEmpty()) {
                            toast(this,"Please Select Grampanchayat")
                        }
                        else{
                            if (selectBlock.isEmpty()) {
                                toast(this,"Please Select Block")
                            }
                            else{
                                goToNextActivity()
                            }
                        }

                    }

                } else if (selectedResidentid == "urban") {
                    if (selectTown.isEmpty()) {
                        toast(this,"Please Select Town")
                    }
                    else{
                        if (selectWard.isEmpty()) {
                            toast(this,"Please Select Ward")
                        }
                       else{
                            goToNextActivity()
                        }

                    }

                }
            }
        }

            }

        }

    /**
     * Packs the form into a Bundle for BankDetailsDivyangPensionActivity. Location values are ids
     * set by the dropdown clicks; name, tehsil, date, guardian, mobile number and address are taken
     * as typed, and the WhatsApp number only when the WhatsApp answer is Yes (else ""). Keys for
     * both resident types are always put, and those for the unchosen type hold whatever was last
     * picked, or "".
     */
    fun goToNextActivity() {

        val bundle = Bundle()
        bundle.putString("cus_id", userModel.cus_id)
        bundle.putString("district", selectDist)
        bundle.putString("resident_type", selectedResidentid)
        bundle.putString("town", selectTown)
        bundle.putString("ward", selectWard)
        bundle.putString("village", selectVillage)
        bundle.putString("gram_panchayat", selectGrampanchayat)
        bundle.putString("block", selectBlock)
        bundle.putString("tehsil", etTehsilDP.getText().toString())
        bundle.putString("applicant_name", etNameOfApplicantDP.getText().toString())
        bundle.putString("gender", selectedGender)
        bundle.putString("date_of_birth", etDobDP.getText().toString())
        bundle.putString("gurdian", etFatherNameDP.getText().toString())
        // Unlike the location keys, "category" carries the visible text of et_CategoryDP, not the
        // selectCategory id.
        bundle.putString("category", et_CategoryDP.getText().toString())
        bundle.putString("mobile_no", etMobileNoDP.getText().toString())
        bundle.putString("whatsapp_number", if (selectWhatsApp.equals("Yes", ignoreCase = true)) etWhatsAppNoDP.getText().toString() else "")
        bundle.putString("address", etCompleteAddressDP.getText().toString())

        // The Bundle goes in as intent extras, so the next screen reads these keys from its
        // intent. This screen stays on the back stack.
        val intent = Intent(this,BankDetailsDivyangPensionActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)



    }


    /**
     * Opens a DatePickerDialog on today's date and writes the picked date into etDobDP.
     */
    fun FromdatePicker() {
        val c = Calendar.getInstance()
        val year = c[Calendar.YEAR]
        val month = c[Calendar.MONTH]
        val day = c[Calendar.DAY_OF_MONTH]
        val dpd = DatePickerDialog(this, { _, mYear, mMonth, mDay ->

            var mmMonth = mMonth
            // DatePickerDialog reports months from 0, so 1 is added. Picking 5 March 2000 gives
            // mMonth 2 and the string "5/3/2000", without zero padding.
            mmMonth = mmMonth + 1
            var date = "$mDay/$mmMonth/$mYear"

            // The built string is passed to convertDateFormat with the patterns "dd/MM/yyyy" and
            // "yyyy-MM-dd", and the field shows the toString of its result.
            etDobDP!!.setText(AppCommonMethods.convertDateFormat("dd/MM/yyyy", "yyyy-MM-dd", date).toString())
        }, year, month, day)
        dpd.show()
    }

  //get district
    private fun getDistrict_DP() {
        // Each request method follows this pattern: check the network, then build AppApiCalls with
        // a flag that onAPICallCompleteListner matches exactly. When offline, it only shows
        // R.string.error_internet, so the matching dropdown stays empty until another request is
        // made.
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, "GET_DISTRICT", this)
            mAPIcall.getDistrict_DP()
        } else {
            val string = getString(R.string.error_internet)
            toast(this,string)
        }
    }

    //get village
    private fun getVillage_DP() {
        if (AppCommonMethods(this).isNetworkAvailable()) {
            // The flag "GET_VILLAGE_DP" selects the village branch of the reply handler.
            val mAPIcall = AppApiCalls(this, "GET_VILLAGE_DP", this)
            mAPIcall.getVillage_DP()
        } else {
            val string = getString(R.string.error_internet)
            toast(this,string)
        }
    }

    //get town
    private fun getTown_DP() {
        if (AppCommonMethods(this).isNetworkAvailable()) {
            // The town reply fills TownDPList; wards are requested per town from the town click.
            val mAPIcall = AppApiCalls(this, "GET_TOWN_DP", this)
            mAPIcall.getTownDP()
        } else {
            val string = getString(R.string.error_internet)
            toast(this,string)
        }
    }

    //get category
    private fun getCategory_DP() {
        if (AppCommonMethods(this).isNetworkAvailable()) {
            // The category reply fills the dropdown whose click sets selectCategory.
            val mAPIcall = AppApiCalls(this, "GET_CATEGORY_DP", this)
            mAPIcall.getCategory_DP()
        } else {
            val string = getString(R.string.error_internet)
            toast(this,string)
        }
    }

    //grampanchayat
    private fun getGrampanchayat_DP(village_id:String) {
        // Called from the village click with the picked village_id. The reply replaces
        // grampanchayatList.
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, "GET_GRAMPANCHAYAT_DP", this)
            mAPIcall.getGramPanchayat_DP(village_id)
        } else {
            val string = getString(R.string.error_internet)
            toast(this,string)
        }
    }

    //getward
    private fun getWardDP(townId: String) {
        // Called from the town click with the picked town_id. The reply replaces wardDPList.
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, "GET_WARD_DP", this)
            mAPIcall.getWard_DP(townId)
        } else {
            val string = getString(R.string.error_internet)
            toast(this,string)
        }

    }

    //getblock
    private fun getBlockDP(grampanchayatId: String) {
        // Called from the gram panchayat click with the picked grampanchayat_id. The reply
        // replaces blockList.
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, "GET_BLOCK_DP", this)
            mAPIcall.getBlockDP(grampanchayatId)
        } else {
            val string = getString(R.string.error_internet)
            toast(this,string)
        }

    }






    /**
     * Dispatches on the flag. Each branch parses the reply as a JSONObject and accepts it only if
     * "status", read as a string, contains "true". It then re-serializes each element of the
     * "result" array and turns it into a model with Gson. A reply without "status", or an accepted
     * one without a "result" array, throws JSONException. The adapter is rebound after every
     * element added, so once the loop ends the dropdown holds the full list.
     */
    @Throws(JSONException::class)
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {

        // Appends without clearing. The district list is requested only from onCreate.
        if (flag == "GET_DISTRICT") {
            Log.e("GET_DISTRICT", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)

            if (status.contains("true")) {
                val cast = jsonObject.getJSONArray("result")

                val length = cast.length()


                for (i in 0 until length) {
                    val notifyObjJson = cast.getJSONObject(i)
                    val districtModel: DistrictModelDPModel = Gson().fromJson(
                        notifyObjJson.toString(),
                        DistrictModelDPModel::class.java
                    )
                    dsitrictList.add(districtModel)

                    setSchoolAdapter()
                }

            }
        }
        // Clears the list and rebinds before looking at the status, so a failed or empty reply
        // leaves the ward dropdown empty instead of showing the previous town's wards.
        if (flag == "GET_WARD_DP") {
            Log.e("GET_WARD_DP", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            wardDPList.clear()
            setWardDP()

            if (status.contains("true")) {
                val cast = jsonObject.getJSONArray("result")

                val length = cast.length()


                for (i in 0 until length) {
                    val notifyObjJson = cast.getJSONObject(i)
                    val wardModel: WardDpModel = Gson().fromJson(
                        notifyObjJson.toString(),
                        WardDpModel::class.java
                    )
                    wardDPList.add(wardModel)

                    setWardDP()
                }

            }
        }
        // Appends without clearing. The town list is requested only from onCreate.
        if (flag == "GET_TOWN_DP") {
            Log.e("GET_TOWN_DP", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)

            if (status.contains("true")) {
                val cast = jsonObject.getJSONArray("result")

                val length = cast.length()


                for (i in 0 until length) {
                    val notifyObjJson = cast.getJSONObject(i)
                    val townModel: TownDPModel = Gson().fromJson(
                        notifyObjJson.toString(),
                        TownDPModel::class.java
                    )
                    TownDPList.add(townModel)

                    setTownDP()
                }

            }
        }
        // Appends without clearing. The village list is requested only from onCreate.
        if (flag == "GET_VILLAGE_DP") {
            Log.e("GET_VILLAGE_DP", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)

            if (status.contains("true")) {
                val cast = jsonObject.getJSONArray("result")

                val length = cast.length()


                for (i in 0 until length) {
                    val notifyObjJson = cast.getJSONObject(i)
                    val villageModel: VillageDPModel = Gson().fromJson(
                        notifyObjJson.toString(),
                        VillageDPModel::class.java
                    )
                    villageList.add(villageModel)

                    setVillage()
                }

            }
        }
        // Cleared and rebound before the status check, like the ward branch, so gram panchayats
        // from an earlier village never remain after a new reply.
        if (flag == "GET_GRAMPANCHAYAT_DP") {
            Log.e("GET_GRAMPANCHAYAT_DP", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            grampanchayatList.clear()
            setGrampanchayat()

            if (status.contains("true")) {
                val cast = jsonObject.getJSONArray("result")

                val length = cast.length()


                for (i in 0 until length) {
                    val notifyObjJson = cast.getJSONObject(i)
                    val grampanchayatModel: GrampanchayatDpModel = Gson().fromJson(
                        notifyObjJson.toString(),
                        GrampanchayatDpModel::class.java
                    )
                    grampanchayatList.add(grampanchayatModel)

                    setGrampanchayat()
                }

            }
        }
        // Cleared and rebound before the status check, so blocks from an earlier gram panchayat
        // never remain after a new reply.
        if (flag == "GET_BLOCK_DP") {
            Log.e("GET_BLOCK_DP", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            blockList.clear()
            setBlockDp()

            if (status.contains("true")) {
                val cast = jsonObject.getJSONArray("result")

                val length = cast.length()


                for (i in 0 until length) {
                    val notifyObjJson = cast.getJSONObject(i)
                    val blockModel: BlockDpModel = Gson().fromJson(
                        notifyObjJson.toString(),
                        BlockDpModel::class.java
                    )
                    blockList.add(blockModel)

                    setBlockDp()
                }

            }
        }
        // Appends without clearing. The category list is requested only from onCreate.
        if (flag == "GET_CATEGORY_DP") {
            Log.e("GET_CATEGORY_DP", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)

            if (status.contains("true")) {
                val cast = jsonObject.getJSONArray("result")

                val length = cast.length()


                for (i in 0 until length) {
                    val notifyObjJson = cast.getJSONObject(i)
                    val categoryModel: CategoryDpModel = Gson().fromJson(
                        notifyObjJson.toString(),
                        CategoryDpModel::class.java
                    )
                    categoryDPList.add(categoryModel)

                    setCategoryDp()
                }

            }
        }
    }

    /**
     * Builds a new adapter over categoryDPList and binds it to the category field. Android applies
     * a threshold of 1 when the value given is 0 or less.
     */
    private fun setCategoryDp() {
        val dropDownAdapter = ArrayAdapter(this,android.R.layout.simple_spinner_dropdown_item, categoryDPList)
        et_CategoryDP.setAdapter(dropDownAdapter)
        et_CategoryDP.setThreshold(0);

        // Stores the category_id of the clicked item. Because filtering changes positions, the
        // item is read from the parent adapter, not from categoryDPList.
        et_CategoryDP.setOnItemClickListener { parent, view, position, id ->
            selectCategory= (parent.getItemAtPosition(position) as CategoryDpModel).category_id

        }
        // Filters the dropdown entries as the user types
        et_CategoryDP.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                dropDownAdapter.filter.filter(s)
            }
            override fun afterTextChanged(s: Editable?) {}
        })
    }

    /**
     * Rebuilt by the ward reply handler after each clear and each added ward.
     */
    private fun setWardDP() {
        val dropDownAdapter = ArrayAdapter(this,android.R.layout.simple_spinner_dropdown_item, wardDPList)
        et_SelectWardDP.setAdapter(dropDownAdapter)
        et_SelectWardDP.setThreshold(0);

        // Stores only the ward_id. The ward has no dependent list.
        et_SelectWardDP.setOnItemClickListener { parent, view, position, id ->
            selectWard= (parent.getItemAtPosition(position) as WardDpModel).ward_id

        }
        et_SelectWardDP.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                dropDownAdapter.filter.filter(s)
            }
            override fun afterTextChanged(s: Editable?) {}
        })
    }

    /**
     * Binds TownDPList to the town field. The click handler starts the ward step of the urban
     * chain.
     */
    private fun setTownDP() {
        val dropDownAdapter = ArrayAdapter(this,android.R.layout.simple_spinner_dropdown_item, TownDPList)
        et_SelectTownDP.setAdapter(dropDownAdapter)
        et_SelectTownDP.setThreshold(0);

        // A new town invalidates the old ward. The handler clears the ward id and text, then
        // requests wards for the new town_id, so a ward from a previous town can't pass the Next
        // checks.
        et_SelectTownDP.setOnItemClickListener { parent, view, position, id ->

            selectTown= (parent.getItemAtPosition(position) as TownDPModel).town_id
            selectWard=""
            et_SelectWardDP.setText("")
            getWardDP(selectTown)
        }
        et_SelectTownDP.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                dropDownAdapter.filter.filter(s)
            }
            override fun afterTextChanged(s: Editable?) {}
        })
    }

    /**
     * Binds villageList to the village field. The click handler starts the rural chain.
     */
    private fun setVillage() {
        val dropDownAdapter = ArrayAdapter(this,android.R.layout.simple_spinner_dropdown_item, villageList)
        et_SelectVillageDP.setAdapter(dropDownAdapter)
        et_SelectVillageDP.setThreshold(0);


        // A new village invalidates everything below it. The handler empties the gram panchayat
        // and block ids and texts, empties blockList right away, and requests gram panchayats for
        // the new village_id; their reply then replaces grampanchayatList.
        et_SelectVillageDP.setOnItemClickListener { parent, view, position, id ->
            selectVillage= (parent.getItemAtPosition(position) as VillageDPModel).village_id
            selectGrampanchayat=""
            selectBlock=""
            blockList.clear()
            setBlockDp()
            et_SelectGramPanchayatDP.setText("")
            et_SelectBlockDP.setText("")

            getGrampanchayat_DP(selectVillage)
        }
        et_SelectVillageDP.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                dropDownAdapter.filter.filter(s)
            }
            override fun afterTextChanged(s: Editable?) {}
        })
    }

    /**
     * Called from the block reply handler and from the village click after blockList is emptied.
     */
    private fun setBlockDp() {
        val dropDownAdapter = ArrayAdapter(this,android.R.layout.simple_spinner_dropdown_item, blockList)
        et_SelectBlockDP.setAdapter(dropDownAdapter)
        et_SelectBlockDP.setThreshold(0);

        // Stores only the block_id, the last step of the rural chain.
        et_SelectBlockDP.setOnItemClickListener { parent, view, position, id ->

            selectBlock= (parent.getItemAtPosition(position) as BlockDpModel).block_id
        }
        et_SelectBlockDP.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                dropDownAdapter.filter.filter(s)
            }
            override fun afterTextChanged(s: Editable?) {}
        })
    }

    /**
     * Rebuilt by the gram panchayat reply handler after each clear and each added entry.
     */
    private fun setGrampanchayat() {
        val dropDownAdapter = ArrayAdapter(this,android.R.layout.simple_spinner_dropdown_item, grampanchayatList)
        et_SelectGramPanchayatDP.setAdapter(dropDownAdapter)
        et_SelectGramPanchayatDP.setThreshold(0);

        // A new gram panchayat clears the block id and requests its blocks. The block reply then
        // clears and refills blockList.
        et_SelectGramPanchayatDP.setOnItemClickListener { parent, view, position, id ->
            selectGrampanchayat= (parent.getItemAtPosition(position) as GrampanchayatDpModel).grampanchayat_id
            selectBlock=""

            getBlockDP(selectGrampanchayat)
        }
        et_SelectGramPanchayatDP.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                dropDownAdapter.filter.filter(s)
            }
            override fun afterTextChanged(s: Editable?) {}
        })
    }

    /**
     * Binds dsitrictList to the district field and stores the district_id on click. District picks
     * start no further request.
     */
    private fun setSchoolAdapter() {
        val dropDownAdapter = ArrayAdapter(this,android.R.layout.simple_spinner_dropdown_item, dsitrictList)
        et_DistrictDP.setAdapter(dropDownAdapter)
        et_DistrictDP.setThreshold(0);

        et_DistrictDP.setOnItemClickListener { parent, view, position, id ->
            selectDist= (parent.getItemAtPosition(position) as DistrictModelDPModel).district_id
        }
        et_DistrictDP.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                dropDownAdapter.filter.filter(s)
            }
            override fun afterTextChanged(s: Editable?) {}
        })
    }


}
