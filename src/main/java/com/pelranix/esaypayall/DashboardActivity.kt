/*
 * This is the home screen of a payments app. On create it runs device checks, loads the stored
 * user JSON into userModel and sends several tagged network requests, then sets up the drawer and
 * the service tiles. Every request passes this activity as its listener, so all responses arrive
 * in onAPICallCompleteListner. That method branches on the tag and copies KYC and per-service
 * status strings into fields. Tile click handlers read those fields later to decide whether to
 * open a screen, show the KYC dialog or show a toast. onResume sends most requests again, so
 * fields and listeners set from responses are overwritten on every return to this screen.
 */
package com.pelranix.esaypayall

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.recyclerview.widget.GridLayoutManager

import com.bumptech.glide.Glide
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.material.navigation.NavigationView
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.firebase.crashlytics.buildtools.reloc.org.apache.commons.codec.binary.Base32
import com.google.gson.Gson
import com.pelranix.esaypayall.SamajKalyanVibhag.SelectSamajKalyanActivity
import com.pelranix.esaypayall.aadhaar_verification.AadhaarNumberVerificationActivity
import com.pelranix.esaypayall.aadhaar_verification.PancardVerificationActivity
import com.pelranix.esaypayall.activities_aeps.AepsTransactionActivity
import com.pelranix.esaypayall.activity_visits.AddVisit
import com.pelranix.esaypayall.activity_visits.VisitHistory
import com.pelranix.esaypayall.adapters_recyclerview.Slider2Adapter
import com.pelranix.esaypayall.adapters_recyclerview.SliderAdapter
import com.pelranix.esaypayall.adapters_recyclerview.SponsorCategoryAdapter
import com.pelranix.esaypayall.authentication.ChangeLanguageActivity
import com.pelranix.esaypayall.authentication.LoginActivity
import com.pelranix.esaypayall.authentication.ProxyChecker
import com.pelranix.esaypayall.authentication.RootDetector
import com.pelranix.esaypayall.authentication.UsbDebuggingChecker
import com.pelranix.esaypayall.birth_certificate.BirthCertificateFormActivity
import com.pelranix.esaypayall.dmt.DmtLoginActivity
import com.pelranix.esaypayall.drivinglicense.SelectDrivingLicenseActivity
import com.pelranix.esaypayall.fssai.SelectFssaiActivity
import com.pelranix.esaypayall.fund_services.AddMoneyActivity
import com.pelranix.esaypayall.fund_services.RequestFundsActivity
import com.pelranix.esaypayall.fund_services.TransferFundsActivity
import com.pelranix.esaypayall.gstfilling.SelectGstActivity
import com.pelranix.esaypayall.microatm.MicroAtmActivity
import com.pelranix.esaypayall.model.Banner2Model
import com.pelranix.esaypayall.model.BannerModel
import com.pelranix.esaypayall.model.SponsorCategoryModel
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.navigation_activities.ExternalLinksActivity
import com.pelranix.esaypayall.navigation_activities.LeaderBoardActivity
import com.pelranix.esaypayall.navigation_activities.NotificationActivity
import com.pelranix.esaypayall.navigation_activities.SettingsActivity
import com.pelranix.esaypayall.navigation_activities.SupportActivity
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.pan_card.CreditCardActivity
import com.pelranix.esaypayall.pan_card.PancardActivity
import com.pelranix.esaypayall.passport.SelectPassportActivity
import com.pelranix.esaypayall.payout.PayoutAccountActivity
import com.pelranix.esaypayall.payout.PayoutToWalletActivity
import com.pelranix.esaypayall.paysprints_aeps.PaysprintsOnboardingActivity
import com.pelranix.esaypayall.recharge_services.DthRechargeActivity
import com.pelranix.esaypayall.recharge_services.ElectricityRechargeActivity
import com.pelranix.esaypayall.recharge_services.FasTagRechargeActivity
import com.pelranix.esaypayall.recharge_services.GasRechargeActivity
import com.pelranix.esaypayall.recharge_services.InsuranceRechargeActivity
import com.pelranix.esaypayall.recharge_services.LandLineRechargeActivity
import com.pelranix.esaypayall.recharge_services.LoanRepaymentActivity
import com.pelranix.esaypayall.recharge_services.MobileRechargeActivity
import com.pelranix.esaypayall.reports.SelectReportsActivity
import com.pelranix.esaypayall.reports.recharge_reports.DayBookActivity
import com.pelranix.esaypayall.scratchcard.RetailersRewardProgramActivity
import com.pelranix.esaypayall.udyog_registration.SelectUdyogRegistrationActivity
import com.pelranix.esaypayall.upicollection.UpiCollectionActivity
import com.pelranix.esaypayall.user_profile.ProfileActivity
import com.pelranix.esaypayall.user_profile.ReferAndEarnActivity
import com.pelranix.esaypayall.user_profile.WhatsappActivity
import com.pelranix.esaypayall.users.MyUsersActivity
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs
import com.pelranix.esaypayall.utils.toast
import kotlinx.android.synthetic.main.activity_newdashboard.*

import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.security.SecureRandom

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Each AppApiCalls is built with a tag string and with this activity as listener. The tag comes
 * back as the flag argument of onAPICallCompleteListner, which is the only way responses are told
 * apart here.
 */
class DashboardActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {

    lateinit var paysprint_aeps_kyc_authentication : String
    lateinit var paysprint_aeps_kyc_registration : String

    /**
     * These status fields start as empty strings, so every comparison with "valid", "invalid",
     * "active" or "Complete" fails until a response fills them. For example, tapping mobile
     * recharge before the dashboard response arrives opens the KYC dialog, because "" is not
     * "valid".
     */
    var aadhar_kyc_status: String = ""
    var aeps_kyc_status: String = ""
    var pan_kyc_status: String = ""
    var newaepskyc_status: String = ""
    /**
     * Set only by a successful DASHBOARD_API response. The training-video handler checks
     * isInitialized first, so a tap before that response does nothing instead of throwing.
     */
    lateinit var youtube: String
    /**
     * Read only in the birth-certificate handler, and only after birthCertificateStatus equals
     * "active". Both values are assigned in the same dashboard success branch, and this one is
     * assigned first, so it is initialized whenever it is read.
     */
    lateinit var birthcer_charge : String
    lateinit var user_aeps_status: String
    var mobile: String = ""
    /**
     * Taken from the first entry of consultancy_services_status in the dashboard response. It is a
     * separate gate from birth_certificate_status, which comes from the per-user service list.
     */
    var birthCertificateStatus: String = ""
    var bank_status: String = ""
    /**
     * Holds only the last banner parsed. The sliders read bannerModelArrayList, which is rebuilt
     * from scratch on each dashboard response.
     */
    lateinit var bannerModel: BannerModel
    lateinit var bannerModel2: Banner2Model
    var bannerModelArrayList: ArrayList<BannerModel>? = null
    var bannerModelArrayList2: ArrayList<Banner2Model>? = null

    /**
     * Maps each banner bid to its image. Later responses overwrite entries that have the same bid
     * and add new ones, and nothing here removes entries, so bids dropped by the server stay in
     * the map.
     */
    var Hash_file_maps: HashMap<String, String?> = HashMap()
    var Hash_file_maps2: HashMap<String, String?> = HashMap()
    var position = 0
    /**
     * Length in milliseconds of one pass in startTextAnimation, which restarts itself after each
     * pass.
     */
    private val animationDuration: Long = 6000
    /**
     * Request code sent with the storage permission request in onCreate.
     */
    private val REQUEST_CODE = 1
    /**
     * Tags for the logout and AEPS balance requests. The callback matches flag against these exact
     * strings.
     */
    private val USER_LOGOUT = "USER_LOGOUT"
    private val AEPS_BALANCE = "AEPS_BALANCE"

