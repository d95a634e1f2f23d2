/*
 * Checks the Add Money screen reached from its dashboard tile: the balance and minimum it shows,
 * the amount check, and what each payment button does to the order records and the wallet. Orders
 * are read from Backend's add_money_orders list. None of the button paths tested here credits the
 * wallet, so it stays at 5000. Payment steps that leave the app are seen only as the intent the
 * screen sends, which Ui records as outside.
 */
package com.pelranix.esaypayall.fund_services

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.net.Uri
import android.view.View
import android.widget.EditText
import com.pelranix.esaypayall.DashboardActivity
import com.pelranix.esaypayall.Ui
import com.pelranix.esaypayall.backend.Backend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AddMoneyTest {
    private val ui = Ui()
    private val orders get() = Backend.state.records("add_money_orders")
    /**
     * A getter, so each read sees the balance after the screen has acted.
     */
    private val wallet get() = Backend.state.account("1001")!!.wallet

    /** Opens Add Money from its dashboard tile and waits for the UPI details and the balance. */
    private fun open(): Ui {
        ui.login().click("rl_addmoneytowallet")
        // The wait requires both texts to be filled, so no test reads or types before they have
        // loaded.
        assertTrue(ui.waitFor { top is AddMoneyActivity && text("tvWalletBalance").isNotEmpty() && text("tvMinimumAmount").isNotEmpty() })
        return ui
    }

    private fun intentOut() = ui.outside!!.intent

    @Test fun tileShowsBalanceAndMinimumTopUp() {
        open()
        assertEquals("( Minimum Amount - ₹ 100)", ui.text("tvMinimumAmount"))
        assertEquals("₹ 5000.00", ui.text("tvWalletBalance"))
        assertEquals(View.VISIBLE, ui.view("upiGateway").visibility)
    }

    @Test fun amountBelowMinimumIsRefusedBeforeAnyOrder() {
        // 50 is below the minimum of 100, so the field shows an error and no order is created.
        open().type("et_ammount", "50").click("cashFree")
        assertEquals("Amount should be Greater than 100", (ui.view("et_ammount") as EditText).error)
        assertTrue(orders.isEmpty())
    }

    /**
     * The checkout returns to the dashboard, leaves the order PENDING and keeps the balance
     * unchanged.
     */
    @Test fun cashfreeCheckoutEndsUnpaidAndLeavesTheWallet() {
        open().type("et_ammount", "500").click("cashFree")
        assertTrue(ui.waitFor { top is DashboardActivity })
        assertEquals("Cashfree", orders.single()["method"])
        assertEquals("PENDING", orders.single()["status"])
        assertEquals(5000.0, wallet, 0.001)
    }

    @Test fun paytmEndsOnTransactionFailure() {
        open().type("et_ammount", "300").click("btnPaytTm")
        assertTrue(ui.waitFor { toast() == "Transaction Failure" })
        assertEquals("Paytm", orders.single()["method"])
        assertEquals(5000.0, wallet, 0.001)
    }

    @Test fun upiGatewayOpensItsPaymentPage() {
        val browser = ComponentName("com.android.browser", "Browser")
        // Registers a browser that handles https view intents, so the gateway's payment link
        // resolves to an activity in the test package manager.
        shadowOf(ui.app.packageManager).addActivityIfNotPresent(browser)
        shadowOf(ui.app.packageManager).addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("https") })
        open().type("et_ammount", "250").click("upiGateway")
        assertTrue(ui.waitFor { outside?.intent?.data?.host == "upigateway.example" })
        val order = orders.single()
        // The payment page URL ends with the new order's id, and the amount is stored with two
        // decimals.
        assertEquals(Uri.parse("https://upigateway.example/pay/" + order["order_id"]), intentOut().data)
        assertEquals("250.00", order["amount"])
    }

    @Test fun upiAppButtonOffersInstallWhenMissingAndPaysThroughTheAppWhenPresent() {
        open().type("et_ammount", "500").click("gpay")
        assertTrue(ui.dialog != null)
        // button1 is the dialog's positive button. With the app missing, it sends a market intent
        // for that app's store page.
        ui.dialog!!.findViewById<View>(android.R.id.button1).performClick()
        ui.settle()
        assertEquals(Uri.parse("market://details?id=com.google.android.apps.nbu.paisa.user"), intentOut().data)

        // Cleared so that the next intent read belongs to the second button.
        ui.outside = null
        // Installing the package makes that app present. Its button now sends a upi: URI to that
        // package, with the amount in two-decimal form.
        shadowOf(ui.app.packageManager).installPackage(PackageInfo().apply { packageName = "com.phonepe.app" })
        ui.click("phonePe")
        val pay = intentOut()
        assertEquals("com.phonepe.app", pay.`package`)
        assertEquals("upi", pay.data!!.scheme)
        assertEquals("esaypayall.wallet@upi", pay.data!!.getQueryParameter("pa"))
        assertEquals("500.00", pay.data!!.getQueryParameter("am"))
    }
}
