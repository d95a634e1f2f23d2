/*
 * Collects the personal and address part of an old age pension application and hands it to
 * BankDetailsOldPensionActivity. onCreate starts four network fetches (district, village, town,
 * category) and wires the radio groups and buttons. Replies come back through
 * onAPICallCompleteListner, which routes on the flag string given to AppApiCalls, fills the
 * matching list and rebinds its dropdown adapter. Picking a village requests its grampanchayats,
 * picking a grampanchayat requests its blocks, and picking a town requests its wards, so each
 * dependent list fills only after its parent choice. The select* fields hold what was picked; the
 * Next button checks them before goToNextActivity copies everything into a Bundle.
 */
package com.pelranix.esaypayall.SamajKalyanVibhag.OldAgePension.applyOldPension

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
import kotlinx.android.synthetic.main.activity_apply_old_age_pension.*
import org.json.JSONArray
import org.json.JSONObject
import java.util.ArrayList
import java.util.Calendar

class ApplyOldAgePensionPersonalActivity : AppCompatActivity(),
    AppApiCalls.OnAPICallCompleteListener {
    /**
     * Read from the "userModel" preference in onCreate; only its cus_id is used, and only when the
     * bundle is built after all checks pass.
     */
    lateinit var userModel: UserModel
    /**
     * Backing lists for the dropdown adapters. District, village, town and category lists are
     * filled from the fetches started in onCreate and are only appended to, while the
     * grampanchayat, block and ward lists are cleared at the start of each new reply.
     */
    private val dsitrictList: MutableList<DistrictModelDPModel> = ArrayList()
    private val villageList: MutableList<VillageDPModel> = ArrayList()
    private val grampanchayatList: MutableList<GrampanchayatDpModel> = ArrayList()
    private val blockList: MutableList<BlockDpModel> = ArrayList()
    private val TownDPList: MutableList<TownDPModel> = ArrayList()
    private val wardDPList: MutableList<WardDpModel> = ArrayList()
    private val categoryDPList: MutableList<CategoryDpModel> = ArrayList()
    /**
     * Each select* value is either the id of the model picked in its dropdown or a fixed word set
     * by a radio button. An empty string means nothing is chosen yet, and that emptiness is
     * exactly what the Next button tests.
     */
    var selectDist: String = ""
    var selectVillage: String = ""
    var selectGrampanchayat: String = ""
    var selectBlock: String = ""
    var selectTown: String = ""
    var selectWard: String = ""
    /**
     * Holds "rural" or "urban" from radioGroupOP; the submit step compares these exact lowercase
     * words to decide which location fields are required.
     */
    var selectedResidentid: String = ""
    var selectedGender: String = ""
    var selectCategory: String = ""
    var selectWhatsApp: String = ""
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apply_old_age_pension)
        // These calls only start requests; the lists fill later in onAPICallCompleteListner. With
        // no network each one shows the internet error toast and its dropdown stays empty, since
        // these four fetches are started only here.
        getDistrict_WP()
        getVillage_WP()
        getTown_WP()
        getCategory_WP()

        val gson = Gson()
        val json: String = AppPrefs.getStringPref("userModel", this)
        // Gson maps the stored JSON string back to a UserModel so that cus_id is at hand when the
        // form is sent on.
        userModel = gson.fromJson(json, UserModel::class.java)


        radioGroupOP.setOnCheckedChangeListener { group, checkedId ->

            when (checkedId) {
                // Only one of the rural and urban address blocks is visible at a time, and
                // selectedResidentid always matches the visible one.
                R.id.cb_Rural_ResidentOP -> {
                    llRuralOP.visibility = View.VISIBLE
                    llUrbanOP.visibility = View.GONE
                    selectedResidentid = "rural"

                }
                R.id.cb_urban_ResidentOP -> {
                    llRuralOP.visibility = View.GONE
                    llUrbanOP.visibility = View.VISIBLE
                    selectedResidentid = "urban"
                }
            }

        }

        // Tapping the date field opens the picker; etDobOP gets its text only from the picker
        // callback.
        etDobOP.setOnClickListener {
            FromdatePicker()
        }

        // ReadMore and ReadLess swap visibility so that exactly one of the two icons is shown,
        // matching whether ll_readMore is open.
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
        radioWhatsAppOP.setOnCheckedChangeListener { group, checkedId ->

            when (checkedId) {

                //whatsapp
                R.id.cb_No_DP -> {
                    selectWhatsApp = "No"
                    llWhatsAppNoOP.visibility = View.GONE

                }
                R.id.cb_Yes_DP -> {
                    selectWhatsApp = "Yes"
                    llWhatsAppNoOP.visibility = View.VISIBLE
                }
            }

        }

        // The gender word stored here goes to the next screen unchanged; while the group has no
        // checked button it stays empty and Next refuses with a toast.
        radioGenderOP.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.cb_Female_OP -> {
                    selectedGender = "female"

                }
                R.id.cb_Male_OP -> {
                    selectedGender = "male"

                }
                R.id.cb_Other_OP -> {
                    selectedGender = "other"

                }

            }

        }
        // A "Yes" answer shows the WhatsApp number field and makes it required at submit and sent
        // in the bundle; "No" hides it, and the bundle then carries an empty number.
        radioWhatsAppOP.setOnCheckedChangeListener { group, checkedId ->

            when (checkedId) {

                //whatsapp
                R.id.cb_No_OP -> {
                    selectWhatsApp = "No"
                    llWhatsAppNoOP.visibility = View.GONE

                }
                R.id.cb_Yes_OP -> {
                    selectWhatsApp = "Yes"
                    llWhatsAppNoOP.visibility = View.VISIBLE
                }
            }

        }
        // Checks run top to bottom and stop at the first failure, showing either a field error
        // with focus or a toast. For example, an empty name with no district picked reports only
        // the name. Nothing moves to the next screen until every check passes.
        btnNextOP.setOnClickListener {

            if (etNameOfApplicantOP.text.toString().isEmpty()) {
                etNameOfApplicantOP.requestFocus()
                etNameOfApplicantOP.error = "Please enter your name"
            } else if (selectDist.isEmpty()) {
                toast(this, "Please select a district")
            } else if (selectedResidentid.isEmpty()) {
                toast(this, "Please Select Resident Type")

            } else if (selectedResidentid.isEmpty()) {
                toast(this, "Please Select Resident Type")

            } else if (etTehsilOP.text.toString().isEmpty()) {
                etTehsilOP.requestFocus()
                etTehsilOP.error = "Please enter tahsil"
            } else if (etCompleteAddressOP.text.toString().isEmpty()) {
                etCompleteAddressOP.requestFocus()
                etCompleteAddressOP.error = "Please enter Address"
            } else if (etDobOP.text.toString().isEmpty()) {
                toast(this, "Please enter Date of Birth")
            } else if (selectedGender.isEmpty()) {
                toast(this, "Please select Gender")
            } else if (etFatherNameOP.text.toString().isEmpty()) {
                etFatherNameOP.requestFocus()
                etFatherNameOP.error = "Please enter father or husband name"
            } else if (selectCategory.isEmpty()) {
                toast(this, "Please select category")
            } else if (etMobileNoOP.text.toString()
                    .isEmpty() || etMobileNoOP.text.toString().length < 10
            ) {
                // The length test treats anything under 10 characters as invalid, so "98765" fails
                // and a 10 character number passes; longer input is not rejected at this step.
                etMobileNoOP.requestFocus()
                etMobileNoOP.error = "Please enter valid mobile number"
            } else if (selectWhatsApp.isEmpty()) {
                toast(this, "Are you on whats app")
            } else if (selectWhatsApp.equals("Yes", ignoreCase = true) && (etWhatsAppNoOP.text.toString()
                    .isEmpty() || etWhatsAppNoOP.text.toString().length < 10)
            ) {
                // Checked only when the answer was Yes, with the same under 10 character rule as
                // the mobile number.
                etWhatsAppNoOP.requestFocus()
                etWhatsAppNoOP.error = "Please enter valid whats app number"
            } else if (selectedResidentid.isNotEmpty()) {
                // Resident type is known to be non-empty at this point, so this branch is reached
                // once all the shared checks have passed.
                Log.d("selectedResidentid", selectedResidentid)
                if (selectedResidentid.isNotEmpty()) {
                    Log.d("selectedResidentid1", selectedResidentid)
                    // Rural applicants need village, grampanchayat and block ids, checked in the
                    // same order in which those dropdowns become available.
                    if (selectedResidentid == "rural") {
                        if (selectVillage.isEmpty()) {
                            toast(this, "Please Select Village")
                        } else if (selectGrampanchayat.isEmpty()) {
                            toast(this, "Please Select Grampanchayat")
                        } else if (selectBlock.isEmpty()) {
                            toast(this, "Please Select Block")
                        } else {
                            goToNextActivity()
                        }
                    }

                    // Urban applicants need town and ward instead; the rural ids are not looked at
                    // on this path.
                    if (selectedResidentid == "urban") {
                        if (selectTown.isEmpty()) {
                            toast(this, "Please Select Town")
                        } else if (selectWard.isEmpty()) {
                            toast(this, "Please Select Ward")
                        } else {
                            goToNextActivity()
                        }

                    }
                }


            }
        }

    }

    /**
     * Copies the collected values into a Bundle under fixed string keys and starts the bank
     * details screen with it. Location ids that were never picked go in as empty strings, since
     * every select* field starts empty.
     */
    private fun goToNextActivity() {
        val bundle = Bundle()
        bundle.putString("cus_id", userModel.cus_id)
        bundle.putString("district", selectDist)
        bundle.putString("resident_type", selectedResidentid)
        bundle.putString("town", selectTown)
        bundle.putString("ward", selectWard)
        bundle.putString("village", selectVillage)
        bundle.putString("gram_panchayat", selectGrampanchayat)
        bundle.putString("block", selectBlock)
        bundle.putString("tehsil", etTehsilOP.text.toString())
        bundle.putString("applicant_name", etNameOfApplicantOP.text.toString())
        bundle.putString("gender", selectedGender)
        // date_of_birth is whatever FromdatePicker last wrote into etDobOP.
        bundle.putString("date_of_birth", etDobOP.text.toString())
        bundle.putString("gurdian", etFatherNameOP.text.toString())
        bundle.putString("category", et_CategoryOP.text.toString())
        bundle.putString("mobile_no", etMobileNoOP.text.toString())
        // The WhatsApp number is sent only for a Yes answer, compared without case; otherwise an
        // empty string goes in, even if the hidden field still holds text.
        bundle.putString("whatsapp_number", if (selectWhatsApp.equals("Yes", ignoreCase = true)) etWhatsAppNoOP.text.toString() else "")
        bundle.putString("address", etCompleteAddressOP.text.toString())

        val intent = Intent(this, BankDetailsOldPensionActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    /**
     * Opens a DatePickerDialog preset to today's date; nothing here limits how early or late a
     * date can be chosen.
     */
    fun FromdatePicker() {
        // get the current date
        val c = Calendar.getInstance()
        val year = c[Calendar.YEAR]
        val month = c[Calendar.MONTH]
        val day = c[Calendar.DAY_OF_MONTH]

        //create the date picker dialog
        val dpd = DatePickerDialog(
            this,
            { view, mYear, mMonth, mDay ->
                val mmMonth = mMonth + 1
                // The dialog reports a zero-based month, so one is added first: picking 5 March
                // 1950 gives mMonth 2, mmMonth 3 and the string "5/3/1950", with no leading zeros.
                val date = "$mDay/$mmMonth/$mYear"

                // The built string and the two patterns go to AppCommonMethods.convertDateFormat,
                // and the field shows the toString() of what it returns.
                etDobOP.setText(AppCommonMethods.convertDateFormat("dd/MM/yyyy", "yyyy-MM-dd", date).toString())
            }, year, month, day
        )
        dpd.show()
    }
    /**
     * Every fetch helper follows one pattern: check the network, build AppApiCalls with this
     * activity as listener and a flag naming the request, then start the call. That same flag
     * string is what onAPICallCompleteListner matches to pick the parsing branch, so the two must
     * stay in step.
     */
    private fun getDistrict_WP() {
        if (AppCommonMethods(this).isNetworkAvailable) {
            val mAPIcall = AppApiCalls(this, "GET_DISTRICT", this)
            mAPIcall.getDistrict_DP()

        } else {
            toast(this, getString(R.string.error_internet))
        }
    }
    private fun getVillage_WP() {
        if (AppCommonMethods(this).isNetworkAvailable) {
            val mAPIcall = AppApiCalls(this, "GET_VILLAGE_DP", this)
            mAPIcall.getVillage_DP()

        } else {
            toast(this, getString(R.string.error_internet))
        }
    }
    private fun getTown_WP() {
        if (AppCommonMethods(this).isNetworkAvailable) {
            val mAPIcall = AppApiCalls(this, "GET_TOWN_DP", this)
            mAPIcall.getTownDP()

        } else {
            toast(this, getString(R.string.error_internet))
        }
    }
    private fun getCategory_WP() {
        if (AppCommonMethods(this).isNetworkAvailable) {
            val mAPIcall = AppApiCalls(this, "GET_CATEGORY_DP", this)
            mAPIcall.getCategory_DP()

        } else {
            toast(this, getString(R.string.error_internet))
        }
    }

    private fun getGrampanchayat_WP(village_id: String) {
        if (AppCommonMethods(this).isNetworkAvailable) {
            val mAPIcall = AppApiCalls(this, "GET_GRAMPANCHAYAT_DP", this)
            mAPIcall.getGramPanchayat_DP(village_id)

        } else {
            toast(this, getString(R.string.error_internet))
        }
    }

    /**
     * Called from the grampanchayat pick with that grampanchayat's id; the reply replaces
     * blockList.
     */
    private fun getBlockDP(grampanchayatId: String) {
        if (AppCommonMethods(this).isNetworkAvailable) {
            val mAPIcall = AppApiCalls(this, "GET_BLOCK_DP", this)
            mAPIcall.getBlockDP(grampanchayatId)

        } else {
            toast(this, getString(R.string.error_internet))
        }
    }

    /**
     * Called from the village pick with the village id; its flag is the same one
     * getGrampanchayat_WP uses, so the reply lands in the GET_GRAMPANCHAYAT_DP branch.
     */
    private fun getGrampanchayat_OP(village_id: String) {
        if (AppCommonMethods(this).isNetworkAvailable) {
            val mAPIcall = AppApiCalls(this, "GET_GRAMPANCHAYAT_DP", this)
            mAPIcall.getGramPanchayat_DP(village_id)

        } else {
            toast(this, getString(R.string.error_internet))
        }
    }

    /**
     * Called from the town pick with the town id; the reply replaces wardDPList.
     */
    private fun getWardDP(townId: String) {
        if (AppCommonMethods(this).isNetworkAvailable) {
            val mAPIcall = AppApiCalls(this, "GET_WARD_DP", this)
            mAPIcall.getWard_DP(townId)

        } else {
            toast(this, getString(R.string.error_internet))
        }
    }



    /**
     * Routes on flag with separate if checks; since the flags all differ, a call enters at most
     * one branch. Each branch parses result as a JSON object, reads "status", and only when it
     * contains "true" maps each element of the "result" array to its model with Gson. A body that
     * is not a JSON object, or one lacking "status" or "result", makes the org.json calls throw.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {

        if (flag == "GET_DISTRICT") {
            Log.e("GET_DISTRICT", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)

            // contains is used rather than equality, so a status of "true" passes and "false" does
            // not.
            if (status.contains("true")) {
                val cast: JSONArray = jsonObject.getJSONArray("result")
                for (i in 0 until cast.length()) {
                    val notifyObjJson = cast.getJSONObject(i)
                    val districtModel = Gson().fromJson(
                        notifyObjJson.toString(),
                        DistrictModelDPModel::class.java
                    )
                    dsitrictList.add(districtModel)
                    // setDistrictAdapter runs after each element rather than once after the loop;
                    // each call builds a new adapter over the same list.
                    setDistrictAdapter()
                }
            }
        }

        if (flag == "GET_VILLAGE_DP") {
            Log.e("GET_VILLAGE_DP", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)

            if (status.contains("true")) {
                val cast: JSONArray = jsonObject.getJSONArray("result")
                for (i in 0 until cast.length()) {
                    val notifyObjJson = cast.getJSONObject(i)
                    val villageModel =
                        Gson().fromJson(notifyObjJson.toString(), VillageDPModel::class.java)
                    villageList.add(villageModel)
                    setVillage()
                }
            }
        }

        if (flag == "GET_GRAMPANCHAYAT_DP") {
            Log.e("GET_GRAMPANCHAYAT_DP", result)
            // Clearing and rebinding before parsing means a reply with a false status leaves the
            // grampanchayat dropdown empty instead of still offering the previous village's
            // entries.
            grampanchayatList.clear()
            setGrampanchayat()
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)

            if (status.contains("true")) {
                val cast: JSONArray = jsonObject.getJSONArray("result")
                for (i in 0 until cast.length()) {
                    val notifyObjJson = cast.getJSONObject(i)
                    val grampanchayatModel = Gson().fromJson(
                        notifyObjJson.toString(),
                        GrampanchayatDpModel::class.java
                    )
                    // Picking a different village fetches again, and the list is emptied first so
                    // it holds only the grampanchayats of that village.
                    grampanchayatList.add(grampanchayatModel)
                    setGrampanchayat()
                }
            }
        }

        if (flag == "GET_BLOCK_DP") {
            Log.e("GET_BLOCK_DP", result)
            // The same reset as for grampanchayats: each block reply first empties blockList, so a
            // failed status leaves no blocks to pick.
            blockList.clear()
            setBlockDp()
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)

            if (status.contains("true")) {
                val cast: JSONArray = jsonObject.getJSONArray("result")
                for (i in 0 until cast.length()) {
                    val notifyObjJson = cast.getJSONObject(i)
                    val blockModel =
                        Gson().fromJson(notifyObjJson.toString(), BlockDpModel::class.java)
                    blockList.add(blockModel)
                    setBlockDp()
                }
            }
        }
        // Categories, like districts, villages and towns, are fetched only from onCreate and are
        // appended without clearing.
        if (flag == "GET_CATEGORY_DP") {
            Log.e("GET_CATEGORY_DP", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)

            if (status.contains("true")) {
                val cast: JSONArray = jsonObject.getJSONArray("result")
                for (i in 0 until cast.length()) {
                    val notifyObjJson = cast.getJSONObject(i)
                    val categoryModel =
                        Gson().fromJson(notifyObjJson.toString(), CategoryDpModel::class.java)
                    categoryDPList.add(categoryModel)
                    setCategoryDp()
                }
            }
        }
        if (flag == "GET_TOWN_DP") {
            Log.e("GET_TOWN_DP", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)

            if (status.contains("true")) {
                val cast: JSONArray = jsonObject.getJSONArray("result")
                for (i in 0 until cast.length()) {
                    val notifyObjJson = cast.getJSONObject(i)
                    val townModel =
                        Gson().fromJson(notifyObjJson.toString(), TownDPModel::class.java)
                    TownDPList.add(townModel)
                    setTownDP()
                }
            }
        }

        if (flag == "GET_WARD_DP") {
            Log.e("GET_WARD_DP", result)
            // The ward list is reset on every reply, so wards of an earlier town are not offered
            // once a new town's reply arrives.
            wardDPList.clear()
            setWardDP()
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)

            if (status.contains("true")) {
                val cast: JSONArray = jsonObject.getJSONArray("result")
                for (i in 0 until cast.length()) {
                    val notifyObjJson = cast.getJSONObject(i)
                    val wardModel =
                        Gson().fromJson(notifyObjJson.toString(), WardDpModel::class.java)
                    wardDPList.add(wardModel)
                    setWardDP()
                }
            }
        }
    }

    /**
     * ArrayAdapter shows each model through its toString(). The click handler takes the picked
     * model from the adapter view, so a position in the filtered dropdown gives the entry shown.
     */
    private fun setDistrictAdapter() {

       val  dropDownAdapter: ArrayAdapter<DistrictModelDPModel> =
            ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, dsitrictList)
        et_DistrictOP.setAdapter(dropDownAdapter)
        // AutoCompleteTextView applies a threshold of 1 for any value of 0 or below, so
        // suggestions appear after one typed character.
        et_DistrictOP.threshold = 0
        et_DistrictOP.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                selectDist = (parent.getItemAtPosition(position) as DistrictModelDPModel).district_id
            }

        // filter the dropdown as the user types
        et_DistrictOP.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // ArrayAdapter's built-in filter matches the typed text, ignoring case, against
                // the start of each model's toString() or of any word in it.
                dropDownAdapter.filter.filter(s)
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }
    private fun setVillage() {

       val dropDownAdapter: ArrayAdapter<VillageDPModel> =
            ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, villageList)
        et_SelectVillageOP.setAdapter(dropDownAdapter)
        et_SelectVillageOP.threshold = 0
        et_SelectVillageOP.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                val village = parent.getItemAtPosition(position) as VillageDPModel
                selectVillage = village.village_id
                // A new village makes the grampanchayat and block chosen under the old one
                // meaningless, so both ids and their text fields are emptied and blockList is
                // cleared and rebound before the new grampanchayat request goes out.
                selectGrampanchayat = ""
                selectBlock = ""
                blockList.clear()
                setBlockDp()
                et_SelectGramPanchayatOP.setText("")
                et_SelectBlockOP.setText("")
                // Grampanchayats for this village arrive in the GET_GRAMPANCHAYAT_DP branch, which
                // replaces grampanchayatList and rebinds this chain's next dropdown.
                getGrampanchayat_OP(village.village_id)
            }

        et_SelectVillageOP.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                dropDownAdapter.filter.filter(s)
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }
    private fun setGrampanchayat() {

       val dropDownAdapter: ArrayAdapter<GrampanchayatDpModel> =
            ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, grampanchayatList)
        et_SelectGramPanchayatOP.setAdapter(dropDownAdapter)
        et_SelectGramPanchayatOP.threshold = 0
        et_SelectGramPanchayatOP.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                val gp = parent.getItemAtPosition(position) as GrampanchayatDpModel
                selectGrampanchayat = gp.grampanchayat_id
                // Only the block id is reset here, not the block field text; Next keeps refusing
                // on the empty selectBlock until a block is picked from the list that the new
                // reply binds.
                selectBlock = ""
                getBlockDP(gp.grampanchayat_id)
            }

        et_SelectGramPanchayatOP.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                dropDownAdapter.filter.filter(s)
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    private fun setBlockDp() {

        val dropDownAdapter: ArrayAdapter<BlockDpModel> =
            ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, blockList)
        et_SelectBlockOP.setAdapter(dropDownAdapter)
        et_SelectBlockOP.threshold = 0
        et_SelectBlockOP.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                selectBlock = (parent.getItemAtPosition(position) as BlockDpModel).block_id
            }

        et_SelectBlockOP.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                dropDownAdapter.filter.filter(s)
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    private fun setCategoryDp() {

        val dropDownAdapter: ArrayAdapter<CategoryDpModel> =
            ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, categoryDPList)
        et_CategoryOP.setAdapter(dropDownAdapter)
        et_CategoryOP.threshold = 0
        et_CategoryOP.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                selectCategory = (parent.getItemAtPosition(position) as CategoryDpModel).category_id
            }

        et_CategoryOP.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                dropDownAdapter.filter.filter(s)
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }
    private fun setTownDP() {

        val dropDownAdapter: ArrayAdapter<TownDPModel> =
            ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, TownDPList)
        et_SelectTownOP.setAdapter(dropDownAdapter)
        et_SelectTownOP.threshold = 0
        et_SelectTownOP.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                val town = parent.getItemAtPosition(position) as TownDPModel
                selectTown = town.town_id
                selectWard = ""
                et_SelectWardOP.setText("")
                // The town pick starts the ward request. selectWard is emptied until a new ward
                // is chosen.
                getWardDP(town.town_id)

            }

        et_SelectTownOP.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                dropDownAdapter.filter.filter(s)
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    private fun setWardDP() {

        val dropDownAdapter: ArrayAdapter<WardDpModel> =
            ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, wardDPList)
        et_SelectWardOP.setAdapter(dropDownAdapter)
        et_SelectWardOP.threshold = 0
        et_SelectWardOP.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                selectWard = (parent.getItemAtPosition(position) as WardDpModel).ward_id
            }

        et_SelectWardOP.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                dropDownAdapter.filter.filter(s)
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

}