    var deviceId = ""
    var deviceNameDet: String? = ""
    var qrcode_status = ""
    /**
     * Created in onCreate before checkUpdate runs. checkUpdate and startUpdateFlow dereference it
     * with !!, so neither may be called before that assignment.
     */
    private var appUpdateManager: AppUpdateManager? = null
    /**
     * Request code passed to the in-app update flow when an immediate update starts.
     */
    private val IMMEDIATE_APP_UPDATE_REQ_CODE = 124
    lateinit var aeps_status: String
    var aeps1_status = ""
    var aeps2_status = ""
    var aeps_new_status = ""
    var aadhar_pay_status = ""
    var user_aeps1_status = ""
    var user_aeps2_status = ""
    var mobile_prepaid_status = ""
    var mobile_postpaid_status = ""
    var dth_status = ""
    var electricity_status = ""
    var cylinder_status = ""
    var landline_status = ""
    var gas_status = ""
    var fastag_status = ""
    var insurance_status = ""
    var userwise_aeps1_status = ""
    var userwise_aeps2_status = ""
    var pan_uti_status = ""
    var pan_nsdl_status = ""
    var dmt_status = ""
    var credit_card_status = ""
    var birth_certificate_status = ""
    lateinit var packagesModel_id: String
    /**
     * Reset to zero at the start of each notification response, then set to the number of entries
     * in its result array.
     */
    var notificatioCount = 0
    /**
     * Passed as the cus_adharno extra to every AEPS screen launched from the service-status
     * handlers.
     */
    var cus_adharno = ""
    /**
     * Filled from cusData in the dashboard response. The AEPS tile handlers compare these with
     * "Complete" to choose between the transaction, registration and onboarding screens for bank2
     * and bank3.
     */
    var paysprint_aeps_kyc_registration_bank2 = ""
    var paysprint_aeps_kyc_authentication_bank2 = ""
    var paysprint_aeps_kyc_registration_bank3 = ""
    var paysprint_aeps_kyc_authentication_bank3 = ""

    /**
     * Parsed from the "userModel" preference in onCreate, and parsed again just before each logout
     * call. Most request methods and handlers read it, so it must be assigned before any of them
     * runs.
     */
    lateinit var userModel : UserModel

    val MICRO_ATMLOGIN = "MICRO_ATMLOGIN"
    val GET_DYNAMIC_QR_CODE = "GET_DYNAMIC_QR_CODE"
    lateinit var sponsorCategoryAdapter: SponsorCategoryAdapter
    /**
     * The adapter holds this same list object. The sponsored-categories handler appends to it and
     * then notifies the adapter, without replacing the list.
     */
    var sponsorCategoryModelArrayList = ArrayList<SponsorCategoryModel>()
    val GET_SPONSORED_CATEGORIES = "GET_SPONSORED_CATEGORIES"
    /**
     * These tags are compared with the callback flag using ==, which in Kotlin compares string
     * content.
     */
    val GET_ALL_SERVICE_STATUS:String = "GET_ALL_SERVICE_STATUS"
    val GET_ALL_NOTIFICATION:String="GET_ALL_NOTIFICATION"

    @SuppressLint("ResourceAsColor")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Resources.getColor(int, Theme) exists only from API 23, which is why the color is set
        // only on the M branch. Lollipop gets the flag only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = resources.getColor(R.color.dashboard_status_bar,theme)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }
        // Must come before any access to the synthetic view properties, because they look the
        // views up in this layout.
        setContentView(R.layout.activity_newdashboard)
        // The debugging, root and proxy checks run here and again in onResume, so they repeat
        // every time the screen comes back to the foreground.
        val usbDebuggingChecker = UsbDebuggingChecker()
        usbDebuggingChecker.checkUsbDebuggingStatus(this)
        val packageManager = packageManager
        val rootDetector = RootDetector(packageManager)
        rootDetector.showMessageIsRootApp(this)
        val proxyChecker = ProxyChecker(this)
        proxyChecker.startChecking()
        // Clears any merchant-auth value left from an earlier AEPS session. onResume does the
        // same.
        AppPrefs.putStringPref("TEMP_AEPS_MERCHANT_AUTH", "", this)
        try {
            // Saves the installed versionName under "version". If the package lookup fails, the
            // stack trace is printed and nothing is saved.
            val pInfo = packageManager.getPackageInfo(
                packageName,
                0
            )
            val version = pInfo.versionName
            AppPrefs.putStringPref("version", version, this@DashboardActivity)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        // Set by whichever screen restarts the dashboard after a PAN card request. Any value other
        // than "success" or "fail", including a missing extra, shows no toast.
        val status = intent.getStringExtra("status")
        if (status == "success") {
            Toast.makeText(
                this,
                "Your Pan Card Created Successfully pls Check your Email and SMS.\nthanks for your Support",
                Toast.LENGTH_SHORT
            ).show()
        } else if (status == "fail") {
            Toast.makeText(this, "Your Pan Card Request Failed", Toast.LENGTH_SHORT).show()
        }
        // Must come before checkUpdate, which uses the manager with !!.
        appUpdateManager = AppUpdateManagerFactory.create(applicationContext)
        checkUpdate()
        // Sent before userModel is parsed because it needs no user data. Its response handler
        // calls rvSponsoredCategory.adapter!!, so the adapter set a few lines below must be in
        // place by the time the response is handled.
        getSponsoredCategories()
        val gson = Gson()
        val json = AppPrefs.getStringPref("userModel", this)
        // Requires a stored userModel JSON. Every later request and most click handlers read
        // userModel.
        userModel = gson.fromJson(json, UserModel::class.java)
        // Copies the id, name and mobile into their own preferences so other screens can read them
        // without parsing the whole model.
        AppPrefs.putStringPref("cus_id", userModel.cus_id, this)
        AppPrefs.putStringPref("cus_name", userModel.cus_name, this)
        AppPrefs.putStringPref("cus_mobile", userModel.cus_mobile, this)
        // dashboardApi and getBalanceApi are passed the mobile number even though their parameter
        // is named cus_id. The status, notification and AEPS balance requests get the customer id.
        dashboardApi(userModel.cus_mobile)
        getAllServicesStatus(userModel.cus_id)
        getAllNotification(userModel.cus_id)
        getDynamicQrCode(userModel.cus_mobile, userModel.cus_name, userModel.cus_id)
        getBalanceApi(userModel.cus_mobile)
        aepsBalance(userModel.cus_id)
        mobile = userModel.cus_mobile
        // Requests storage permission on every create, with REQUEST_CODE. Android shows no prompt
        // again once the permission has been granted.
        ActivityCompat.requestPermissions(
            this,
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            REQUEST_CODE
        )


        ivHamburgerBtn.setOnClickListener {
            openDrawer()
        }
        val recyclerView = rvSponsoredCategory
        // Lays out the sponsored categories in a grid of three columns.
        recyclerView.layoutManager = GridLayoutManager(this,3)
        sponsorCategoryAdapter = SponsorCategoryAdapter(recyclerView.context, sponsorCategoryModelArrayList)
        rvSponsoredCategory.adapter = sponsorCategoryAdapter

        //Report Actions
        navigation_view.findViewById<RelativeLayout>(R.id.rl_support).setOnClickListener {
            val intent = Intent(this, SupportActivity::class.java)
            startActivity(intent)
        }

        // Unlike most tiles, this one finishes the dashboard after starting the next screen, so
        // Back from there does not return to this instance.
        rv_GstFillingDash.setOnClickListener {
           val intent = Intent(this, SelectGstActivity::class.java)
            startActivity(intent)
            finish()
        }

        rv_drivingLicenseDash.setOnClickListener {
            val intent = Intent(this,SelectDrivingLicenseActivity::class.java)
            startActivity(intent)
        }

        navigation_view.findViewById<RelativeLayout>(R.id.rl_daybook).setOnClickListener {
            val intent = Intent(this, DayBookActivity::class.java)
            startActivity(intent)
        }


        rv_passportDash.setOnClickListener {
            val intent = Intent(this,SelectPassportActivity::class.java)
            startActivity(intent)
        }

        navigation_view.findViewById<RelativeLayout>(R.id.rl_add_visit).setOnClickListener {
            val intent = Intent(this, AddVisit::class.java)
            startActivity(intent)
        }

        navigation_view.findViewById<RelativeLayout>(R.id.rl_visit_history).setOnClickListener {
            val intent = Intent(this, VisitHistory::class.java)
            startActivity(intent)
        }


        // The handler returns early until the dashboard response has set youtube. setPackage
        // limits the intent to that one package, so it resolves only where that app is installed.
        navigation_view.findViewById<RelativeLayout>(R.id.rl_training_video).setOnClickListener {
            if (!::youtube.isInitialized) return@setOnClickListener
            val watchYoutubeVideo = Intent(Intent.ACTION_VIEW, Uri.parse(youtube))
            watchYoutubeVideo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            watchYoutubeVideo.setPackage("com.google.android.youtube")
            startActivity(watchYoutubeVideo)
        }
        navigation_view.findViewById<RelativeLayout>(R.id.rl_settings).setOnClickListener {
            val intent = Intent(this, SettingsActivity::class.java)
            startActivity(intent)
        }

        navigation_view.findViewById<RelativeLayout>(R.id.rl_retailer_reward_program).setOnClickListener {
            val intent = Intent(this, RetailersRewardProgramActivity::class.java)
            startActivity(intent)
        }
        // Asks for confirmation first. Only the OK button sends the logout request.
        navigation_view.findViewById<RelativeLayout>(R.id.rl_logOut).setOnClickListener {
            showLogout()

        }

        //Navigation Actions
        navigation_view.findViewById<RelativeLayout>(R.id.rl_whatsappboat).setOnClickListener {
            val intent = Intent(this, WhatsappActivity::class.java)
            startActivity(intent)
        }
        navigation_view.findViewById<RelativeLayout>(R.id.rl_external_link).setOnClickListener {
            val intent = Intent(this, ExternalLinksActivity::class.java)
            startActivity(intent)
        }

        navigation_view.findViewById<RelativeLayout>(R.id.rl_leaderboard).setOnClickListener {
            val intent = Intent(this, LeaderBoardActivity::class.java)
            startActivity(intent)
        }

        navigation_view.findViewById<RelativeLayout>(R.id.rl_change_language).setOnClickListener {
            val intent = Intent(this, ChangeLanguageActivity::class.java)
            startActivity(intent)
        }

        rl_inviteFriend.setOnClickListener {
            val intent =Intent(this, ReferAndEarnActivity::class.java)
            startActivity(intent)
        }
        //services Actions

        rl_loan.setOnClickListener {
            val intent = Intent(this, LoanRepaymentActivity::class.java)
            startActivity(intent)
        }
        // Finishes the dashboard like the GST tile, so this instance is gone when the next screen
        // closes.
        rv_fssaiDash.setOnClickListener {
            val intent = Intent(this, SelectFssaiActivity::class.java)
            startActivity(intent)
            finish()

        }

        // Also finishes the dashboard after launching.
        rv_UdyogRegDash.setOnClickListener {
            val intent = Intent(this, SelectUdyogRegistrationActivity::class.java)
            startActivity(intent)
            finish()

        }
        ll_SamajKalyan.setOnClickListener {
            startActivity(Intent(this, SelectSamajKalyanActivity::class.java))
        }

        // initView must run after setContentView because it uses mDrawerLayout and
        // navigation_view. The listeners that activityIntents sets on rl_mobileRecharge and
        // rl_lpggas are replaced once a service-status response arrives.
        initView()
        activityIntents()
    }

