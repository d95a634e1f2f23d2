/*
 * Checks the dashboard after signing in: balances, banners, the notification badge and the login
 * announcement, where each tile and drawer entry leads, and how tiles react to service switches,
 * KYC status, the user's role and the chosen language. The open helper waits until both the
 * pan_kyc_status and aeps2_status fields of DashboardActivity are filled, closes any announcement,
 * and only then lets a test tap tiles, because taps before those replies land take a different
 * path. opens and backToDashboard go back to the dashboard after each screen, so many tiles can be
 * checked in one run. Some tests change the account or service data in Backend.state before
 * opening, or relaunch another screen and come back so the dashboard reads the new data.
 */
package com.pelranix.esaypayall.dashboard

import android.Manifest
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pelranix.esaypayall.DashboardActivity
import com.pelranix.esaypayall.Ui
import com.pelranix.esaypayall.backend.Backend
import com.pelranix.esaypayall.utils.AppPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DashboardTest {
    private val ui = Ui()
    private val asha get() = Backend.state.account("1001")!!
    private val dash get() = ui.top as DashboardActivity

    /** Signs in and waits until the dashboard and service-status replies have set up the tiles. */
    private fun open(mobile: String = "9876543210", password: String = "Asha@1234") {
        ui.login(mobile, password)
        // Both status fields start empty and are filled only by replies, so non-empty values mean
        // the tiles are ready.
        assertTrue(ui.waitFor { dash.pan_kyc_status.isNotEmpty() && dash.aeps2_status.isNotEmpty() })
        // The announcement dialog may or may not be showing; the safe calls close it only when it
        // is present.
        ui.dialog?.findViewById<View>(com.pelranix.esaypayall.R.id.ivClose)?.performClick()
        ui.settle()
    }

    /** The KYC message's only button is its negative one. */
    private fun ok() { ui.dialog!!.findViewById<View>(android.R.id.button2).performClick(); ui.settle() }

    private val dialogText get() = ui.dialog?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    private fun backToDashboard() {
        // Finishes whatever is on top until the dashboard is reached; this assumes the dashboard
        // is still underneath in the back stack.
        while (ui.top !is DashboardActivity) { ui.top.finish(); ui.settle() }
    }

    /** Taps [id] and checks the screen it opens, then returns to the dashboard. */
    private fun opens(id: String, screen: String) {
        ui.click(id)
        // The tile id is the assertion message, so a failure names the tile that went wrong.
        assertEquals(id, screen, ui.top.javaClass.simpleName)
        backToDashboard()
    }

    @Test fun homeShowsBalancesBannersBadgeAndPopup() {
        ui.login()
        // Balances are checked by their endings because the text in front of the amount is not
        // fixed here.
        assertTrue(ui.waitFor { text("tvWalletBalance").endsWith("5000.00") && text("tvAepsBalance").endsWith("1250.00") })
        assertTrue(ui.waitFor { text("tv_count") == "2" && view("tv_count").visibility == View.VISIBLE })
        assertEquals(2, (ui.view("sliderView") as ViewGroup).childCount)
        assertEquals(2, (ui.view("sliderView2") as ViewGroup).childCount)
        assertTrue(ui.text("tvNews").startsWith(Backend.state.settings["news"]!!))
        assertEquals("Asha Patil", ui.text("tvCustName"))
        assertEquals("9876543210", ui.text("tvCustMobile"))
        // The dashboard asks for storage permission when it opens.
        assertTrue(shadowOf(ui.top).lastRequestedPermission!!.requestedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        // the login announcement: shown once, until closed
        ui.click("ivClose")
        // Closing the announcement stores a flag; leaving for another screen and coming back must
        // not show it again.
        assertTrue(AppPrefs.getBooleanPref("isFirstTimeNotification", ui.app))
        assertTrue(ui.dialog == null)
        ui.launch<com.pelranix.esaypayall.authentication.ChangeLanguageActivity>().back()
        assertTrue(ui.dialog == null)
    }

    @Test fun bannerAndTrainingVideoLeaveTheApp() {
        open()
        (ui.view("sliderView") as ViewGroup).getChildAt(0).performClick()
        ui.settle()
        assertEquals(Intent.ACTION_VIEW, ui.outside!!.intent.action)
        // A banner tap opens its link in another app and not inside this one.
        assertEquals("https://paysvc.example/offers/recharge", ui.outside!!.intent.dataString)
        ui.click("rl_training_video")
        // The training video is sent straight to the YouTube app with the link from settings.
        assertEquals("com.google.android.youtube", ui.outside!!.intent.`package`)
        assertEquals(Backend.state.settings["youtubelink"], ui.outside!!.intent.dataString)
    }

    @Test fun tapsBeforeTheDashboardRepliesAskForKycAndOpenNoVideo() {
        ui.login().closePopup()
        // Without an active network the relaunched dashboard receives no status replies, so its
        // KYC fields keep their starting values.
        shadowOf(ui.app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        // Clears the record of the earlier outside launch so that the next check sees only what
        // the video tap does.
        ui.launch<DashboardActivity>().outside = null
        ui.click("rl_training_video")
        assertTrue(ui.outside == null)
        ui.click("rl_mobileRecharge")
        // While the KYC status is still unknown, a tile asks for KYC instead of opening its
        // screen.
        assertEquals("Please Complete your KYC First", dialogText)
    }

    @Test fun tilesAndDrawerOpenTheirScreens() {
        open()
        listOf(
            "rl_mobileRecharge" to "MobileRechargeActivity", "rl_dthRecharge" to "DthRechargeActivity",
            "rl_electricity" to "ElectricityRechargeActivity", "rl_lpggas" to "GasRechargeActivity",
            "rl_landlineRecharge" to "LandLineRechargeActivity", "rl_fasttag" to "FasTagRechargeActivity",
            "rl_insurance" to "InsuranceRechargeActivity", "rl_loan" to "LoanRepaymentActivity",
            "rl_PanCard" to "PancardActivity", "rl_dmt" to "DmtLoginActivity", "rl_credit_card" to "CreditCardActivity",
            "rl_birthDash" to "BirthCertificateFormActivity", "rl_aeps_service1" to "AepsTransactionActivity",
            "rl_aeps_service2" to "AepsActivity", "ll_PPBalanceNewDash" to "UpiCollectionActivity",
            "rl_requestmoney" to "RequestFundsActivity", "rl_addmoneytowallet" to "AddMoneyActivity",
            "cvViewReport" to "SelectReportsActivity", "ivProfileBtn" to "ProfileActivity",
            "ivNotification" to "NotificationActivity", "rv_drivingLicenseDash" to "SelectDrivingLicenseActivity",
            "rv_passportDash" to "SelectPassportActivity", "ll_SamajKalyan" to "SelectSamajKalyanActivity",
            "rl_inviteFriend" to "ReferAndEarnActivity", "rl_support" to "SupportActivity", "rl_daybook" to "DayBookActivity",
            "rl_add_visit" to "AddVisit", "rl_visit_history" to "VisitHistory", "rl_settings" to "SettingsActivity",
            "rl_retailer_reward_program" to "RetailersRewardProgramActivity", "rl_whatsappboat" to "WhatsappActivity",
            "rl_external_link" to "ExternalLinksActivity", "rl_leaderboard" to "LeaderBoardActivity",
            "rl_change_language" to "ChangeLanguageActivity",
        ).forEach { (id, screen) -> opens(id, screen) }
        ui.click("ll_AEPSBalance")
        // The AEPS balance tap shows a list dialog; its first entry leads to the payout account
        // screen.
        ui.dialog!!.findViewById<android.widget.ListView>(androidx.appcompat.R.id.select_dialog_listview)
            .let { it.performItemClick(it.getChildAt(0), 0, 0) }
        ui.settle()
        assertEquals("PayoutAccountActivity", ui.top.javaClass.simpleName)
        backToDashboard()
        // These three tiles only show a toast and open nothing.
        listOf("rl_Train", "rl_Flight", "rl_HotelBooking").forEach { ui.click(it); assertEquals("Coming Soon", ui.toast()) }
        ui.click("rl_transferMoney")
        assertEquals("This Service is Not Available...!", ui.toast())
        // This ordinary account cannot see user management or transfer money; the distributor test
        // shows the opposite case.
        assertEquals(View.GONE, ui.view("rl_manageusers").visibility)
        ui.click("rl_aadhaar_verification")
        // Aadhaar verification says KYC is done instead of opening.
        assertEquals("KYC Already Completed", ui.toast())
        // these finish the dashboard
        ui.click("rv_GstFillingDash")
        assertEquals("SelectGstActivity", ui.top.javaClass.simpleName)
    }

    @Test fun changedLanguageIsStoredAndReopensDashboard() {
        open()
        ui.click("rl_change_language").click("rbHindi").click("btnSaveLanguage")
        // Saving the language brings the dashboard back on top.
        assertTrue(ui.top is DashboardActivity)
        assertEquals("hi", AppPrefs.getStringPref("LANGUAGE", ui.app))
        ui.restart()
        assertTrue(ui.waitFor { top is DashboardActivity })
        assertEquals("hi", ui.top.resources.configuration.locales[0].language)
        // After a restart the stored "hi" choice is applied, so strings load from the Hindi
        // resources.
        assertEquals("कृपया मान्य मोबाइल नंबर दर्ज करें", ui.top.getString(com.pelranix.esaypayall.R.string.error_mobile_number))
    }

    @Test fun distributorManagesUsersAndTransfers() {
        // This second seeded account is the distributor.
        open("9123456780", "Ravi@1234")
        assertEquals(View.VISIBLE, ui.view("rl_manageusers").visibility)
        opens("rl_manageusers", "MyUsersActivity")
        opens("rl_transferMoney", "TransferFundsActivity")
        ui.click("ll_PPBalanceNewDash")
        // The same UPI collection tile that opens a screen for the retailer only shows a toast for
        // the distributor.
        assertEquals("Please try after some time...", ui.toast())
    }

    @Test fun tilesFollowServiceSwitchesAndKyc() {
        asha.services["dth_recharge"] = "inactive"
        asha.services["mobile_postpaid"] = "inactive"
        asha.aeps_kyc_status = ""
        // Birth certificate is turned off through the global service_status map, not through the
        // account's own service switches.
        Backend.state.service_status["birth_certificate"] = "inactive"
        open()
        ui.click("rl_dthRecharge")
        assertEquals("Service Inactive", ui.toast())
        ui.click("rl_birthDash")
        assertEquals("Service Inactive", ui.toast())
        // Postpaid is off, but the mobile tile still opens because prepaid is active.
        opens("rl_mobileRecharge", "MobileRechargeActivity")   // prepaid alone is enough
        // With the AEPS KYC status emptied, the first AEPS tile leads to onboarding instead of
        // transactions.
        opens("rl_aeps_service1", "PaysprintsOnboardingActivity")
        asha.pan_kyc_status = "invalid"
        // Visiting another screen and coming back lets the dashboard read the account again; the
        // wait confirms it now holds the new status.
        ui.launch<com.pelranix.esaypayall.authentication.ChangeLanguageActivity>().back()
        assertTrue(ui.waitFor { dash.pan_kyc_status == "invalid" })
        ui.click("rl_electricity")
        assertEquals("Please Complete your KYC First", dialogText)
        ok()
        // Failed PAN KYC sends the user to PAN verification; further down, failed Aadhaar KYC
        // sends them to Aadhaar verification.
        assertEquals("PancardVerificationActivity", ui.top.javaClass.simpleName)
        backToDashboard()
        asha.aadhar_kyc_status = "invalid"
        ui.launch<com.pelranix.esaypayall.authentication.ChangeLanguageActivity>().back()
        assertTrue(ui.waitFor { dash.aadhar_kyc_status == "invalid" })
        ui.click("rl_lpggas")
        assertEquals("Please Complete your KYC First", dialogText)
        ok()
        assertEquals("AadhaarNumberVerificationActivity", ui.top.javaClass.simpleName)
    }
}
