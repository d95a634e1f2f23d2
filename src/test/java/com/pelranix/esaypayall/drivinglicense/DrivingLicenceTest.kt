/*
 * Drives the driving-licence screens end to end under Robolectric through the shared Ui helper,
 * then checks the in-memory Backend state those screens wrote. Each test signs in, opens a tile
 * from the dashboard list, fills fields by view id, answers file picks made outside the app, and
 * confirms a charge dialog. The wallet of account 1001, which the assertions show starting at
 * 5000, is then compared with the expected fee. The private helpers wrap the steps most tests
 * share: granting permissions up front, waiting for drop-downs to load, reading list rows and
 * confirming the charge.
 */
package com.pelranix.esaypayall.drivinglicense

import android.Manifest
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelranix.esaypayall.Ui
import com.pelranix.esaypayall.backend.Backend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DrivingLicenceTest {
    /**
     * JUnit creates a new instance for each test method, so each test starts with its own Ui.
     */
    private val ui = Ui()
    /**
     * A getter, not a stored value, so each read fetches the account again from Backend.state
     * after the screens have changed it. The !! fails the test at once if account 1001 is absent.
     */
    private val acc get() = Backend.state.account("1001")!!

    /**
     * Grants camera and storage permissions before any screen asks for them, so flows that attach
     * files go straight to the chooser. The request path itself is exercised in
     * attachingAPdfAsksForThePermissionsFirst, which does not call this helper.
     */
    private fun start(tile: String): Ui {
        shadowOf(ui.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
        return ui.login().click("rv_drivingLicenseDash").click(tile)
    }

    /**
     * Waits until the auto-complete field has an adapter. Tests call this before pick, so the
     * choice is made from options that have loaded.
     */
    private fun loaded(id: String) = assertTrue(ui.waitFor { (view(id) as android.widget.AutoCompleteTextView).adapter != null })

    /**
     * Finds a child of a list row by its id name through Resources.getIdentifier, because these
     * tests give every view id as a string.
     */
    private fun rowText(list: String, row: Int, id: String) = ui.row(list, row)
        .findViewById<TextView>(ui.app.resources.getIdentifier(id, "id", ui.app.packageName)).text.toString()

    /**
     * Counts the adapter's items rather than the laid-out children, so rows off screen count too.
     * The !! fails if the list has no adapter yet.
     */
    private fun rows(list: String) = (ui.view(list) as RecyclerView).adapter!!.itemCount

    /** Opens the date picker of [id] and sets the date, as a person does. */
    private fun date(id: String, y: Int, m: Int, d: Int) { ui.click(id).date("$y-$m-$d") }

    /**
     * Reads the dialog title inside runCatching, because reading it can throw before the dialog is
     * shown. A failed read becomes null, and the wait keeps going until the title matches.
     */
    private fun confirmCharge(title: String) {
        assertTrue(ui.waitFor { runCatching { text("tvTitleCharges") }.getOrNull() == title })
        ui.click("btnOk")
    }

    /**
     * Applicant who already holds a learner licence: two PDF attachments, then a ₹600 charge, so
     * 5000 − 600 leaves 4400. One application is stored, and its tracking row shows the licence
     * number.
     */
    @Test fun permanentLicenceWithTwoPdfsIsChargedAndTracked() {
        start("ll_applyDl")
        loaded("etRTO2")
        ui.click("cb_Yes_dl").type("etlicenseNo", "MH12 20230001234").type("etMobileNumber", "9876500011").pick("etRTO2", 0)
        ui.click("ivSelfCertifiedAadhar").choose(0)
        // The chooser's first option sends a pick intent limited to PDF files; answerPick then
        // hands a PDF back to the screen.
        assertEquals("application/pdf", ui.outside!!.intent.type)
        ui.answerPick("pdf").click("ivLearningLicense").choose(0).answerPick("pdf").click("btn_dl_confirm")
        confirmCharge("₹600 Amount will be deducted")
        assertTrue(ui.waitFor { top is TrackApplicationDrvingLicense })
        assertEquals("Permanent driving licence application submitted", ui.toast())
        assertEquals(4400.0, acc.wallet, 0.001)
        val app = Backend.state.records("dl_applications").single()
        assertEquals("9876500011", app["mobile_no"])
        // The tracking list fills after the screen opens, so the test waits before reading row 0.
        assertTrue(ui.waitFor { rows("rv_track_application") == 1 })
        assertEquals("Already Holds LL", rowText("rv_track_application", 0, "tvApplication"))
        assertEquals("MH12 20230001234", rowText("rv_track_application", 0, "tvLicenseNumber_LL"))
    }

    /**
     * Learner branch across three screens: personal and address details, ID upload, then vehicle
     * class. The ₹650 fee leaves 5000 − 650 = 4350.
     */
    @Test fun learnerLicenceThroughItsThreePagesThenDetails() {
        start("ll_applyDl").click("cb_No_dl").click("btn_dl_next")
        loaded("etRtoName")
        loaded("etDistrictName")
        ui.pick("etRtoName", 1).pick("etDistrictName", 0)
        // The tehsil field is awaited only after the RTO and district picks, and it is picked in a
        // step of its own.
        loaded("etTehsilName")
        ui.pick("etTehsilName", 1).type("etYourName", "Kiran Patil").type("etFatherName", "Suresh Patil")
        // The date reaches the backend exactly as it was set in the picker, without zero padding,
        // as the birthdate assertion "2001-5-14" shows.
        date("etbirthDate", 2001, 5, 14)
        ui.type("etCity", "Pune").type("etState", "Maharashtra").type("etPinCode", "411001").click("btnNext")
        assertTrue(ui.top is DrivingLicenseUploadDocument)
        ui.type("etAadhaarNo", "234567890123").click("btnNext")
        // Pressing Next without an ID-proof image is refused with a toast.
        assertEquals("Please Upload Id Proof", ui.toast())
        ui.click("ivUploadIdProof").choose(1).answerPick("image").click("btnNext")
        assertTrue(ui.top is SubmitDrivingLicenseActivity)
        ui.click("btnSubmitDl")
        assertEquals("Please Select Class Of Vehicle", ui.toast())
        // Ticking both vehicle classes stores them in separate fields, "MCWG" and "LMV NTV",
        // checked below.
        ui.click("cb_MCWG").click("cb_LMV").type("etMobileDl", "9876500022").type("etEmailAddressDl", "kiran@mail.example")
            .click("cb_cunsult1").click("cb_cunsult2").click("btnSubmitDl")
        confirmCharge("₹650 Amount will be deducted")
        assertTrue(ui.waitFor { top is TrackApplicationDrvingLicense && rows("rv_track_application") == 1 })
        assertEquals(4350.0, acc.wallet, 0.001)
        val app = Backend.state.records("dl_applications").single()
        assertEquals("2001-5-14", app["birthdate"])
        assertEquals("MCWG", app["two_wheeler"])
        assertEquals("LMV NTV", app["four_wheeler"])
        // A pick on the tracking list opens that row's details screen.
        ui.pick("rv_track_application", 0)
        assertTrue(ui.top is TrackDlApplicationDetails)
        assertEquals("Kiran Patil", ui.text("tvNamedl"))
        // Detail values carry a leading ": " as part of their text.
        assertEquals(": Mulshi", ui.text("tvTahsilNameDl"))
        assertEquals(": RTO Pimpri-Chinchwad (MH14)", ui.text("tvNearRtoNameDl"))
        assertEquals(": Pune", ui.text("tvDistrictDl"))
    }

    /**
     * Here start is not used, so no permission is granted in advance. Tapping the attach image
     * first requests camera, write-storage and read-storage permissions, in that order. The test
     * grants them and replays the result before the chooser can appear.
     */
    @Test fun attachingAPdfAsksForThePermissionsFirst() {
        ui.login().click("rv_drivingLicenseDash").click("ll_applyDl").click("cb_Yes_dl").click("ivSelfCertifiedAadhar")
        val asked = shadowOf(ui.top).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE), asked.requestedPermissions.toList())
        shadowOf(ui.app).grantPermissions(*asked.requestedPermissions)
        // Three zero results, one for each requested permission; zero is
        // PackageManager.PERMISSION_GRANTED.
        ui.top.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(3))
        // Settling before choose gives the screen's response to the permission result a chance to
        // run.
        ui.settle()
        ui.choose(0)
        assertEquals(Intent.ACTION_GET_CONTENT, ui.outside!!.intent.action)
    }

    /**
     * With the wallet set to 100, the ₹600 charge is refused. The toast appears, the confirm
     * screen stays on top, and neither the balance nor the application list changes.
     */
    @Test fun shortWalletLeavesThePermanentApplicationUnsent() {
        acc.wallet = 100.0
        start("ll_applyDl")
        ui.click("cb_Yes_dl").type("etlicenseNo", "MH12 1").click("btn_dl_confirm")
        // An empty mobile number is reported as an error on the field, not as a toast.
        assertEquals("Please enter valid mobile number", (ui.view("etMobileNumber") as TextView).error)
        ui.type("etMobileNumber", "9876500011").click("ivSelfCertifiedAadhar").choose(0).answerPick("pdf")
            .click("ivLearningLicense").choose(0).answerPick("pdf").click("btn_dl_confirm")
        confirmCharge("₹600 Amount will be deducted")
        assertTrue(ui.waitFor { toast() == "Insufficient wallet balance" })
        assertTrue(ui.top is ConfirmDlActivity)
        assertEquals(100.0, acc.wallet, 0.001)
        assertTrue(Backend.state.records("dl_applications").isEmpty())
    }

    /**
     * Two applications are written straight into Backend, dated January and March 2024, so the
     * history list has two rows before any filter.
     */
    @Test fun historyFiltersByTheChosenDates() {
        Backend.state.records("dl_applications").add(linkedMapOf("license_id" to "77", "cus_id" to "1001",
            "customer_name" to "Old Applicant", "status" to "Received", "license_apply_datetime" to "2024-01-05 10:00:00",
            "Learning_license_status" to "New Application", "two_wheeler" to "", "tehsil_name" to "NA", "rto_name" to "NA"))
        Backend.state.records("dl_applications").add(linkedMapOf("license_id" to "78", "cus_id" to "1001",
            "customer_name" to "New Applicant", "status" to "Received", "license_apply_datetime" to "2024-03-09 10:00:00",
            "Learning_license_status" to "New Application", "two_wheeler" to "", "tehsil_name" to "NA", "rto_name" to "NA"))
        start("ll_trackApplicationdl")
        assertTrue(ui.waitFor { rows("rv_track_application") == 2 })
        date("tvSelectFromDate", 2024, 3, 1)
        // The to-date is earlier than the from-date. After Go the list still has both rows, and it
        // is read straight away with no wait.
        date("tvSelectToDate", 2024, 2, 1)
        ui.click("btnGodl")
        assertEquals(2, rows("rv_track_application"))
        // A range from 1 to 31 March keeps only the March application.
        date("tvSelectToDate", 2024, 3, 31)
        ui.click("btnGodl")
        assertTrue(ui.waitFor { rows("rv_track_application") == 1 })
        assertEquals("New Applicant", rowText("rv_track_application", 0, "tvNamedl"))
    }

    /**
     * The renewal fee depends on the address-change choice: ₹350 with it (5000 → 4650) and ₹150
     * without it (4650 → 4500). Each submit is stored as its own renewal record.
     */
    @Test fun renewalChargesTheAddressChangeOnlyWhenAsked() {
        start("ll_applyDlRenewal")
        loaded("etRTO1")
        ui.type("etlicenseNo1", "MH12 20110004321").type("etMobileNumber1", "9876500033").type("etDateOfBirth", "1980-02-11")
            .type("etState1", "Maharashtra").type("etPincode1", "411002").pick("etRTO1", 0).click("chngAddYes")
            .click("ivSelfCertifiedAadhar2").choose(0).answerPick("pdf").click("payAndSubmit")
        confirmCharge("₹350 Amount will be deducted")
        assertTrue(ui.waitFor { toast() == "Driving licence renewal application submitted" })
        assertEquals(4650.0, acc.wallet, 0.001)
        assertEquals("yes", Backend.state.records("dl_renewals").single()["change_address"])
        // The form keeps its filled values and attachment after the first submit, so only the
        // address choice changes before resubmitting.
        ui.click("chngAddNo").click("payAndSubmit")
        confirmCharge("₹150 Amount will be deducted")
        assertTrue(ui.waitFor { Backend.state.records("dl_renewals").size == 2 })
        assertEquals(4500.0, acc.wallet, 0.001)
    }

    /**
     * Claiming an FIR exists without attaching one passes the charge dialog but is refused with a
     * toast, and nothing is deducted. After attaching the report, ₹450 is deducted (5000 → 4550).
     * Switching to "no FIR" raises the quoted charge to ₹550.
     */
    @Test fun duplicateLicenceNeedsTheFirReportItSaysItHas() {
        start("ll_applyForTheftAndDamage")
        loaded("etRtoName1")
        ui.type("etlicenseNo", "MH12 20150009999").type("etMobileNumber", "9876500044").type("etDateOfBirth1", "1990-07-01")
            .type("etState", "Maharashtra").type("etPincode", "411003").pick("etRtoName1", 0).pick("etSelectService", 0)
            .click("selfAddharNo").click("firYes").click("payAndSubmitButton")
        confirmCharge("₹450 Amount will be deducted")
        assertTrue(ui.waitFor { toast() == "Please upload the FIR / NCR report" })
        assertEquals(5000.0, acc.wallet, 0.001)
        ui.click("ivFirReport").choose(0).answerPick("pdf").click("payAndSubmitButton")
        confirmCharge("₹450 Amount will be deducted")
        assertTrue(ui.waitFor { toast() == "Duplicate driving licence application submitted" })
        val dup = Backend.state.records("dl_duplicates").single()
        // Service option 0 is stored as the application type "Theft (DL)".
        assertEquals("Theft (DL)", dup["application_type"])
        assertEquals(4550.0, acc.wallet, 0.001)
        ui.click("firNo").click("payAndSubmitButton")
        confirmCharge("₹550 Amount will be deducted")
    }

    /**
     * The mock-test tile only shows a toast. The download section lists three steps, and its video
     * and website buttons leave the app through view intents.
     */
    @Test fun downloadStepsLinkOutAndMockTestIsComingSoon() {
        start("ll_mockTest")
        assertEquals("Coming Soon", ui.toast())
        ui.click("ll_Download")
        assertTrue(ui.waitFor { rows("rvSteps") == 3 })
        ui.click("ivYoutubeLink")
        assertEquals(Intent.ACTION_VIEW, ui.outside!!.intent.action)
        assertEquals("https://www.youtube.com/watch?v=dl-download", ui.outside!!.intent.dataString)
        ui.click("btnVisitWebiste")
        assertEquals("https://parivahan.gov.in/", ui.outside!!.intent.dataString)
    }
}