    fun openDrawer() {
        // Opens the drawer from the start edge, which is left in left-to-right layouts. The
        // hamburger button calls this.
        mDrawerLayout.openDrawer(GravityCompat.START)
    }

    /**
     * The progress bar is shown before the network check. In the offline branch only a toast
     * appears; the DASHBOARD_API response handler is what hides the bar.
     */
    private fun dashboardApi(cus_id: String) {
        progress_barNewDash!!.visibility = View.VISIBLE
        if (AppCommonMethods(this@DashboardActivity).isNetworkAvailable) {
            //call api, sending data parameter and tag
            val APIcall = AppApiCalls(this@DashboardActivity, "DASHBOARD_API", this)
            APIcall.dashboard(cus_id)
        } else {
            val errorMsg = getString(R.string.error_internet)
            toast(this@DashboardActivity, errorMsg)
        }
    }

    /**
     * Reaches the wallet balance through the BALANCE_API branch of the callback, which writes
     * tvWalletBalance.
     */
    private fun getBalanceApi(cus_id: String) {
        progress_barNewDash!!.visibility = View.VISIBLE
        if (AppCommonMethods(this@DashboardActivity).isNetworkAvailable) {
            //call api, sending data parameter and tag
            val APIcall = AppApiCalls(this@DashboardActivity, "BALANCE_API", this)
            APIcall.getBalance(cus_id)
        } else {
            val errorMsg = getString(R.string.error_internet)
            toast(this@DashboardActivity, errorMsg)
        }
    }

    /**
     * Uses no user data, which is why onCreate can call it before userModel is parsed.
     */
    private fun getSponsoredCategories() {
        progress_barNewDash!!.visibility = View.VISIBLE
        if (AppCommonMethods(this@DashboardActivity).isNetworkAvailable) {
            //call api, sending data parameter and tag
            val APIcall = AppApiCalls(this@DashboardActivity, GET_SPONSORED_CATEGORIES, this)
            APIcall.getSponsoredCategories()
        } else {
            val errorMsg = getString(R.string.error_internet)
            toast(this@DashboardActivity, errorMsg)
        }
    }

