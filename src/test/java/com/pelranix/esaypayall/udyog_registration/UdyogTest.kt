/*
 * Follows Udyog registration from sign-in to the certificate link, a fee-charged application and
 * its tracking. signIn() first clears the dashboard's notice. choose() acts as a tap in an
 * auto-complete drop-down, and suggestions() counts what a field currently offers. The application
 * test meets each validation in the order the form reports it, then submits the complete form.
 */
package com.pelranix.esaypayall.udyog_registration

import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.Ui
import com.pelranix.esaypayall.backend.Backend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UdyogTest {
    private val ui = Ui()

    /** Signs in and closes the dashboard's notice, as a user does. */
    private fun signIn(mobile: String = "9876543210", password: String = "Asha@1234"): Ui {
        ui.login(mobile, password)
        // check throws IllegalStateException if the notice never shows, which ends the test before
        // any click.
        check(ui.waitFor { ui.dialog?.findViewById<View>(R.id.ivClose) != null })
        return ui.click("ivClose")
    }

    /**
     * Gives 0 while the field has no adapter yet.
     */
    private fun suggestions(id: String) = (ui.view(id) as AutoCompleteTextView).adapter?.count ?: 0

    /** Taps suggestion [i] in the drop-down of an auto-complete field. */
    private fun choose(id: String, i: Int) {
        val v = ui.view(id) as AutoCompleteTextView
        // Passing false stops setText from filtering, so the adapter's list stays whole. The
        // listener is then called as a tap would call it, with no parent or view.
        v.setText(v.adapter.getItem(i).toString(), false)
        v.onItemClickListener?.onItemClick(null, null, i, i.toLong())
        ui.settle()
    }

    @Test fun tileMenuDownloadsCertificate() {
        signIn().click("rv_UdyogRegDash")
        assertTrue(ui.top is SelectUdyogRegistrationActivity)
        // The click is repeated inside the wait until an activity outside the app has started.
        assertTrue(ui.waitFor { click("ll_DownloadUar"); outside != null })
        assertEquals("https://udyamregistration.gov.in/Udyam_Verify.aspx", ui.outside!!.intent.data.toString())
    }

    @Test fun applyChargesFeeThenTrackAndOpenDetails() {
        signIn().launch<SelectUdyogRegistrationActivity>().click("ll_ApplyUdyogReg")
        assertTrue(ui.top is UdyogRegistrationActivity)
        // Waits for both option lists: three social categories and two entity types.
        assertTrue(ui.waitFor { suggestions("et_socialCategoryUdyogReg") == 3 && suggestions("et_entityTypeUdyogReg") == 2 })
        ui.type("etAadhaarNoUdyogReg", "23456789").click("btnSubmitUdyogReg")
        // Eight digits are rejected; the twelve-digit number below passes.
        assertEquals("Enter Valid Aadhaar Number", (ui.view("etAadhaarNoUdyogReg") as EditText).error?.toString())
        ui.type("etAadhaarNoUdyogReg", "234567890123").type("etNameUdyogReg", "Asha Patil").type("etPanUdyogReg", "ABCPP1234F")
            .type("etEmailUdyogReg", "asha@example.com").type("etContactUdyogReg", "9876543210")
        choose("et_GenderUdyogReg", 1)
        ui.click("btnSubmitUdyogReg")
        // With the personal fields and gender filled, the social category is the first check still
        // unmet.
        assertEquals("Select Social Category Please", ui.toast())
        choose("et_socialCategoryUdyogReg", 1)
        ui.type("etShopNameUdyogReg", "Asha Mobile Point")
        ui.type("et_entityTypeUdyogReg", "Part")
        // "Part" filters the entity types down to one, which later shows as "Partnership Firm".
        assertTrue(ui.waitFor { suggestions("et_entityTypeUdyogReg") == 1 })
        choose("et_entityTypeUdyogReg", 0)
        ui.type("etNoOfEmpUdyogReg", "3").type("etInvestmentUdyogReg", "200000").type("etAccountNoUdyogReg", "50100234567890")
            .type("etIfscNoUdyogReg", "HDFC0000001").type("etTurnOverUdyogReg", "1500000")
            .type("etAdressDescription", "12 Station Road, Pune").type("etBNatureDescription", "Mobile retail")
            .click("cb_termsConditionsUdyogReg").click("btnSubmitUdyogReg")
        assertTrue(ui.waitFor { ui.dialog != null })
        assertEquals("₹299 Amount will be deducted", ui.text("tvTitleChargesUdyog"))
        ui.click("btnOkUdyog")
        assertTrue(ui.waitFor { top is SelectUdyogRegistrationActivity })
        assertEquals("Udyog Registration application submitted successfully", ui.toast())
        // 5000 − 299 fee = 4701.
        assertEquals(4701.0, Backend.state.account("1001")!!.wallet, 0.001)

        ui.click("ll_trackApplicationUar")
        assertTrue(ui.top is UdyogAadhaarRegApplicationHistory)
        assertTrue(ui.waitFor { row("rv_trackApplicationUar", 0) != null })
        // Clicks the card inside row 0, not the row itself.
        ui.clickIn("rv_trackApplicationUar", 0, "cv_UarDetails")
        assertTrue(ui.top is UarApplicationDetailsActivity)
        // Social category index 1 shows as OBC, and a new application is Pending.
        assertEquals(listOf("OBC", "Partnership Firm", "Asha Mobile Point", "Pending"),
            listOf("tvSocialCategoryUarDetails", "tvEntityUarDetails", "tvfirmShopNameUarDetails", "tvStatusUarDetails").map { ui.text(it) })
    }
}
