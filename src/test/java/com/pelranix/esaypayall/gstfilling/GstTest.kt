/*
 * Drives the GST filing menu and its history screens, checking the charge dialog, the wallet of
 * account 1001 and the Backend records. Each flow signs in, closes the dashboard notice, opens a
 * menu entry, fills fields, attaches gallery images where required and confirms the fee. Starting
 * from 5000, the fees leave 4001 after registration (999), 4501 after a return (499), 4601 after a
 * change request (399) and 4301 after an ITR (699). The helpers drive auto-complete choices, image
 * attachment and date picking, so each test reads as a user's steps.
 */
package com.pelranix.esaypayall.gstfilling

import android.Manifest
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.TextView
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.Ui
import com.pelranix.esaypayall.backend.Backend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class GstTest {
    private val ui = Ui()

    /** Signs in and closes the dashboard's notice, as a user does. */
    private fun signIn(mobile: String = "9876543210", password: String = "Asha@1234"): Ui {
        ui.login(mobile, password)
        check(ui.waitFor { ui.dialog?.findViewById<View>(R.id.ivClose) != null })
        return ui.click("ivClose")
    }
    private val wallet get() = Backend.state.account("1001")!!.wallet
    private fun records(name: String) = Backend.state.records(name)

    /**
     * Null when the field has no error.
     */
    private fun error(id: String) = (ui.view(id) as EditText).error?.toString()

    private fun rowText(list: String, i: Int, id: String) =
        ui.row(list, i).findViewById<TextView>(ui.app.resources.getIdentifier(id, "id", ui.app.packageName)).text.toString()

    /**
     * Zero while the adapter is unset, so a wait on the count also covers the loading.
     */
    private fun suggestions(id: String) = (ui.view(id) as AutoCompleteTextView).adapter?.count ?: 0

    /** Taps suggestion [i] in the drop-down of an auto-complete field. */
    private fun choose(id: String, i: Int) {
        val v = ui.view(id) as AutoCompleteTextView
        // Passing false to setText skips the filtering that typing would start.
        v.setText(v.adapter.getItem(i).toString(), false)
        // The listener is called directly with null parent and view, so only the position and id
        // reach it.
        v.onItemClickListener?.onItemClick(null, null, i, i.toLong())
        ui.settle()
    }

    /** Taps the image [id], then "Upload from Gallery", and picks a picture. */
    private fun attach(id: String) {
        ui.click(id)
        (ui.dialog as androidx.appcompat.app.AlertDialog).listView.performItemClick(null, 1, 1)
        ui.settle()
        ui.answerPick("image")
    }

    /**
     * LocalDate.toString gives zero-padded ISO text, such as 2024-03-09.
     */
    private fun pickDate(id: String, d: LocalDate) { ui.click(id).date(d.toString()) }

    /**
     * Opens the GST menu directly rather than through the dashboard tile.
     */
    private fun open(menuItem: String): Ui = signIn().launch<SelectGstActivity>().click(menuItem)

    @Test fun tileMenuRegistrationWithPanImageChargesFeeAndShowsInHistory() {
        signIn().click("rv_GstFillingDash")
        assertTrue(ui.top is SelectGstActivity)
        ui.click("tvGstRegistration")
        // Drop-down options load after the screen opens; the wait requires three organization
        // types and two business categories.
        assertTrue(ui.waitFor { suggestions("et_OraganizationTypeReg") == 3 && suggestions("et_BuisinessCategoryGst") == 2 })
        ui.click("btnSubmitGst")
        assertEquals("Please Enter a Valid Pan Number", error("etPanGst"))
        ui.type("etPanGst", "ABCPP1234F").click("btnSubmitGst")
        assertEquals("Please Upload Pan Card ", ui.toast())
        // Camera permission is granted first, so the attach tap goes straight to the chooser.
        shadowOf(ui.app).grantPermissions(Manifest.permission.CAMERA)
        attach("ivPanGst")
        ui.type("etNamePanGst", "Asha Patil").type("etEnterprizeNamePanGst", "Asha Mobile Point")
        choose("et_OraganizationTypeReg", 1)
        ui.type("etEmailGst", "asha@example.com").type("etMobileGst", "9876543210")
        choose("et_GenderGst", 1)
        ui.type("etTalukaGst", "Haveli").type("etDistrictGst", "Pune").type("etStateGst", "Maharashtra")
            .type("etBusinessAddressGst", "12 Station Road").type("etLandmarkGst", "Bus stand").type("etPincodeGst", "411001")
        choose("et_BuisinessCategoryGst", 0)
        ui.click("btnSubmitGst")
        assertEquals("Please Agree Terms and Conditions by Checking the Check Box", ui.toast())
        ui.click("cb_termsConditionsGst").click("btnSubmitGst")
        assertTrue(ui.waitFor { ui.dialog != null })
        assertEquals("₹999 Amount will be deducted", ui.text("tvTitle_gst_reg_charges"))
        ui.click("btnOkGstRegCharges")
        assertTrue(ui.waitFor { top is SelectGstActivity })
        assertEquals("GST Registration application submitted successfully", ui.toast())
        assertEquals(4001.0, wallet, 0.001)
        val reg = records("gst_registrations").single()
        assertEquals(listOf("Partnership", "Asha Mobile Point", "Retail Trade", "Female", "Haveli"),
            listOf(reg["enterprise_name"], reg["organization_name"], reg["business_cat_name"], reg["gender"], reg["residental_taluka"]))
        // The attached image is stored as an upload with a size above zero.
        assertTrue(records("uploads").single()["size"]!!.toInt() > 0)

        ui.click("tvGstHistory").click("tvGstRegistrationHistory")
        assertTrue(ui.waitFor { rowText("rv_gstRegHistory", 0, "tvNameGstReg").contains("Asha Patil") })
        ui.pick("rv_gstRegHistory", 0)
        assertTrue(ui.top is GstRegHistoryDetailsActivity)
        assertEquals("Partnership", ui.text("tvOrgTypeGstReg"))
        assertEquals("Amount Paid : 999.00", ui.text("tvTotalGstReg"))
    }

    @Test fun returnFilingNeedsBalanceThenHistoryFiltersByDate() {
        // A filing seeded in January 2024 gives the history a second row, which today's date
        // filter later drops.
        records("gst_returns").add(linkedMapOf("filing_id" to "900", "cus_id" to "1001", "applied_name" to "Old filing",
            "filing_datetime" to "2024-01-05 10:00:00", "amount" to "499.00", "filing_status" to "Success"))
        open("tvGstReturn")
        ui.type("etNameGstR", "Asha Patil").type("etEmailGstR", "asha@example").click("btnSubmitGstR")
        assertEquals("Please Enter Valid Email", error("etEmailGstR"))
        ui.type("etEmailGstR", "asha@example.com").type("etContactNoGstR", "9876543210").click("btnSubmitGstR")
        assertEquals("Please Select Type of Return", ui.toast())
        ui.click("cb_NillGstR").type("etTypeOfReturnGstR", "GSTR-3B for November").click("cb_termsConditionsGstR")
        // Lowering the wallet to 100, below the 499 fee, makes the confirm end in a toast and
        // leaves only the seeded filing.
        Backend.state.account("1001")!!.wallet = 100.0
        ui.click("btnSubmitGstR")
        assertTrue(ui.waitFor { ui.dialog != null })
        ui.click("btnOkGstRegCharges")
        assertTrue(ui.waitFor { toast() == "Insufficient wallet balance" })
        assertEquals(1, records("gst_returns").size)
        // Restoring 5000 lets the same filled form go through.
        Backend.state.account("1001")!!.wallet = 5000.0
        ui.click("btnSubmitGstR")
        assertTrue(ui.waitFor { ui.dialog != null })
        ui.click("btnOkGstRegCharges")
        assertTrue(ui.waitFor { top is SelectGstActivity })
        assertEquals(4501.0, wallet, 0.001)
        // The Nill checkbox is stored as "Nill transactions", while the typed text appears in the
        // details message.
        assertEquals("Nill transactions", records("gst_returns").last()["type_of_return"])

        ui.click("tvGstHistory").click("tvGstReturnHistory")
        assertTrue(ui.waitFor { (view("rv_GR") as androidx.recyclerview.widget.RecyclerView).adapter!!.itemCount == 2 })
        // From-date and to-date are both today, which keeps the new filing and drops the one dated
        // 2024-01-05.
        pickDate("tvSelectFromDateGR", LocalDate.now())
        pickDate("tvSelectToDateGstGR", LocalDate.now())
        ui.click("btnGoGR")
        assertTrue(ui.waitFor { (view("rv_GR") as androidx.recyclerview.widget.RecyclerView).adapter!!.itemCount == 1 })
        ui.pick("rv_GR", 0)
        assertTrue(ui.top is GstReturnDetailsActivity)
        assertTrue(ui.text("tvTypeOfReturnMsgGR").contains("GSTR-3B for November"))
    }

    @Test fun registrationChangesChargedAndListed() {
        open("tvGstRegistrationChanges")
        ui.type("etNameGstR", "Asha Patil").type("etEmailGstR", "asha@example.com").type("etContactNoGstR", "9876543210")
            .click("cb_termsConditionsGstR").click("btnSubmitGstR")
        // On this screen the return-type field carries the change message and is required.
        assertEquals("Please Enter message", error("etTypeOfReturnGstR"))
        ui.type("etTypeOfReturnGstR", "Add a branch office").click("btnSubmitGstR")
        assertTrue(ui.waitFor { ui.dialog != null })
        // Cancel deducts nothing, which the check asserts with zero tolerance.
        ui.click("btnCancelGstRegCharges")
        assertEquals(5000.0, wallet, 0.0)
        ui.click("btnSubmitGstR")
        assertTrue(ui.waitFor { ui.dialog != null })
        ui.click("btnOkGstRegCharges")
        assertTrue(ui.waitFor { top is SelectGstActivity })
        assertEquals(4601.0, wallet, 0.001)
        ui.click("tvGstHistory").click("tvGstRegChangeHistory")
        assertTrue(ui.waitFor { rowText("rv_GstRegChanges", 0, "tvChangesRequirementGstChanges") == "Add a branch office" })
    }

    @Test fun itrWithTwoDocumentsChargedAndShownInDetails() {
        open("tvItr")
        assertTrue(ui.waitFor { suggestions("et_CategoryItrGst") == 2 })
        // Category 0 is what the history row later shows as "Salaried".
        choose("et_CategoryItrGst", 0)
        ui.type("etPanNameGstItr", "Asha Patil").type("etPanNoGstItr", "ABCPP1234F").type("etAadhaarNoGstItr", "234567890123")
            .type("etMobileNoGstItr", "9876543210").type("etEmailGstItr", "asha@example.com").click("btnSubmitGst")
        // Both documents are required, each reported by its own toast in order: the bank statement
        // first, then salary or other income.
        assertEquals("Please Upload Bank Statement", ui.toast())
        shadowOf(ui.app).grantPermissions(Manifest.permission.CAMERA)
        attach("ivBankStatementGst")
        ui.click("btnSubmitGst")
        assertEquals("Please Upload For Salary or Other Income", ui.toast())
        attach("ivSalaryGst")
        // This yes box appears as "yes" in tvMediInsurenceItr on the details screen.
        ui.click("cb_YesMiGstITR").click("cb_termsConditionsGst").click("btnSubmitGst")
        assertTrue(ui.waitFor { ui.dialog != null })
        assertEquals("₹699", ui.text("tvCommisionFees"))
        ui.click("btnOkGstRegCharges")
        assertTrue(ui.waitFor { top is SelectGstActivity })
        assertEquals(4301.0, wallet, 0.001)
        val itr = records("gst_itr").single()
        // Stored file names end with a suffix for each document, _bank.jpg and _form16.jpg.
        assertTrue(itr["upload_bank_statement"]!!.endsWith("_bank.jpg") && itr["upload_form_16"]!!.endsWith("_form16.jpg"))
        ui.click("tvGstHistory").click("tvItrHistory")
        assertTrue(ui.waitFor { rowText("rv_Itrhistory", 0, "tvCategoryItr") == "Salaried" })
        ui.pick("rv_Itrhistory", 0)
        assertTrue(ui.top is ItrHistoryDetailsActivity)
        assertEquals("yes", ui.text("tvMediInsurenceItr"))
    }

    @Test fun supportShowsDescriptionAndEmptyHistoryShowsServerMessage() {
        open("tvGstSupport")
        // The support text fills after the screen opens, so the test waits for its start.
        assertTrue(ui.waitFor { text("tvEmailGstSupport").startsWith("Call 020-40000000") })
        ui.back()
        // ui.dump() is the failure message, so landing on the wrong screen prints the UI's dump.
        assertTrue(ui.dump(), ui.top is SelectGstActivity)
        ui.click("tvGstHistory").click("tvItrHistory")
        // With no ITR records, the history shows a "No Record Found" toast.
        assertTrue(ui.waitFor { toast() == "No Record Found" })
    }
}
