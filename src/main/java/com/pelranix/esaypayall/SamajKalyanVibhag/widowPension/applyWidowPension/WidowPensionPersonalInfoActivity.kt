/*
 * Collects the personal details for a widow pension application and passes them to
 * WidowPensionBankInfoActivity in a Bundle. On creation it requests the district, village, town
 * and category lists. Each reply arrives in onAPICallCompleteListner, is parsed into model objects
 * and bound to an autocomplete field, and a tap on an item there stores the chosen id in one of
 * the select fields. Picking a village, gram panchayat or town empties the lists that depend on it
 * and requests the next one, which gives a rural chain of village, gram panchayat and block and an
 * urban chain of town and ward. The Next button checks the form in a fixed order and only then
 * calls gotoNextActivity.
 */
package com.pelranix.esaypayall.SamajKalyanVibhag.widowPension.applyWidowPension

import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.appcompat.app.AppCompatActivity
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
import kotlinx.android.synthetic.main.activity_widow_pension_personal_info.*
import java.util.ArrayList
import java.util.Calendar
import org.json.JSONObject

class WidowPensionPersonalInfoActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {
    lateinit var userModel: UserModel
    /**
     * Each list backs one autocomplete adapter, and each API reply appends to its list. Only the
     * ward, gram panchayat and block lists are ever emptied, when the pick they depend on changes;
     * the district, village, town and category lists only grow.
     */
    private val dsitrictList: MutableList<DistrictModelDPModel> = ArrayList()
    private val villageList: MutableList<VillageDPModel> = ArrayList()
    private val grampanchayatList: MutableList<GrampanchayatDpModel> = ArrayList()
    private val blockList: MutableList<BlockDpModel> = ArrayList()
    private val TownDPList: MutableList<TownDPModel> = ArrayList()
    private val wardDPList: MutableList<WardDpModel> = ArrayList()
    private val categoryDPList: MutableList<CategoryDpModel> = ArrayList()
    /**
     * These hold the chosen ids, or fixed answers such as "rural", "male" or "Yes". An empty
     * string means nothing is chosen, and the Next checks treat empty as missing.
     */
    var selectDist: String = ""
    var selectVillage: String = ""
    var selectGrampanchayat: String = ""
    var selectBlock: String = ""
    var selectTown: String = ""
    var selectWard: String = ""
    var selectedResidentid: String = ""
    var selectedGender: String = ""
    var selectCategory: String = ""
    var selectWhatsApp: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_widow_pension_personal_info)
        // All four requests start before userModel is read, and each reply is matched by its flag
        // in onAPICallCompleteListner. If the network is down, each one shows a toast and the
        // field stays empty.
        getDistrict_DP()
        getVillage_DP()
        getTown_DP()
        getCategory_DP()
        val gson = Gson()
        // The logged-in user is stored in preferences as a JSON string under "userModel". Its
        // cus_id is read later in gotoNextActivity, so this must run before Next can succeed.
        val json = AppPrefs.getStringPref("userModel", this)
        userModel = gson.fromJson(json, UserModel::class.java)
        // The two icons swap places, so only one of read-more and read-less is visible while the
        // extra text is shown or hidden.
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
        ivBackBtnApplyWP.setOnClickListener { onBackPressed() }
        btnNextWP.setOnClickListener {
            startActivity(Intent(this, WidowPensionBankInfoActivity::class.java))
        }
        // Only the address block for the chosen type is shown. Picks made in the hidden block are
        // not cleared when the type changes.
        radioGroupWP.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.cb_Rural_ResidentWP -> {
                    llRuralWP.visibility = View.VISIBLE
                    llUrbanWP.visibility = View.GONE
                    selectedResidentid = "rural"
                }
                R.id.cb_urban_ResidentWP -> {
                    llRuralWP.visibility = View.GONE
                    llUrbanWP.visibility = View.VISIBLE
                    selectedResidentid = "urban"
                }
            }
        }
        // Gender is kept as a lowercase word and is sent as it stands under "gender".
        genderWp.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.cb_Male_WP -> {
                    selectedGender = "male"
                }
                R.id.cb_Female_WP -> {
                    selectedGender = "female"
                }
                R.id.cb_Other_WP -> {
                    selectedGender = "other"
                }
            }
        }
        // With Yes, the number field is shown and the Next check requires at least 10 characters
        // in it. With No, the field is not checked at all.
        radioWhatsAppWP.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.cb_Yes_WP -> {
                    selectWhatsApp = "Yes"
                    llWhatsAppNoWP.visibility = View.VISIBLE
                }
                R.id.cb_No_WP -> {
                    // No hides the field. Any number typed earlier stays in it but is not sent.
                    selectWhatsApp = "No"
                    llWhatsAppNoWP.visibility = View.GONE
                }
            }
        }
        // The date field is filled only through the picker below, and the Next check only asks
        // that it is not empty.
        etDobWP.setOnClickListener({
            FromdatePicker()
        })
        // The checks run top to bottom and stop at the first failure. A text field failure puts an
        // error on that field and focuses it; a missing pick shows a toast. The rural or urban
        // address picks are checked only after all shared fields pass. For example, a rural
        // applicant who filled everything but chose no block gets "Please Select Block".
        btnNextWP.setOnClickListener(View.OnClickListener {
            if (etNameOfApplicantWP.text.toString().isEmpty()) {
                etNameOfApplicantWP.requestFocus()
                etNameOfApplicantWP.error = "Please enter your name"
            } else if (selectDist.isEmpty()) {
                toast("Please select a district")
            } else if (selectedResidentid.isEmpty()) {
                toast("Please Select Resident Type")
            } else if (selectedResidentid.isEmpty()) {
                toast("Please Select Resident Type")
            } else if (etTehsilWP.text.toString().isEmpty()) {
                etTehsilWP.requestFocus()
                etTehsilWP.error = "Please enter tahsil"
            } else if (etCompleteAddressWP.text.toString().isEmpty()) {
                etCompleteAddressWP.requestFocus()
                etCompleteAddressWP.error = "Please enter Address"
            } else if (etDobWP.text.toString().isEmpty()) {
                toast("Please enter Date of Birth")
            } else if (selectedGender.isEmpty()) {
                toast("Please select Gender")
            } else if (etFatherNameWP.text.toString().isEmpty()) {
                etFatherNameWP.requestFocus()
                etFatherNameWP.error = "Please enter father or husband name"
            } else if (selectCategory.isEmpty()) {
                toast("Please select category")
            } else if (!(etMobileNoWP.text.toString()
                    .isNotEmpty() && etMobileNoWP.text.toString().length >= 10)
            ) {
                etMobileNoWP.requestFocus()
                etMobileNoWP.error = "Please enter valid mobile number"
            } else if (selectWhatsApp.isEmpty()) {
                toast("Are you on whats app")
            } else if (selectWhatsApp.equals("Yes", ignoreCase = true)
                && (etWhatsAppNoWP.text.toString()
                    .isEmpty() || etWhatsAppNoWP.text.toString().length < 10)
            ) {
                etWhatsAppNoWP.requestFocus()
                etWhatsAppNoWP.error = "Please enter valid whats app number"
            } else {
                // Here selectedResidentid can only be "rural" or "urban", because the radio
                // listener sets nothing else. Each branch then requires its own chain of picks
                // from top to bottom.
                Log.d("selectedResidentid", selectedResidentid)
                if (selectedResidentid.isNotEmpty()) {
                    Log.d("selectedResidentid1", selectedResidentid)
                    if (selectedResidentid.equals("rural")) {
                        if (selectVillage.isEmpty()) {
                            toast("Please Select Village")
                        } else if (selectGrampanchayat.isEmpty()) {
                            toast("Please Select Grampanchayat")
                        } else if (selectBlock.isEmpty()) {
                            toast("Please Select Block")
                        } else {
                            gotoNextActivity()
                        }
                    } else if (selectedResidentid.equals("urban")) {
                        if (selectTown.isEmpty()) {
                            toast("Please Select Town")
                        } else if (selectWard.isEmpty()) {
                            toast("Please Select Ward")
                        } else {
                            gotoNextActivity()
                        }
                    }
                }
            }
        })
    }

    /**
     * Packs the form for WidowPensionBankInfoActivity. Fields of the other resident type go along
     * as they stand, normally empty strings. whatsapp_number carries the typed number only when
     * the WhatsApp answer was Yes, and is empty otherwise.
     */
    fun gotoNextActivity() {
        val bundle = Bundle()
        // cus_id comes from the UserModel that onCreate loaded from preferences.
        bundle.putString("cus_id", userModel.cus_id)
        bundle.putString("district", selectDist)
        bundle.putString("resident_type", selectedResidentid)
        bundle.putString("town", selectTown)
        bundle.putString("ward", selectWard)
        bundle.putString("village", selectVillage)
        bundle.putString("gram_panchayat", selectGrampanchayat)
        bundle.putString("block", selectBlock)
        bundle.putString("tehsil", etTehsilWP.text.toString())
        bundle.putString("applicant_name", etNameOfApplicantWP.text.toString())
        bundle.putString("gender", selectedGender)
        // date_of_birth is whatever text the date picker last put in the field.
        bundle.putString("date_of_birth", etDobWP.text.toString())
        bundle.putString("gurdian", etFatherNameWP.text.toString())
        // category takes the text shown in the category field, not selectCategory. selectCategory
        // is only used to require that a category was picked from the list.
        bundle.putString("category", et_CategoryWP.text.toString())
        bundle.putString("mobile_no", etMobileNoWP.text.toString())
        bundle.putString(
            "whatsapp_number",
            if (selectWhatsApp.equals("Yes", ignoreCase = true)) etWhatsAppNoWP.text.toString() else ""
        )
        bundle.putString("address", etCompleteAddressWP.text.toString())
        val intent = Intent(this, WidowPensionBankInfoActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    /**
     * Opens a date dialog set to today. The chosen date becomes text in the date field, replacing
     * any earlier choice.
     */
    fun FromdatePicker() {
        val c = Calendar.getInstance()
        val year = c[Calendar.YEAR]
        val month = c[Calendar.MONTH]
        val day = c[Calendar.DAY_OF_MONTH]
        val dpd =
            DatePickerDialog(this, { view, mYear, mMonth, mDay ->
                val mmMonth: Int = mMonth + 1
                // The parts are joined without zero padding. For example, day 5 of the third month
                // gives mMonth 2, so the string is "5/3/" followed by the year. This string and
                // the two patterns are passed to AppCommonMethods.convertDateFormat, and its
                // result is shown.
                val date: String = "" + mDay + "/" + mmMonth + "/" + mYear
                etDobWP.setText(
                    AppCommonMethods.convertDateFormat(
                        "dd/MM/yyyy",
                        "yyyy-MM-dd",
                        date
                    ).toString()
                )
            }, year, month, day)
        dpd.show()
    }

    //API call
    private fun getDistrict_DP() {
        // Each request method follows the same pattern. It checks the network, builds AppApiCalls
        // with a flag string and this activity as listener, and starts one call.
        // onAPICallCompleteListner matches that flag to choose how the reply is parsed. When
        // offline, a toast is shown and nothing retries.
        if (AppCommonMethods(this).isNetworkAvailable) {
            val mAPIcall =
                AppApiCalls(
                    this,
                    "GET_DISTRICT", this
                )
            mAPIcall.getDistrict_DP()
        } else {
            toast(getString(R.string.error_internet))
        }
    }

    //API call
    private fun getVillage_DP() {
        // Villages are loaded once at start, without any filter from the district pick.
        if (AppCommonMethods(this).isNetworkAvailable) {
            val mAPIcall =
                AppApiCalls(this, "GET_VILLAGE_DP", this)
            mAPIcall.getVillage_DP()
        } else {
            toast(getString(R.string.error_internet))
        }
    }

    //API call
    private fun getTown_DP() {
        // Towns are loaded once at start, like villages.
        if (AppCommonMethods(this).isNetworkAvailable) {
            val mAPIcall = AppApiCalls(this, "GET_TOWN_DP", this)
            mAPIcall.getTownDP()
        } else {
            toast(getString(R.string.error_internet))
        }
    }

    //API call
    private fun getCategory_DP() {
        // Categories are loaded once at start and feed setCategoryDp.
        if (AppCommonMethods(this).isNetworkAvailable) {
            val mAPIcall = AppApiCalls(this, "GET_CATEGORY_DP", this)
            mAPIcall.getCategory_DP()
        } else {
            toast(getString(R.string.error_internet))
        }
    }

    //API call
    private fun getGrampanchayat_DP(village_id: String) {
        // Called from a village pick with that village's id. The reply fills grampanchayatList,
        // which the pick has just emptied.
        if (AppCommonMethods(this).isNetworkAvailable) {
            val mAPIcall =
                AppApiCalls(this, "GET_GRAMPANCHAYAT_DP", this)
            mAPIcall.getGramPanchayat_DP(village_id)
        } else {
            toast(getString(R.string.error_internet))
        }
    }

    //API call
    private fun getWardDP(townId: String) {
        // Called from a town pick with that town's id. The reply fills wardDPList, which the pick
        // has just emptied.
        if (AppCommonMethods(this).isNetworkAvailable) {
            val mAPIcall =
                AppApiCalls(this, "GET_WARD_DP", this)
            mAPIcall.getWard_DP(townId)
        } else {
            toast(getString(R.string.error_internet))
        }
    }

    //API call
    private fun getBlockDP(grampanchayatId: String) {
        // Called from a gram panchayat pick with its id. The reply branch empties blockList before
        // it adds anything.
        if (AppCommonMethods(this).isNetworkAvailable) {
            val mAPIcall =
                AppApiCalls(
                    this,
                    "GET_BLOCK_DP", this
                )
            mAPIcall.getBlockDP(grampanchayatId)
        } else {
            toast(getString(R.string.error_internet))
        }
    }

    //API response
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        // Every reply is expected to be a JSON object with a "status" string and a "result" array.
        // JSONObject and getString throw JSONException on malformed text or a missing key, and
        // nothing here catches it. Items are added only when status contains the lowercase text
        // "true", so "True" adds nothing, and no message is shown in that case.
        if (flag.equals("GET_DISTRICT")) {
            Log.e("GET_DISTRICT", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                val cast = jsonObject.getJSONArray("result")
                val length = cast.length()
                for (i in 0 until length) {
                    val notifyObjJson = cast.getJSONObject(i)
                    val districtModel = Gson().fromJson(
                        notifyObjJson.toString(),
                        DistrictModelDPModel::class.java
                    )
                    dsitrictList.add(districtModel)
                    // The adapter is rebuilt after each item, so after the loop the field shows
                    // the full list. An empty result array leaves the field as it was.
                    setSchoolAdapter()
                }
            }
        }
        // Ward replies arrive after a town pick, which has already reset the list, the ward id and
        // the ward text.
        if (flag.equals("GET_WARD_DP")) {
            Log.e("GET_WARD_DP", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                val cast = jsonObject.getJSONArray("result")
                val length = cast.length()
                for (i in 0 until length) {
                    val notifyObjJson = cast.getJSONObject(i)
                    val wardModel = Gson().fromJson(
                        notifyObjJson.toString(),
                        WardDpModel::class.java
                    )
                    // Each town pick empties the list and requests wards again, so only the
                    // wards of that town are shown.
                    wardDPList.add(wardModel)
                    setWardDP()
                }
            }
        }
        // Towns arrive only once, from onCreate, so this list is never emptied.
        if (flag.equals("GET_TOWN_DP")) {
            Log.e("GET_TOWN_DP", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                val cast = jsonObject.getJSONArray("result")
                val length = cast.length()
                for (i in 0 until length) {
                    val notifyObjJson = cast.getJSONObject(i)
                    val townModel = Gson().fromJson(
                        notifyObjJson.toString(),
                        TownDPModel::class.java
                    )
                    TownDPList.add(townModel)
                    setTownDP()
                }
            }
        }
        // Villages arrive only once, from onCreate. Each village pick starts the gram panchayat
        // request.
        if (flag.equals("GET_VILLAGE_DP")) {
            Log.e("GET_VILLAGE_DP", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                val cast = jsonObject.getJSONArray("result")
                val length = cast.length()
                for (i in 0 until length) {
                    val notifyObjJson = cast.getJSONObject(i)
                    val villageModel = Gson().fromJson(
                        notifyObjJson.toString(),
                        VillageDPModel::class.java
                    )
                    villageList.add(villageModel)
                    setVillage()
                }
            }
        }
        // Gram panchayat replies follow a village pick, which also emptied the block list and
        // cleared both ids.
        if (flag.equals("GET_GRAMPANCHAYAT_DP")) {
            Log.e("GET_GRAMPANCHAYAT_DP", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                val cast = jsonObject.getJSONArray("result")
                val length = cast.length()
                for (i in 0 until length) {
                    val notifyObjJson = cast.getJSONObject(i)
                    val grampanchayatModel = Gson().fromJson(
                        notifyObjJson.toString(),
                        GrampanchayatDpModel::class.java
                    )
                    // Each village pick empties the list, then its gram panchayats are appended.
                    grampanchayatList.add(grampanchayatModel)
                    setGrampanchayat()
                }
            }
        }
        if (flag.equals("GET_BLOCK_DP")) {
            Log.e("GET_BLOCK_DP", result)
            // Emptying and rebinding happen before the status check. As a result, a reply without
            // "true" still leaves the block field with no items.
            blockList.clear()
            setBlockDp()
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                val cast = jsonObject.getJSONArray("result")
                val length = cast.length()
                for (i in 0 until length) {
                    val notifyObjJson = cast.getJSONObject(i)
                    val blockModel =
                        Gson().fromJson(notifyObjJson.toString(), BlockDpModel::class.java)
                    // The list was emptied above, so it holds only the blocks of the picked gram
                    // panchayat.
                    blockList.add(blockModel)
                    setBlockDp()
                }
            }
        }
        // Categories arrive only once, from onCreate.
        if (flag.equals("GET_CATEGORY_DP")) {
            Log.e("GET_CATEGORY_DP", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                val cast = jsonObject.getJSONArray("result")
                val length = cast.length()
                for (i in 0 until length) {
                    val notifyObjJson = cast.getJSONObject(i)
                    val categoryModel = Gson().fromJson(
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
     * Every setter below binds its field to an ArrayAdapter over the activity's own list, which
     * shows each model through toString(). A tap on an item stores that model's id. Typing only
     * filters the list and leaves the stored id unchanged until another item is picked.
     */
    private fun setCategoryDp() {
        val dropDownAdapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_dropdown_item,
            categoryDPList
        )
        et_CategoryWP.setAdapter(dropDownAdapter)
        et_CategoryWP.threshold = 0
        // selectCategory gets the id used by the Next check, while the visible text is what goes
        // into the Bundle.
        et_CategoryWP.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                selectCategory = (parent.getItemAtPosition(position) as CategoryDpModel).category_id
            }
        et_CategoryWP.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                dropDownAdapter.filter.filter(s)
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    /**
     * A ward tap stores ward_id, which the urban branch of the Next check requires.
     */
    private fun setWardDP() {
        val dropDownAdapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_dropdown_item,
            wardDPList
        )
        et_SelectWardWP.setAdapter(dropDownAdapter)
        et_SelectWardWP.threshold = 0
        et_SelectWardWP.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                selectWard = (parent.getItemAtPosition(position) as WardDpModel).ward_id
            }
        et_SelectWardWP.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                dropDownAdapter.filter.filter(s)
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    /**
     * A town tap starts the urban chain. The ward list is emptied before the new wards are
     * requested.
     */
    private fun setTownDP() {
        val dropDownAdapter =
            ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, TownDPList)
        et_SelectTownWP.setAdapter(dropDownAdapter)
        et_SelectTownWP.threshold = 0
        et_SelectTownWP.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                val town = parent.getItemAtPosition(position) as TownDPModel
                selectTown = town.town_id
                // Emptying and rebinding the ward field first means wards from the previous town
                // cannot be picked while the request is in progress. The ward id and text are
                // cleared as well, so the Next check asks again.
                wardDPList.clear()
                setWardDP()
                selectWard = ""
                et_SelectWardWP.setText("")
                getWardDP(town.town_id)
            }
        et_SelectTownWP.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                dropDownAdapter.filter.filter(s)
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    //village
    private fun setVillage() {
        // A village tap starts the rural chain and resets everything that depends on it.
        val dropDownAdapter =
            ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, villageList)
        et_SelectVillageWP.setAdapter(dropDownAdapter)
        et_SelectVillageWP.threshold = 0
        et_SelectVillageWP.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                val village = parent.getItemAtPosition(position) as VillageDPModel
                selectVillage = village.village_id
                // Both lower lists are emptied and rebound, and both ids and texts are cleared,
                // before the gram panchayat request. This way no gram panchayat or block from
                // another village can stay selected.
                grampanchayatList.clear()
                blockList.clear()
                setGrampanchayat()
                setBlockDp()
                selectGrampanchayat = ""
                selectBlock = ""
                et_SelectGramPanchayatWP.setText("")
                et_SelectBlockWP.setText("")
                getGrampanchayat_DP(village.village_id)
            }
        et_SelectVillageWP.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                dropDownAdapter.filter.filter(s)
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    //block
    private fun setBlockDp() {
        // A block tap stores block_id, the last pick the rural branch of the Next check requires.
        val dropDownAdapter =
            ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, blockList)
        et_SelectBlockWP.setAdapter(dropDownAdapter)
        et_SelectBlockWP.threshold = 0
        et_SelectBlockWP.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                selectBlock = (parent.getItemAtPosition(position) as BlockDpModel).block_id
            }
        et_SelectBlockWP.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                dropDownAdapter.filter.filter(s)
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    //gram pnachayat
    private fun setGrampanchayat() {
        val dropDownAdapter =
            ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, grampanchayatList)
        et_SelectGramPanchayatWP.setAdapter(dropDownAdapter)
        et_SelectGramPanchayatWP.threshold = 0
        // A gram panchayat tap stores its id and clears selectBlock, so the Next check asks for a
        // block again. The block list itself is emptied when the block reply arrives.
        et_SelectGramPanchayatWP.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                val gp = parent.getItemAtPosition(position) as GrampanchayatDpModel
                selectGrampanchayat = gp.grampanchayat_id
                selectBlock = ""
                getBlockDP(gp.grampanchayat_id)
            }
        et_SelectGramPanchayatWP.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                dropDownAdapter.filter.filter(s)
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    //setadapter
    private fun setSchoolAdapter() {
        // Binds the district list. A district tap stores district_id only and does not change the
        // village or town lists.
        val dropDownAdapter =
            ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, dsitrictList)
        et_DistrictWP.setAdapter(dropDownAdapter)
        et_DistrictWP.threshold = 0
        et_DistrictWP.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                selectDist = (parent.getItemAtPosition(position) as DistrictModelDPModel).district_id
            }
        et_DistrictWP.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                dropDownAdapter.filter.filter(s)
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }
}