    /**
     * Sends the full credential set from userModel together with the device fields. The
     * USER_LOGOUT branch of the callback clears preferences and goes to login only when the status
     * contains "true".
     */
    private fun userLogout(
        cusid: String,
        deviceId: String,
        deviceNameDet: String,
        pin: String,
        pass: String,
        cus_mobile: String,
        cus_type: String
    ) {

        progress_barNewDash.setVisibility(View.VISIBLE)
        if (AppCommonMethods(this@DashboardActivity).isNetworkAvailable) {
            //call api, sending data parameter and tag
            val APIcall = AppApiCalls(this@DashboardActivity, USER_LOGOUT, this)
            APIcall.userLogout(cusid,deviceId, deviceNameDet, pin, pass, cus_mobile, cus_type)
        } else {
            Toast.makeText(this@DashboardActivity, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The AEPS_BALANCE branch writes the result to tvAepsBalance. That branch never touches the
     * progress bar shown here.
     */
    private fun aepsBalance(cusid: String) {

        progress_barNewDash.setVisibility(View.VISIBLE)
        if (AppCommonMethods(this@DashboardActivity).isNetworkAvailable) {
            //call api, sending data parameter and tag
            val APIcall = AppApiCalls(this@DashboardActivity, AEPS_BALANCE, this)
            APIcall.getAepsBalance(cusid)
        } else {
            Toast.makeText(this@DashboardActivity, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Sets the first listeners for the service tiles. Tiles that the service-status response also
     * handles get new listeners there that add an "active" check.
     */
    fun activityIntents() {
        rl_mobileRecharge.setOnClickListener {
            // Before any service status is known, the only gate is PAN KYC. For example,
            // pan_kyc_status "VALID" passes because case is ignored.
            if (pan_kyc_status.equals("valid", ignoreCase = true)) {
                val intent = Intent(this@DashboardActivity, MobileRechargeActivity::class.java)
                startActivity(intent)
            }
            else { showDialog("Please Complete your KYC First") }
        }
        rl_manageusers.setOnClickListener {
            val intent = Intent(this@DashboardActivity, MyUsersActivity::class.java)
            startActivity(intent)
        }

        rl_lpggas.setOnClickListener {
            if (pan_kyc_status.equals("valid", ignoreCase = true)) {
                val intent = Intent(this@DashboardActivity, GasRechargeActivity::class.java)
                startActivity(intent)
            }
            else { showDialog("Please Complete your KYC First") }
        }

        // The bank check comes first, so a bank_status of "inactive" blocks payout even when KYC
        // is valid.
        ll_AEPSBalance.setOnClickListener {
            if (bank_status == "inactive") {
                toast(this@DashboardActivity, "Bank Details are not approved. Contact Admin")
            } else {

                if (pan_kyc_status.equals("valid", ignoreCase = true)) {
                    gotoPayoutDialog()
                } else {
                    showDialog("Please Complete your KYC First")
                }
            }
        }
        rl_Train.setOnClickListener{
            toast(this, "Coming Soon")
        }
        rl_Flight.setOnClickListener{
            toast(this, "Coming Soon")
        }
        rl_HotelBooking.setOnClickListener{
            toast(this, "Coming Soon")
        }

        rl_requestmoney.setOnClickListener {
            val intent = Intent(this@DashboardActivity, RequestFundsActivity::class.java)
            startActivity(intent)

        }
        rl_addmoneytowallet.setOnClickListener {
            val intent = Intent(this@DashboardActivity, AddMoneyActivity::class.java)
            startActivity(intent)

        }

        rl_transferMoney.setOnClickListener {
            // The type compare is case-sensitive here, while the manage-users visibility check
            // ignores case.
            if (userModel.cus_type == "retailer"){
                toast(this, "This Service is Not Available...!")
            }else {
                val intent = Intent(this@DashboardActivity, TransferFundsActivity::class.java)
                startActivity(intent)
            }
        }
        cvViewReport.setOnClickListener {
            val intent = Intent(this@DashboardActivity, SelectReportsActivity::class.java)
            startActivity(intent)
        }
        // The profile and notification icons live inside the custom toolbar, so they are looked up
        // through it rather than as synthetic properties.
        custToolbarNewDash.findViewById<ImageView>(R.id.ivProfileBtn).setOnClickListener {
            val intent = Intent(this@DashboardActivity, ProfileActivity::class.java)
            startActivity(intent)
        }

        custToolbarNewDash.findViewById<ImageView>(R.id.ivNotification).setOnClickListener {
            val intent = Intent(this@DashboardActivity, NotificationActivity::class.java)
            startActivity(intent)
        }

    }

    /**
     * Sends mobile, name and id under the GET_DYNAMIC_QR_CODE tag. Like the other request methods,
     * it only toasts when offline.
     */
    private fun getDynamicQrCode(cusMobile: String, cusName: String, cus_id: String) {
        progress_barNewDash.setVisibility(View.VISIBLE)
        if (AppCommonMethods(this@DashboardActivity).isNetworkAvailable) {
            //call api, sending data parameter and tag
            val APIcall = AppApiCalls(this@DashboardActivity, GET_DYNAMIC_QR_CODE, this)
            APIcall.getDynamicQrCode(cusMobile, cusName, cus_id)
        } else {
            Toast.makeText(this@DashboardActivity, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The toggle is given no toolbar, so it only listens to drawer events, and syncState aligns it
     * with the drawer's current open or closed state.
     */
    private fun setUpDrawerLayout() {
        val actionBarDrawerToggle = ActionBarDrawerToggle(
            this,
            mDrawerLayout,
            null,
            R.string.drawerOpen,
            R.string.drawerClose
        )
        mDrawerLayout.addDrawerListener(actionBarDrawerToggle)
        actionBarDrawerToggle.syncState()
    }

    private fun initView() {
        setUpDrawerLayout()
        // Only marks the tapped menu item and closes the drawer. The drawer's actions come from
        // the RelativeLayout click listeners set in onCreate.
        navigation_view.setNavigationItemSelectedListener { menuItem ->
            menuItem.isChecked = true
            mDrawerLayout.closeDrawers()
            true
        }
    }

    /**
     * Moves tvNews horizontally from an offset equal to the drawer width to an offset equal to its
     * own width, over animationDuration. onAnimationEnd starts a new pass, so it loops without
     * end. For example, with a drawer 1080 px wide and tvNews 800 px wide, each pass slides the
     * text from 1080 px to 800 px right of its laid-out position in 6 seconds.
     */
    private fun startTextAnimation() {
        val translateAnimation = TranslateAnimation(
            mDrawerLayout.width.toFloat(),
            tvNews.width.toFloat(),
            0f,
            0f
        )
        translateAnimation.duration = animationDuration
        translateAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                startTextAnimation()
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        tvNews.startAnimation(translateAnimation)
    }
    /**
     * The result feeds the unread badge tv_count through the GET_ALL_NOTIFICATION branch of the
     * callback.
     */
    fun getAllNotification(cus_id: String) {
        progress_barNewDash!!.visibility = View.VISIBLE
        if (AppCommonMethods(this@DashboardActivity).isNetworkAvailable) {
            //call api, sending data parameter and tag
            val APIcall = AppApiCalls(this@DashboardActivity, GET_ALL_NOTIFICATION, this)
            APIcall.getAllNotification(cus_id)
        } else { Toast.makeText(this@DashboardActivity, "Internet Error", Toast.LENGTH_SHORT).show() }
    }

    /**
     * Each tag has its own independent if block, and exactly one can match a given flag. Every
     * branch parses result with JSONObject and reads keys with getString or getJSONArray, which
     * throw when a key is missing.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag == GET_ALL_NOTIFICATION) {
            Log.e(GET_ALL_NOTIFICATION, result)
            notificatioCount = 0;
            // Unlike the later branches, this one reads "result" as the message. The branch needs
            // both "status" and "result" in the response.
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            val message = jsonObject.getString("result")
            Log.e("status", status)
            // contains is a substring test, so any status text that includes "true" counts as
            // success.
            if (status.contains("true")) {

                try {
                    val cast: JSONArray = jsonObject.getJSONArray("result")
                    val len2: Int = cast.length()
                    // The loop only counts entries, so notificatioCount ends up equal to the array
                    // length.
                    for (j in 0 until len2) {
                        notificatioCount++
                    }
                    Log.d("NOTIFICATIONCOUT",notificatioCount.toString())
                    // The stored count is the baseline for the badge. Here -1 means no baseline
                    // has been saved yet.
                    val oldCount = AppPrefs.getIntPref("NOTIFICATION_COUNT", this)
                    Log.d("OLDCOUNT",oldCount.toString())

                    // The badge shows the difference between the new count and the baseline. For
                    // example, a baseline of 5 and a response with 8 entries shows "3", while 5 or
                    // fewer hides the badge. The baseline is written only in the else branch, so
                    // once saved it stays fixed here.
                    if (oldCount != -1) {
                        if(notificatioCount > AppPrefs.getIntPref("NOTIFICATION_COUNT", this)) {
                            tv_count.setVisibility(View.VISIBLE)
                            tv_count.setText((notificatioCount - oldCount).toString())
                        }else
                            tv_count.setVisibility(View.GONE)
                    }else
                    {
                        // The first response after the baseline was unset saves its count and
                        // shows no badge.
                        AppPrefs.putIntegerPref("NOTIFICATION_COUNT", notificatioCount, this)
                        tv_count.visibility = View.GONE
                    }
                } catch (e2: Exception) {
                    tv_count.visibility = View.GONE
                }
            } else {
                tv_count.visibility = View.GONE
            }

        }
        if (flag == "DASHBOARD_API") {
            // New lists are made on each dashboard response, so banners from earlier responses do
            // not pile up in the sliders.
            bannerModelArrayList = ArrayList<BannerModel>()
            bannerModelArrayList2 = ArrayList<Banner2Model>()
            progress_barNewDash!!.visibility = View.GONE
            Log.e("DASHBOARD_API", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            val message = jsonObject.getString("message")
            Log.e("status", status)
            Log.e("message", message)
            if (status.contains("true")) {
                // These four keys must be present when the status is true, because getString
                // throws if any is missing.
                aadhar_kyc_status = jsonObject.getString("aadhar_kyc_status")
                pan_kyc_status = jsonObject.getString("pan_kyc_status")
                qrcode_status = jsonObject.getString("upi_collection")
                birthcer_charge = jsonObject.getString("birthcer_charge")
                // The drawer's verification entry checks Aadhaar first and PAN second. When both
                // are "invalid", the Aadhaar screen opens, and the PAN screen is reached only
                // after Aadhaar stops being "invalid".
                navigation_view.findViewById<RelativeLayout>(R.id.rl_aadhaar_verification).setOnClickListener{
                    if (aadhar_kyc_status.equals("invalid", ignoreCase = true)) {
                        val intent =
                            Intent(this@DashboardActivity, AadhaarNumberVerificationActivity::class.java)
                        startActivity(intent)
                    }
                    else {
                        if (pan_kyc_status.equals("invalid", ignoreCase = true)) {
                            val intent =
                                Intent(this@DashboardActivity, PancardVerificationActivity::class.java)
                            startActivity(intent)
                        }
                        else{
                            toast(this@DashboardActivity, "KYC Already Completed")
                        }
                    }

                }


                // Only the exact string "1" opens UPI collection. Any other value gives the tile a
                // "try after some time" toast instead, and the listener is reassigned on every
                // dashboard response.
                if (qrcode_status == "1") {

                    ll_PPBalanceNewDash.setOnClickListener {
                        val intent =
                            Intent(this@DashboardActivity, UpiCollectionActivity::class.java)
                        startActivity(intent)
                    }
                } else {
                    ll_PPBalanceNewDash.setOnClickListener {
                        toast(this@DashboardActivity, "Please try after some time...")
                    }
                }
                try {
                    // The news text is repeated with a gap between the copies. requestFocus and
                    // isSelected are what let a TextView set up for marquee scrolling actually
                    // scroll. A missing "news" key is caught here and skips only this step.
                    val news = jsonObject.getString("news")
                    tvNews.setText(news + "                      " + news)
                    tvNews.requestFocus()
                    tvNews.isSelected = true
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                // Each banner object is mapped to BannerModel by Gson through its JSON text. An
                // empty array leaves the slider with no items.
                val banners = jsonObject.getJSONArray("banner")
                val len = banners.length()
                for (i in 0 until len) {
                    val notifyObjJson = banners.getJSONObject(i)
                    bannerModel = Gson().fromJson(
                        notifyObjJson.toString(),
                        BannerModel::class.java
                    )
                    bannerModelArrayList!!.add(bannerModel)
                }

                for (product in bannerModelArrayList!!) {
                    Hash_file_maps.put(product.bid, product.image)
                }

                youtube = jsonObject.getString("youtubelink")

                // Reads the first element directly, so the array must hold at least one entry.
                val consultancy_services_status: JSONArray = jsonObject.getJSONArray("consultancy_services_status")
                birthCertificateStatus = consultancy_services_status.getJSONObject(0).getString("birth_certificate_status")

            try {
                        // When cusData has several entries, each field ends up with the values
                        // from the last one. Any missing key, including a missing cusData, jumps
                        // to the catch block and shows the inactive-account logout dialog.
                        val cusData = jsonObject.getJSONArray("cusData")
                        var notifyObjJson: JSONObject? = null
                        val len2 = cusData.length()
                        for (i in 0 until len2) {
                            notifyObjJson = cusData.getJSONObject(i)
                            newaepskyc_status = notifyObjJson.getString("newaepskyc_status")
                            aeps_kyc_status = notifyObjJson.getString("aeps_kyc_status")
                            Log.d("checkstatus",aeps_kyc_status)
                            paysprint_aeps_kyc_registration_bank2 =
                                notifyObjJson.getString("paysprint_aeps_kyc_registration_bank2")
                            paysprint_aeps_kyc_authentication_bank2 =
                                notifyObjJson.getString("paysprint_aeps_kyc_authentication_bank2")
                            paysprint_aeps_kyc_registration_bank3 =
                                notifyObjJson.getString("paysprint_aeps_kyc_registration_bank3")
                            paysprint_aeps_kyc_authentication_bank3 =
                                notifyObjJson.getString("paysprint_aeps_kyc_authentication_bank3")

                            // A login_status of "loggedout" shows a logout dialog that cannot be
                            // cancelled. Its OK button sends the logout request.
                            if (notifyObjJson.getString("login_status")=="loggedout" ) {
                                showLogoutNew("You are Logging Out! Contact Admin")
                            }
                        }
                    } catch (e: Exception) {
                        showLogoutNew("Your Id is InActive ! Contact Admin")
                    }


            try {
                    // The slider cycles in direction 1, moving every 3 seconds. Errors from the
                    // slider setup are printed and skipped so the rest of the response is still
                    // handled.
                    val sliderAdapter = SliderAdapter(bannerModelArrayList!!, this)
                    sliderView.setAutoCycleDirection(1)
                    sliderView.setSliderAdapter(sliderAdapter!!)
                    sliderView.scrollTimeInSec = 3
                    sliderView.isAutoCycle = true
                    sliderView.startAutoCycle()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                //Banner2
                val banners2 = jsonObject.getJSONArray("banner2")
                // Same parsing as the first banner list, with Banner2Model objects shown in the
                // second slider.
                val len3 = banners2.length()
                for (i in 0 until len3) {
                    val notifyObjJson = banners2.getJSONObject(i)
                    bannerModel2 = Gson().fromJson(
                        notifyObjJson.toString(),
                        Banner2Model::class.java
                    )
                    bannerModelArrayList2!!.add(bannerModel2)
                }

                try {
                    val sliderAdapter = Slider2Adapter(bannerModelArrayList2!!, this)
                    sliderView2.setAutoCycleDirection(1)
                    sliderView2.setSliderAdapter(sliderAdapter!!)
                    sliderView2.scrollTimeInSec = 3
                    sliderView2.isAutoCycle = true
                    sliderView2.startAutoCycle()
                } catch (e: Exception) {
                    e.printStackTrace()
                }


                //login notification
                val login_notification = jsonObject.getJSONArray("login_notification")
                // Each entry whose show_status is "ON" calls showWebNotification. That method
                // shows nothing once the isFirstTimeNotification preference is true.
                val len6 = login_notification.length()
                for (i in 0 until len6) {
                    val notifyObjJson6 = login_notification.getJSONObject(i)
                    val notification = notifyObjJson6.getString("notification")
                    val notification_image = notifyObjJson6.getString("notification_image")
                    val show_status = notifyObjJson6.getString("show_status")

                    if (show_status == "ON") {
                        showWebNotification(notification_image, notification)

                    }
                }

                // Fills the drawer header from the locally stored user, not from the response.
                navigation_view.findViewById<TextView>(R.id.tvCustName).text = userModel.cus_name
                navigation_view.findViewById<TextView>(R.id.tvCustMobile).text = userModel.cus_mobile

                // Retailers, matched ignoring case, do not see the manage-users tile. Every other
                // type does.
                if (userModel.cus_type.equals("retailer", ignoreCase = true)) {
                    rl_manageusers!!.visibility = View.GONE
                } else {
                    rl_manageusers!!.visibility = View.VISIBLE
                }

            } else {
                // An expired-token message triggers the app's expired-session logout. Any other
                // failure message is shown trimmed in a toast.
                if (message == getString(R.string.error_expired_token)) {
                    AppCommonMethods.logoutOnExpiredDialog(this)
                } else {
                    toast(this, message.trim())
                }
            }
        }
        if (flag == GET_ALL_SERVICE_STATUS) {
            Log.e(GET_ALL_SERVICE_STATUS, result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")

            Log.e("status", status)

            // The progress bar is hidden only on success. A failed status leaves it as the other
            // responses set it.
            if (status.contains("true")) {
                progress_barNewDash!!.visibility = View.INVISIBLE
                val cusData = jsonObject.getJSONArray("service_status")
                var data2: JSONObject? = null
                val len = cusData.length()
                // The loop reads fixed positions 17, 27, 28, 29 and 30 on every pass, no matter
                // what i is. So a non-empty service_status array must hold at least 31 entries,
                // and the values set are the same on every pass.
                for (i in 0 until len) {
                    data2 = cusData.getJSONObject(i)
                    aeps_status = cusData.getJSONObject(17).getString("aeps")
                    aeps1_status = cusData.getJSONObject(27).getString("aeps1")
                    aeps2_status = cusData.getJSONObject(28).getString("aeps2")
                    aeps_new_status = cusData.getJSONObject(29).getString("aeps_new")
                    aadhar_pay_status = cusData.getJSONObject(30).getString("aadhar_pay")
                }
                // When several entries exist, the last one decides each status. aeps_service,
                // aeps1 and aeps2 are read with getString and must be in every entry, while the
                // keys below are optional.
                val serviceData = jsonObject.getJSONArray("user_wise_service_status")
                var notifyObjJson: JSONObject? = null
                val len2 = serviceData.length()
                for (i in 0 until len2) {
                    notifyObjJson = serviceData.getJSONObject(i)
                    val innerJson = serviceData.getJSONObject(i)
                    notifyObjJson = serviceData.getJSONObject(i)
                    // user_aeps1_status and userwise_aeps1_status both come from the same "aeps1"
                    // key of the same entry, so after this loop they always hold equal values. The
                    // same holds for the aeps2 pair.
                    user_aeps_status = notifyObjJson.getString("aeps_service")
                    user_aeps1_status = notifyObjJson.getString("aeps1")
                    user_aeps2_status = notifyObjJson.getString("aeps2")
                    // A key missing from the entry leaves the field's earlier value in place,
                    // which is "" until some response supplies that key.
                    if (innerJson.has("mobile_prepaid")) {
                        mobile_prepaid_status = innerJson.getString("mobile_prepaid")
                    }
                    if (innerJson.has("mobile_postpaid")) {
                        mobile_postpaid_status = innerJson.getString("mobile_postpaid")
                    }
                    if (innerJson.has("dth_recharge")) {
                        dth_status = innerJson.getString("dth_recharge")
                    }
                    if (innerJson.has("electricity")) {
                        electricity_status = innerJson.getString("electricity")
                    }
                    if (innerJson.has("gas_cylinder")) {
                        cylinder_status = innerJson.getString("gas_cylinder")
                    }
                    if (innerJson.has("landline")) {
                        landline_status = innerJson.getString("landline")
                    }
                    if (innerJson.has("gas")) {
                        gas_status = innerJson.getString("gas")
                    }
                    if (innerJson.has("fastag")) {
                        fastag_status = innerJson.getString("fastag")
                    }
                    if (innerJson.has("insurance")) {
                        insurance_status = innerJson.getString("insurance")
                    }
                    if (innerJson.has("aeps1")) {
                        userwise_aeps1_status = innerJson.getString("aeps1")
                    }
                    if (innerJson.has("aeps2")) {
                        userwise_aeps2_status = innerJson.getString("aeps2")
                    }
                    if (innerJson.has("pan_uti")) {
                        pan_uti_status = innerJson.getString("pan_uti")
                    }
                    if (innerJson.has("pan_nsdl")) {
                        pan_nsdl_status = innerJson.getString("pan_nsdl")
                    }
                    if (innerJson.has("dmt_service")) {
                        dmt_status = innerJson.getString("dmt_service")
                    }
                    if (innerJson.has("credit_card")) {
                        credit_card_status = innerJson.getString("credit_card")
                    }
                    if (innerJson.has("birth_certificate")) {
                        birth_certificate_status = innerJson.getString("birth_certificate")
                    }
                }
                //click listener for sub categories of other services
                rl_mobileRecharge.setOnClickListener {
                    // Replaces the listener from activityIntents. The tile is open when either
                    // prepaid or postpaid is active, and both statuses are passed on so the next
                    // screen can tell them apart. For example, prepaid "active" with postpaid
                    // "inactive" still opens the screen.
                    Log.d("data_status", "Prepaid $mobile_prepaid_status")
                    Log.d("data_status", "postpaid$mobile_postpaid_status")
                    if ( mobile_prepaid_status=="active"|| mobile_postpaid_status=="active") {
                        if (pan_kyc_status.equals("valid", ignoreCase = true)) {

                            val intent = Intent(this@DashboardActivity, MobileRechargeActivity::class.java)
                            intent.putExtra("prepaid_status", mobile_prepaid_status)
                            intent.putExtra("postpaid_status", mobile_postpaid_status)
                            startActivity(intent)
                        }
                        else {
                            showDialog("Please Complete your KYC First")
                        }

                    }
                    else {
                        toast(this@DashboardActivity, "Service Inactive")
                    }
                }
                rl_dthRecharge.setOnClickListener {
                    // Two gates: the service must be "active", then PAN KYC must be valid. An
                    // inactive service toasts without mentioning KYC.
                    if (dth_status == "active") {
                        if (pan_kyc_status.equals("valid", ignoreCase = true)) {
                            val intent = Intent(this@DashboardActivity, DthRechargeActivity::class.java)
                            startActivity(intent)
                        }
                        else {
                            showDialog("Please Complete your KYC First")
                        }
                    }
                    else {
                        toast(this@DashboardActivity, "Service Inactive")
                    }
                }
                rl_electricity.setOnClickListener {
                    if (electricity_status == "active") {
                        if (pan_kyc_status.equals("valid", ignoreCase = true)) {
                            val intent = Intent(this@DashboardActivity, ElectricityRechargeActivity::class.java)
                            startActivity(intent)
                        } else {
                            showDialog("Please Complete your KYC First")
                        }
                    }
                        else {
                        toast(this@DashboardActivity, "Service Inactive")
                    }
                }
                rl_lpggas.setOnClickListener {
                    // Gates on the gas_cylinder status, not on the separate "gas" status.
                    if (cylinder_status == "active") {
                        if (pan_kyc_status.equals("valid", ignoreCase = true)) {
                            val intent = Intent(this@DashboardActivity, GasRechargeActivity::class.java)
                            startActivity(intent)
                        }
                        else {
                            showDialog("Please Complete your KYC First")
                        }
                    }
                        else {
                        toast(this@DashboardActivity, "Service Inactive")
                    }
                }
                rl_landlineRecharge.setOnClickListener {
                    if (landline_status == "active") {
                        if (pan_kyc_status.equals("valid", ignoreCase = true)) {
                            val intent = Intent(this@DashboardActivity, LandLineRechargeActivity::class.java)
                            startActivity(intent)
                        }
                        else {
                            showDialog("Please Complete your KYC First")
                        }
                    }
                        else {
                        toast(this@DashboardActivity, "Service Inactive")
                    }
                }
                rl_fasttag.setOnClickListener {
                    if (fastag_status == "active") {
                        if (pan_kyc_status.equals("valid", ignoreCase = true)) {
                            val intent = Intent(this@DashboardActivity, FasTagRechargeActivity::class.java)
                            startActivity(intent)
                        }
                        else {
                            showDialog("Please Complete your KYC First")
                        }
                    }
                        else {
                        toast(this@DashboardActivity, "Service Inactive")
                    }
                }
                rl_insurance.setOnClickListener {
                    if (insurance_status == "active") {
                        if (pan_kyc_status.equals("valid", ignoreCase = true)) {
                            val intent = Intent(this@DashboardActivity, InsuranceRechargeActivity::class.java)
                            startActivity(intent)
                        }
                        else {
                            showDialog("Please Complete your KYC First")
                        }
                    }
                        else {
                        toast(this@DashboardActivity, "Service Inactive")
                    }
                }
                rl_PanCard.setOnClickListener {
                    // Gated only by the NSDL status. No KYC check is made before opening the PAN
                    // card screen.
                    if (pan_nsdl_status == "active") {
                        val intent = Intent(this@DashboardActivity, PancardActivity::class.java)
                        startActivity(intent)
                    } else {
                        toast(this@DashboardActivity, "Service Inactive")
                    }
                }
                rl_dmt.setOnClickListener {
                    if (dmt_status == "active") {
                        if (pan_kyc_status.equals("valid", ignoreCase = true)) {
                            // Saves the provider type before launching so the DMT login screen can
                            // read it from preferences.
                            AppPrefs.putStringPref("dmtType", "paysprint", this)
                            val intent = Intent(this@DashboardActivity, DmtLoginActivity::class.java)
                            startActivity(intent)

                        }
                        else {
                            showDialog("Please Complete your KYC First")
                        }
                    }
                        else {
                        toast(this@DashboardActivity, "Service Inactive")
                    }
                }
                rl_credit_card.setOnClickListener {
                    // Gated only by the credit card status, with no KYC check.
                    if (credit_card_status == "active") {
                        val intent = Intent(this@DashboardActivity, CreditCardActivity::class.java)
                        startActivity(intent)
                    }
                        else {
                        toast(this@DashboardActivity, "Service Inactive")
                    }
                }

                rl_birthDash.setOnClickListener {
                    // Both the consultancy status from the dashboard response and the per-user
                    // status must be "active". The charge is passed on as a bundle extra.
                    if (birthCertificateStatus == "active") {
                        if(birth_certificate_status == "active"){
                        val bundle = Bundle()
                        bundle.putString("birthcer_charge", birthcer_charge)
                        val intent = Intent(this@DashboardActivity, BirthCertificateFormActivity::class.java)
                        intent.putExtras(bundle)
                        startActivity(intent)
                      }else{
                            toast(this@DashboardActivity, "Service Inactive")

                        }

                    }
                    else {
                        toast(this@DashboardActivity, "Service Inactive")
                    }
                }

                rl_aeps_service1.setOnClickListener {
                    // Checks run in this order: per-user aeps1, AEPS KYC, global aeps1 at index
                    // 27, per-user aeps1 again, then bank2 registration and authentication. For
                    // example, with every status active and registration "Complete" but
                    // authentication not yet "Complete", the registration screen opens with
                    // paysprint_bank "bank2". If KYC is not "KYC Completed", onboarding opens
                    // instead.
                    if (userwise_aeps1_status == "active") {
                        if (aeps_kyc_status == "KYC Completed") {
                            if (aeps1_status == "active") {
                                if (user_aeps1_status == "active") {
                                    // When registration is not "Complete", AepsActivity opens with
                                    // both the paysprint_bank and bank keys set to bank2.
                                    // Authentication is checked only after registration.
                                    if (paysprint_aeps_kyc_registration_bank2 == "Complete") {
                                        if (paysprint_aeps_kyc_authentication_bank2 == "Complete") {
                                            val bundle = Bundle()
                                            bundle.putString("cus_adharno", cus_adharno)
                                            bundle.putString("bank", "bank2")
                                            val intent =
                                                Intent(
                                                    this@DashboardActivity,
                                                    AepsTransactionActivity::class.java
                                                )
                                            intent.putExtras(bundle)
                                            startActivity(intent)

                                        } else {
                                            val bundle = Bundle()
                                            bundle.putString("cus_adharno", cus_adharno)
                                            bundle.putString("paysprint_bank", "bank2")
                                            val intent =
                                                Intent(
                                                    this@DashboardActivity,
                                                    AepsRegistrationActivity::class.java
                                                )
                                            intent.putExtras(bundle)
                                            startActivity(intent)

                                        }
                                    } else {
                                        val bundle = Bundle()
                                        bundle.putString("cus_adharno", cus_adharno)
                                        bundle.putString("paysprint_bank", "bank2")
                                        bundle.putString("bank", "bank2")
                                        val intent =
                                            Intent(
                                                this@DashboardActivity,
                                                AepsActivity::class.java
                                            )
                                        intent.putExtras(bundle)
                                        startActivity(intent)

                                    }
                                } else {
                                    toast(this@DashboardActivity, "Service is Inactive")
                                }
                            } else {
                                toast(this@DashboardActivity, "Service is Inactive")
                            }
                        } else {
                            // Any aeps_kyc_status other than the exact string "KYC Completed",
                            // including the initial "", leads to onboarding.
                            val intent =
                                Intent(this@DashboardActivity, PaysprintsOnboardingActivity::class.java)
                            startActivity(intent)
                        }
                    } else {
                        toast(this@DashboardActivity, "Service is Inactive")
                    }
                }
                rl_aeps_service2.setOnClickListener {
                    // Same chain as the first AEPS tile, but using the aeps2 statuses and bank3
                    // registration and authentication. The registration-incomplete path passes
                    // only paysprint_bank, with no bank key.
                    if (userwise_aeps2_status == "active") {
                        if (aeps_kyc_status == "KYC Completed") {
                            if (aeps2_status == "active") {
                                if (user_aeps2_status == "active") {
                                    if (paysprint_aeps_kyc_registration_bank3 == "Complete") {
                                        if (paysprint_aeps_kyc_authentication_bank3 == "Complete") {
                                            val bundle = Bundle()
                                            bundle.putString("cus_adharno", cus_adharno)
                                            bundle.putString("bank", "bank3")
                                            val intent =
                                                Intent(
                                                    this@DashboardActivity,
                                                    AepsTransactionActivity::class.java
                                                )
                                            intent.putExtras(bundle)
                                            startActivity(intent)

                                        } else {
                                            val bundle = Bundle()
                                            bundle.putString("cus_adharno", cus_adharno)
                                            bundle.putString("paysprint_bank", "bank3")
                                            val intent =
                                                Intent(
                                                    this@DashboardActivity,
                                                    AepsRegistrationActivity::class.java
                                                )
                                            intent.putExtras(bundle)
                                            startActivity(intent)

                                        }
                                    } else {
                                        val bundle = Bundle()
                                        bundle.putString("cus_adharno", cus_adharno)
                                        bundle.putString("paysprint_bank", "bank3")
                                        val intent =
                                            Intent(
                                                this@DashboardActivity,
                                                AepsActivity::class.java
                                            )
                                        intent.putExtras(bundle)
                                        startActivity(intent)

                                    }
                                } else {
                                    toast(this@DashboardActivity, "Service is Inactive")
                                }
                            } else {
                                toast(this@DashboardActivity, "Service is Inactive")
                            }
                        } else {
                            val intent =
                                Intent(this@DashboardActivity, PaysprintsOnboardingActivity::class.java)
                            startActivity(intent)
                        }
                    } else {
                        toast(this@DashboardActivity, "Service Inactive")
                    }
                }
            }
        }
        if (flag == "BALANCE_API") {
            progress_barNewDash!!.visibility = View.GONE
            Log.e("BALANCE_API", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            val message = jsonObject.getString("message")
            Log.e("status", status)
            Log.e("message", message)
            if (status.contains("true")) {

                progress_barNewDash!!.visibility = View.GONE
                // Shows the rupee symbol string followed by the raw walletBalance text, with no
                // number formatting.
                tvWalletBalance!!.text = getString(R.string.Rupee) + " " + jsonObject.getString("walletBalance")
            } else {
                progress_barNewDash!!.visibility = View.GONE
                if (message == getString(R.string.error_expired_token)) {
                    AppCommonMethods.logoutOnExpiredDialog(this)
                } else {
                    toast(this, message.trim())
                }
            }
        }
        if (flag == AEPS_BALANCE) {

            // This branch never changes the progress bar. It only fills tvAepsBalance or reports
            // the error.
            Log.e("AEPS_BALANCE_API", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            val message = jsonObject.getString("message")
            Log.e("status", status)
            Log.e("message", message)
            if (status.contains("true")) {
                tvAepsBalance!!.text = getString(R.string.Rupee) + " " + jsonObject.getString("AEPSBalance")

            } else {
                if (message == getString(R.string.error_expired_token)) {
                    AppCommonMethods.logoutOnExpiredDialog(this)
                } else {
                    toast(this, message.trim())
                }
            }
        }

        if (flag == USER_LOGOUT) {

            Log.e("USER_LOGOUT", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)

            // On success, the user preferences and the login flag are cleared before LoginActivity
            // opens. Resetting isFirstTimeNotification lets the login popup show again after the
            // next sign-in.
            if (status.contains("true")) {

                progress_barNewDash.setVisibility(View.INVISIBLE)
                AppPrefs.putStringPref("userModel", "", this)
                AppPrefs.putStringPref("cus_id", "", this)
                AppPrefs.putStringPref("user_id", "", this)
                AppPrefs.putBooleanPref("isLogin", false, this)
                AppPrefs.putBooleanPref("isFirstTimeNotification", false, this)
                val intent_login = Intent(this, LoginActivity::class.java)
                startActivity(intent_login)
                finish()
            } else {
                progress_barNewDash.setVisibility(View.INVISIBLE)
                val response = jsonObject.getString("message")
                toast(this, response)
            }
        }

        if (flag == MICRO_ATMLOGIN) {
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            // Reads merchant login id and pin from the result object and passes them, with the
            // customer id, to MicroAtmActivity as extras.
            if (status.contains("true")) {
                progress_barNewDash!!.visibility = View.INVISIBLE
                val login_result = jsonObject.getJSONObject("result")
                val bundle = Bundle()
                bundle.putString("cus_id", userModel.cus_id)
                bundle.putString(
                    "aeps_merchantLoginId",
                    login_result.getString("aeps_merchantLoginId")
                        .toString()
                )
                bundle.putString(
                    "aeps_merchantLoginPin",
                    login_result.getString("aeps_merchantLoginPin").toString()
                )
                val intent = Intent(this, MicroAtmActivity::class.java)
                intent.putExtras(bundle)
                startActivity(intent)
            } else {
                progress_barNewDash!!.visibility = View.INVISIBLE
                val response = jsonObject.getString("message")
                toast(this, response)

            }
        }
        if (flag == GET_SPONSORED_CATEGORIES) {
            Log.e("GET_SPONSOR_CATEGORY", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            // Appends the parsed categories to the list the adapter already holds. A second
            // success response would add the same categories again, since the list is never
            // cleared.
            if (status.contains("true")) {

                progress_barNewDash!!.visibility = View.GONE
                val cast: JSONArray = jsonObject.getJSONArray("result")
                var notifyObjJson: JSONObject? = null
                val len = cast.length()
                for (i in 0 until len) {
                    notifyObjJson = cast.getJSONObject(i)
                    val fundRecieveHistoryModel = Gson().fromJson(
                        notifyObjJson.toString(),
                        SponsorCategoryModel::class.java
                    )
                    sponsorCategoryModelArrayList.add(fundRecieveHistoryModel)
                }

                rvSponsoredCategory.adapter!!.notifyDataSetChanged()

            } else {
                progress_barNewDash!!.visibility = View.GONE

            }
        }
    }

    /**
     * The offsets are fractions of the view's own width. It starts one width to the right and ends
     * one width to the left, moving at a steady speed for 8 seconds and then starting over,
     * forever. For example, a 300 px view moves from +300 px to -300 px each cycle.
     */
    fun setTickerAnimation(view: View) {
        val slide = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 1.0f,
            Animation.RELATIVE_TO_SELF, -1.0f,
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f)

        slide.repeatCount = Animation.INFINITE
        slide.repeatMode = Animation.RESTART
        slide.interpolator = LinearInterpolator()
        slide.duration = 8000

        //  view is view on which animation performing
        view.startAnimation(slide)
    }

    /**
     * Unlike the other request methods, this one does not show the progress bar, although its
     * success handler hides it.
     */
    private fun getAllServicesStatus(cus_id:String) {
        if (AppCommonMethods(this@DashboardActivity).isNetworkAvailable) {
            //call api, sending data parameter and tag
            val APIcall = AppApiCalls(this@DashboardActivity, GET_ALL_SERVICE_STATUS, this)
            APIcall.getAllServicesStatus(cus_id)
        } else {
            val errorMsg = getString(R.string.error_internet)
            toast(this@DashboardActivity, errorMsg)
        }
    }

    /**
     * The OK button parses userModel from preferences again before sending logout, so the latest
     * stored credentials are used.
     */
    private fun showLogout() {
        val alert = AlertDialog.Builder(this)
        alert.setTitle("Attention!")
        alert.setMessage("Do you want to Log Out?")
        alert.setCancelable(true)
        alert.setPositiveButton(
            "OK"
        ) { di, i ->
            val gson = Gson()
            val json = AppPrefs.getStringPref("userModel", this)
            userModel = gson.fromJson(json, UserModel::class.java)
            userLogout(
                userModel.cus_id, deviceId, deviceNameDet.toString(),
                userModel.cus_pin, userModel.cus_pass, userModel.cus_mobile, userModel.cus_type
            )
            di.cancel()
        }.setNegativeButton(
            "CANCEL"
        ) { di, i -> di.cancel() }
        val alert11 = alert.create()
        alert11.show()
    }

    /**
     * Starts an immediate update when one is available and immediate updates are allowed. It also
     * resumes a developer-triggered update that is already in progress. Nothing happens if the
     * info task fails.
     */
    private fun checkUpdate() {
        // Returns a task that you use to check for an update.
        val appUpdateInfoTask = appUpdateManager!!.appUpdateInfo

        // Checks that the platform will allow the specified type of update.
        appUpdateInfoTask.addOnSuccessListener(OnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(
                    AppUpdateType.IMMEDIATE
                )
            ) startUpdateFlow(
                appUpdateInfo
            ) else if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) startUpdateFlow(
                appUpdateInfo
            )
        })
    }

    /**
     * Runs the immediate update flow with this activity as host. If the flow's intent cannot be
     * sent, the stack trace is printed and the dashboard continues.
     */
    private fun startUpdateFlow(appUpdateInfo: AppUpdateInfo) {
        //Immediate App Update
        try {
            appUpdateManager!!.startUpdateFlowForResult(
                appUpdateInfo,
                AppUpdateType.IMMEDIATE, this, IMMEDIATE_APP_UPDATE_REQ_CODE
            )
        } catch (e: IntentSender.SendIntentException) {
            e.printStackTrace()
        }
    }

    /**
     * Makes the status and navigation bars transparent and draws the bg_fragment drawable behind
     * the window content.
     */
    fun backGroundColor() {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(this, android.R.color.transparent)
        window.navigationBarColor = ContextCompat.getColor(this, android.R.color.transparent)
        window.setBackgroundDrawableResource(R.drawable.bg_fragment)
    }

    /**
     * On first start onResume follows onCreate, so the balance, dashboard, status and notification
     * requests go out twice. Each dashboard response builds fresh banner lists, so the sliders are
     * not duplicated.
     */
    override fun onResume() {
        super.onResume()
        AppPrefs.putStringPref("TEMP_AEPS_MERCHANT_AUTH", "", this)
        getBalanceApi(userModel.cus_mobile)
        aepsBalance(userModel.cus_id)
        dashboardApi(userModel.cus_mobile)
        getAllServicesStatus(userModel.cus_id)
        getAllNotification(userModel.cus_id)

        val usbDebuggingChecker = UsbDebuggingChecker()
        usbDebuggingChecker.checkUsbDebuggingStatus(this)
        val packageManager = packageManager
        val rootDetector = RootDetector(packageManager)
        rootDetector.showMessageIsRootApp(this)
        val proxyChecker = ProxyChecker(this)
        proxyChecker.startChecking()
    }

    /**
     * Item 0 goes to bank payout and item 1 to wallet payout. Closing the dialog without choosing
     * does nothing.
     */
    private fun gotoPayoutDialog(){
        val pictureDialog = AlertDialog.Builder(this)
        pictureDialog.setTitle("Select Action")
        val pictureDialogItems: Array<CharSequence> = arrayOf("Payout to Bank", "Payout to Wallet ")
        pictureDialog.setItems(pictureDialogItems) { dialog, which ->
            when (which) {
                0 -> {
                    gotoPayout("payoutToBank")
                }
                1 -> gotoPayout("payoutToWallet")
            }
        }
        pictureDialog.show()
    }
    /**
     * Cannot be cancelled, so OK is the only way out, and it sends logout. Each call shows a new
     * dialog, so several loggedout entries or repeated dashboard responses can stack dialogs.
     */
    private fun showLogoutNew(msg: String) {
        val alert = AlertDialog.Builder(
            this
        )
        alert.setTitle("Attention!")
        alert.setMessage(msg)
        Log.d("Rohan", msg)
        alert.setCancelable(false)
        alert.setPositiveButton(
            "OK"
        ) { di, i ->
            val gson = Gson()
            val json2 = AppPrefs.getStringPref("userModel", this)
            userModel = gson.fromJson(json2, UserModel::class.java)
            userLogout(
                userModel.cus_id, deviceId, deviceNameDet.toString(),
                userModel.cus_pin, userModel.cus_pass, userModel.cus_mobile, userModel.cus_type
            )
            di.cancel()
        }
        val alert11 = alert.create()
        alert11.show()
    }

/**
 * Only "payoutToBank" opens the bank payout screen. Any other string opens wallet payout.
 */
fun gotoPayout(
payout_type: String
)
{
    if (payout_type == "payoutToBank") {
        val intent = Intent(
            this,
            PayoutAccountActivity::class.java
        )
        startActivity(intent)
    } else {
        val intent = Intent(
            this,
            PayoutToWalletActivity::class.java
        )
        startActivity(intent)
    }

}

    /**
     * Shows the image popup only while isFirstTimeNotification is false. Since only the close
     * button sets it true, several "ON" notifications in one response each open a popup. Any
     * exception while building the dialog is printed and no popup appears.
     */
    private fun showWebNotification(notification_image: String, notification: String){
        try {
            val isFirstTimeNotification = AppPrefs.getBooleanPref("isFirstTimeNotification", this)
            if (isFirstTimeNotification == false) {
                val settingsDialog = Dialog(this)
                // requestFeature must be called before setContentView on a window, which is why
                // the title is removed first.
                settingsDialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
                settingsDialog.setContentView(
                    layoutInflater.inflate(
                        R.layout.notification_image_layout,
                        null
                    )
                )
                settingsDialog.setCancelable(false)

                // Glide loads the image URL into the popup's ImageView.
                Glide.with(this).load(notification_image).into(
                    settingsDialog.findViewById<ImageView>(R.id.ivPicture)
                )
                settingsDialog.findViewById<ImageView>(R.id.ivClose)
                    .setOnClickListener {
                        AppPrefs.putBooleanPref("isFirstTimeNotification", true, this)
                        settingsDialog.dismiss()
                    }
                settingsDialog.show()
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * 20 random bytes are 160 bits. Base32 writes 5 bits per character, so the result is 32
     * characters with no padding, since 160 is a whole number of 40-bit groups.
     */
    fun generateSecretKey(): String? {
        val random: SecureRandom = SecureRandom()
        val bytes = ByteArray(20)
        random.nextBytes(bytes)
        val base32 = Base32()
        return base32.encodeToString(bytes)

    }
    /**
     * Builds an otpauth TOTP URI with the label issuer:account, a secret parameter and an issuer
     * parameter. URLEncoder writes spaces as "+", so each part swaps "+" for "%20". For example,
     * issuer "My Shop" gives "My%20Shop", and the colon in the label is encoded as %3A. UTF-8 is
     * always supported, so the catch only wraps an exception that should not occur.
     */
    fun getGoogleAuthenticatorBarCode(secretKey: String?, account: String, issuer: String): String {
        try {
            return "otpauth://totp/" +
                URLEncoder.encode("$issuer:$account", "UTF-8").replace("+", "%20") +
                "?secret=" + URLEncoder.encode(secretKey, "UTF-8").replace("+", "%20") +
                "&issuer=" + URLEncoder.encode(issuer, "UTF-8").replace("+", "%20");
        } catch (e: UnsupportedEncodingException) {
            throw IllegalStateException(e)
        }
    }

    /**
     * OK is the only button and the dialog cannot be cancelled. It opens Aadhaar verification
     * while aadhar_kyc_status is "invalid", and PAN verification otherwise, whatever the PAN
     * status is.
     */
    fun showDialog(message: String?) {
        val builder = android.app.AlertDialog.Builder(this)
        builder.setMessage(message)
        builder.setTitle("Message")
        builder.setCancelable(false)
        builder
            .setNegativeButton(
                "OK"
            ) { dialog, which ->
                if (aadhar_kyc_status.equals("invalid", ignoreCase = true)) {
                    val intent =
                        Intent(this@DashboardActivity, AadhaarNumberVerificationActivity::class.java)
                    startActivity(intent)
                    dialog.cancel()
                }
                else {
                    val intent =
                        Intent(this@DashboardActivity, PancardVerificationActivity::class.java)
                    startActivity(intent)
                    dialog.cancel()

                }
                }

        val alertDialog = builder.create()
        alertDialog.show()
    }
    /**
     * Only the USB-debugging request code is handled here. The debugging check runs again when the
     * user returns from that settings screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_USB_DEBUGGING_SETTINGS) {
            // After returning from developer settings, check again the USB debugging status

            val usbDebuggingChecker = UsbDebuggingChecker()
            usbDebuggingChecker.checkUsbDebuggingStatus(this)
        }
    }

    /**
     * Declared after the methods but set during construction, so it already holds 123 before any
     * activity result can arrive.
     */
    private val REQUEST_USB_DEBUGGING_SETTINGS = 123

}
