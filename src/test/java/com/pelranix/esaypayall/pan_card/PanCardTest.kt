/*
 * Covers three flows. The PAN application goes through a web portal, the VLE flow covers
 * registration and coupon buying, and credit card bills are paid with an OTP. Tests sign in and
 * close the dashboard notice, then tap tiles or launch activities directly; backend records show
 * what the app sent. The web view is driven by calling its client's shouldOverrideUrlLoading
 * directly, so the activity's URL routing is tested without loading pages.
 */
package com.pelranix.esaypayall.pan_card

import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.pelranix.esaypayall.DashboardActivity
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.Ui
import com.pelranix.esaypayall.backend.Backend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PanCardTest {
    private val ui = Ui()

    /** Signs in and closes the dashboard's notice, as a user does. */
    private fun signIn(mobile: String = "9876543210", password: String = "Asha@1234"): Ui {
        ui.login(mobile, password)
        // check fails the test at once if the notice never shows, since clicking ivClose would
        // otherwise fail less clearly.
        check(ui.waitFor { ui.dialog?.findViewById<View>(R.id.ivClose) != null })
        return ui.click("ivClose")
    }
    private val acc get() = Backend.state.account("1001")!!

    /**
     * Presses the dialog's android.R.id.button2, then settles so the next activity is on top
     * before assertions run.
     */
    private fun ok() { ui.dialog!!.findViewById<View>(android.R.id.button2).performClick(); ui.settle() }

    /**
     * The error text on the field, or null when it has none.
     */
    private fun error(id: String) = (ui.view(id) as EditText).error?.toString()

    private fun rowText(list: String, i: Int, id: String) =
        ui.row(list, i).findViewById<TextView>(ui.app.resources.getIdentifier(id, "id", ui.app.packageName)).text.toString()

    private fun navigate(url: String) {
        val web = ui.view("webView") as WebView
        // Calls the client's URL hook just as a page navigation would, so each URL goes through
        // the activity's routing.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, url)
        ui.settle()
    }

    @Test fun panTileAppliesAndPortalSuccessReturnsToDashboard() {
        signIn()
        // The tile acts only after the dashboard has loaded pan_nsdl_status as "active".
        assertTrue(ui.waitFor { (top as DashboardActivity).pan_nsdl_status == "active" })
        ui.click("rl_PanCard")
        assertTrue(ui.top is PancardActivity)
        // With only the email filled in, validation stops at etLastName and nothing is sent, as
        // the later single() shows.
        ui.type("etEmail", "kiran@example.com").click("btnSubmit")
        assertEquals("Invalid Last Name", error("etLastName"))
        // Spinner index 1 is sent as pan_mode "E", and the title is stored as "1".
        ui.type("etFirstName", "Kiran").type("etLastName", "Shinde").pick("spinnerMode", 1).click("btnSubmit")
        assertTrue(ui.waitFor { top is PancardWebviewActivity })
        val app = Backend.state.records("pan_applications").single()
        assertEquals(listOf("1", "Kiran", "Shinde", "E"), listOf(app["user_title"], app["firstname"], app["lastname"], app["pan_mode"]))
        val loaded = shadowOf(ui.view("webView") as WebView).lastLoadedUrl
        // The loaded URL embeds the stored encdata and a URL-encoded https return address.
        assertTrue(loaded, loaded.startsWith("https://portal.example/api_callback/proceedToPanApplicationApp?encdata=${app["encdata"]}&url=https%3A%2F%2F"))
        // A upi URL is handed out of the app instead of being loaded.
        navigate("upi://pay?pa=nsdl@upi&am=107")
        assertEquals("upi", ui.outside!!.intent.data!!.scheme)
        // The success URL ends the web flow, returns to the dashboard and shows the success toast.
        navigate("https://portal.example/nsdlRequestSuccess?ack=881")
        assertTrue(ui.top is DashboardActivity)
        assertTrue(ShadowToast.showedToast("Your Pan Card Created Successfully pls Check your Email and SMS.\nthanks for your Support"))
    }

    @Test fun portalFailurePageOnFirstNavigationReportsFailure() {
        // The activity is opened straight from extras, so the failure page is its very first
        // navigation.
        signIn().launch<PancardWebviewActivity> { putExtra("url", "https://portal.example/nsdl/ekyc/1"); putExtra("encdate", "abc") }
        navigate("https://portal.example/nsdlRequestFailed?reason=payment")
        assertTrue(ui.top is DashboardActivity)
        assertTrue(ShadowToast.showedToast("Your Pan Card Request Failed"))
    }

    @Test fun registerVleThenStatusSaysVerified() {
        signIn().launch<PanmitraPancardRegistrationActivity>()
        // The state list loads first; picking before the wait ends could find an empty list.
        assertTrue(ui.waitFor { ui.view("progress_bar").visibility != View.VISIBLE })
        // Picking row 1 shows "Karnataka" and is sent as state "2", so the request carries the
        // state's own id.
        ui.click("tvSelectState").pick("rvStateList", 1)
        assertEquals("Karnataka", ui.text("tvSelectState"))
        ui.type("etShopName", "Asha Mobile Point").type("etCity", "Pune").type("etPincode", "411001")
            .type("etAadhaarNumber", "234567890123").type("etPanCardNumber", "ABCP").click("btnSubmit")
        assertEquals("Invalid PAN Number", error("etPanCardNumber"))
        ui.type("etPanCardNumber", "ABCPP1234F").click("btnSubmit")
        assertTrue(ui.waitFor { ui.dialog != null })
        assertEquals("2", Backend.state.records("pan_vle").single()["state"])
        ok()
        assertTrue(ui.top is PanmitraPancardLoginActivity)
        // The login screen fills in VLE id easypay1001, which matches the vle_id used for customer
        // 1001 in the other tests.
        assertEquals("easypay1001", ui.text("etUserName"))
        ui.click("btnUserStatus")
        assertTrue(ui.waitFor { toast() == "User is verified successfully" })
        ui.click("btnSubmit")
        assertEquals("https://www.psaonline.utiitsl.com/psaonline/", ui.outside!!.intent.data.toString())
    }

    @Test fun refusedVleRegistrationTellsWhy() {
        // An existing successful VLE record for 1001 makes the backend refuse, so only a toast
        // appears and no dialog.
        Backend.state.records("pan_vle").add(linkedMapOf("cus_id" to "1001", "vle_id" to "easypay1001", "vle_status" to "success"))
        signIn().launch<PanmitraPancardRegistrationActivity>()
        assertTrue(ui.waitFor { ui.view("progress_bar").visibility != View.VISIBLE })
        ui.click("tvSelectState").pick("rvStateList", 1)
        ui.type("etShopName", "Asha Mobile Point").type("etCity", "Pune").type("etPincode", "411001")
            .type("etAadhaarNumber", "234567890123").type("etPanCardNumber", "ABCPP1234F").click("btnSubmit")
        assertTrue(ui.waitFor { toast() == "VLE already registered" })
        assertNull(ui.dialog)
    }

    @Test fun couponsNeedVleAndBalanceThenDebitAndShowInHistory() {
        signIn().launch<PanmitraPancardLoginActivity>()
        // The coupon price is 107 each.
        assertTrue(ui.waitFor { text("tvPcouponAmount") == "P-Coupon:- 107" })
        (ui.view("spinerService") as android.widget.Spinner).setSelection(1, false)
        // waitMs lets the spinner's selection listener run before the quantity is typed.
        ui.waitMs(100).type("etNumberOfCoupon", "2")
        // 2 coupons × 107 = 214.
        assertEquals("Total Amount:- ₹ 214", ui.text("tvTotalAmount"))
        ui.click("btnBuyCoupon")
        // With no VLE record the purchase is refused without a dialog, and the wallet stays at
        // 5000.
        assertNull(ui.dialog)
        assertEquals(5000.0, acc.wallet, 0.0)

        Backend.state.records("pan_vle").add(linkedMapOf("cus_id" to "1001", "vle_id" to "easypay1001", "vle_status" to "success"))
        // A wallet of 100 is below 214, so this attempt is refused too.
        acc.wallet = 100.0
        ui.click("btnBuyCoupon")
        assertNull(ui.dialog)
        acc.wallet = 5000.0
        ui.click("btnBuyCoupon")
        assertTrue(ui.waitFor { ui.dialog != null })
        // 5000 − 214 = 4786.
        assertEquals(4786.0, acc.wallet, 0.001)
        ok()
        assertTrue(ui.top is PanmitraPancardLoginActivity)

        ui.launch<PanmitraPancardHistoryActivity>()
        // The history row shows quantity 2 and the amount 214.00.
        assertTrue(ui.waitFor { rowText("rvPanmitraHistory", 0, "tvQuantity") == "2" })
        assertEquals("₹ 214.00", rowText("rvPanmitraHistory", 0, "tvAction"))
    }

    @Test fun creditCardBillNeedsRightOtpThenShowsInReport() {
        signIn()
        // The tile acts only after the dashboard has loaded credit_card_status as "active".
        assertTrue(ui.waitFor { (top as DashboardActivity).credit_card_status == "active" })
        ui.click("rl_credit_card")
        ui.type("etName", "Kiran Shinde").type("etMobileNumber", "9822001122").type("etCardNumber", "4111111111111111")
            .type("etAmount", "1500").click("btnSubmit")
        assertEquals("Invalid Remarks", error("etRemarks"))
        ui.type("etRemarks", "December bill").click("btnSubmit")
        assertTrue(ui.waitFor { ui.dialog != null })
        // The first 6 characters of the last SMS are the OTP, and the other of the two fixed
        // values is typed, so it can never match.
        val otp = Backend.state.sms.last().second.take(6)
        ui.type("etOtp", if (otp == "000000") "111111" else "000000").click("tvConfirmOtp")
        assertTrue(ui.top is CreditCardActivity)
        // A wrong OTP keeps the form open and leaves the wallet untouched.
        assertEquals(5000.0, acc.wallet, 0.0)

        ui.click("btnSubmit")
        assertTrue(ui.waitFor { ui.dialog != null })
        // A new submit sends a new SMS, and its code is typed this time.
        ui.type("etOtp", Backend.state.sms.last().second.take(6)).click("tvConfirmOtp")
        assertTrue(ui.waitFor { top is CreditCardReportActivity })
        assertEquals("Credit card bill of Rs 1500.00 paid successfully", ui.toast())
        // 5000 − 1500 = 3500.
        assertEquals(3500.0, acc.wallet, 0.001)
        assertTrue(ui.waitFor { rowText("rvCreditCardReport", 0, "tvRefId").startsWith("REF ID: CC") })
        assertEquals("Card Number: 4111111111111111", rowText("rvCreditCardReport", 0, "tvCardNumber"))
        // The status is compared in upper case after the "STATUS: " prefix is removed, so the
        // letter case of the server's value does not matter.
        assertEquals("SUCCESS", rowText("rvCreditCardReport", 0, "tvStatus").uppercase().removePrefix("STATUS: "))
        // Both requests (the wrong OTP's and this one) are listed once each.
        assertEquals(2, (ui.view("rvCreditCardReport") as androidx.recyclerview.widget.RecyclerView).adapter!!.itemCount)
    }

    @Test fun emptyCreditCardReportShowsServerMessage() {
        signIn().launch<CreditCardReportActivity>()
        // An empty report shows the server's message as a toast.
        assertTrue(ui.waitFor { toast() == "No credit card payments found" })
    }

    /**
     * Shorthand for ui.text.
     */
    private fun text(id: String) = ui.text(id)
}
