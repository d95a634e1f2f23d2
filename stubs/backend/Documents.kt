// Part of the stand-in for the app's API server: driving licence, passport, FSSAI and birth-certificate applications.
package com.pelranix.esaypayall.backend

import com.pelranix.esaypayall.backend.Backend.absolute
import com.pelranix.esaypayall.backend.Backend.fail
import com.pelranix.esaypayall.backend.Backend.now
import com.pelranix.esaypayall.backend.Backend.ok
import com.pelranix.esaypayall.backend.Backend.state
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/** Helpers shared by the application areas (documents and pensions). */
object Apply {
    fun fee(name: String): Int = state.settings["fee_$name"]?.toIntOrNull() ?: error("no fee $name")

    fun setting(name: String): String = state.settings[name] ?: ""

    private val dateFormats = listOf("yyyy-MM-dd", "yyyy/M/d", "yyyy-M-d", "d/M/yyyy", "d-M-yyyy").map { DateTimeFormatter.ofPattern(it) }

    fun date(text: String): LocalDate? = text.trim().take(10).let { t ->
        dateFormats.firstNotNullOfOrNull { f -> runCatching { LocalDate.parse(t, f) }.getOrNull() }
    }

    /** Records of [list] made by the customer, newest first, within the sent dates (an empty date leaves that side open). */
    fun history(list: String, cusKey: String, p: Params, dateKey: String): List<Map<String, String>> {
        val from = date(p["fromDate"])
        val to = date(p["toDate"])
        return state.records(list).filter { r ->
            val d = date(r[dateKey] ?: "")
            r[cusKey] == p["cus_id"] && d != null && (from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to))
        }.reversed()
    }

    /**
     * Debits [amount] for an application and records [record] (given an id under [idKey] and the debit's
     * transaction id) in [list]; the reply is ok(message) or the failure.
     */
    fun submit(acc: Account?, amount: Int, type: String, list: String, idKey: String, record: MutableMap<String, String>, message: String): String {
        if (acc == null) return fail("Invalid customer")
        val id = state.newId()
        record[idKey] = id
        record.replaceAll { _, v -> v.replace("{id}", id) }
        val txn = Backend.debitWallet(acc, amount.toDouble(), type, "SUCCESS", mapOf("application_id" to id))
            ?: return fail("Insufficient wallet balance")
        record["txn_id"] = txn.id
        state.records(list).add(record)
        return ok(message, message)
    }

    /** Rows of a lookup list whose [key] equals [value]. */
    fun lookup(list: String, key: String? = null, value: String = ""): List<Map<String, String>> =
        state.records(list).filter { key == null || it[key] == value }

    fun name(list: String, idKey: String, id: String, nameKey: String): String =
        state.records(list).firstOrNull { it[idKey] == id }?.get(nameKey) ?: ""

    fun missing(p: Params, vararg fields: Pair<String, String>): String? =
        fields.firstOrNull { p[it.first].isEmpty() }?.let { "Please provide ${it.second}" }
}

object Documents : Area {
    private fun dlFees(p: Params): Map<String, String> {
        val two = if (p["two_wheeler"].isNotEmpty()) Apply.fee("dl_learner_two") else 0
        val four = if (p["four_wheeler"].isNotEmpty()) Apply.fee("dl_learner_four") else 0
        return linkedMapOf(
            "Permanent_dl_Government_fees" to Apply.fee("dl_permanent_govt").toString(),
            "Permanent_dl_Consultancy_fees" to Apply.fee("dl_permanent_consult").toString(),
            "Two_wheeler_type" to p["two_wheeler"],
            "two_wheer_charge" to (if (two > 0) two.toString() else ""),
            "four_wheeler_charge" to (if (four > 0) four.toString() else ""),
            "Learner_dl_Consultancy_fee" to Apply.fee("dl_learner_consult").toString(),
            "Learner_dl_total_fee" to (two + four + Apply.fee("dl_learner_consult")).toString(),
            "Address_Change_fee" to Apply.fee("dl_address_change").toString(),
            "Renew_dl_Consultancy_fees" to Apply.fee("dl_renew_consult").toString(),
            "Duplicate_dl_Government_fees" to Apply.fee("dl_duplicate_govt").toString(),
            "FIR_NCR_fees" to Apply.fee("dl_fir_ncr").toString(),
            "Duplicate_dl_Consultancy_fees" to Apply.fee("dl_duplicate_consult").toString())
    }

    /** A driving-licence application in the shape of the app's TrackDlModelClass. */
    private fun dlRecord(p: Params, kind: String): MutableMap<String, String> {
        val rto = p.any("near_rto_name")
        val district = p["districtId"]
        return linkedMapOf(
            "cus_id" to p.any("cus_id", "userID"), "customer_name" to p["applied_name"], "father_name" to p["applied_father_name"],
            "mobile_no" to p.any("applied_mob_no", "mobile_number"), "email_id" to p["applied_email_add"],
            "near_rto_name" to rto, "rto_name" to Apply.name("dl_rto", "rto_id", rto, "rto_name").ifEmpty { "NA" },
            "birthdate" to p["birth_date"], "id_proof_id" to "", "id_proof_no" to p["id_proof_no"], "aadhar_no" to p["id_proof_no"],
            "id_proof_upload" to "", "addr_proof_id" to "", "addr_proof_no" to "", "addr_proof_upload" to "",
            "street_village_addr" to p["street_address"], "city" to p["city"], "state" to p["state"], "pincode" to p["pincode"],
            "two_wheeler" to p["two_wheeler"], "four_wheeler" to p["four_wheeler"], "status" to "Received",
            "license_apply_datetime" to now(), "mode" to "App", "remark" to "", "proof_id" to "", "proof_name" to "",
            "proof_add_datetime" to "", "add_proof_id" to "", "add_proof_name" to "", "Learning_license_status" to kind,
            "learner_license_number" to p["learner_license"],
            "tehsil_name" to Apply.name("dl_tehsils", "tehsil_id", p["tehsilName"], "tehsil_name").ifEmpty { "NA" },
            "district_name" to Apply.name("dl_districts", "district_id", district, "district_name"),
            "cus_signature" to "", "add_proof_datetime" to "")
    }

    override val routes = mapOf<String, Handler>(
        "/Appapi/getDrivingLicenseRtoName" to { _, _ -> list(Apply.lookup("dl_rto")) },
        "/Appapi/getDrivingLicenseDistrict" to { _, _ -> list(Apply.lookup("dl_districts")) },
        "/Appapi/getDrivingLicenseTehsilName" to { p, _ ->
            val t = Apply.lookup("dl_tehsils", "district_id", p["districtId"])
            if (t.isEmpty()) fail("No tehsil found for this district") else list(t)
        },
        "/Appapi/getDrivingLicenseIdProof" to { _, _ -> list(Apply.lookup("dl_id_proofs")) },
        "/Appapi/getDrivingLicenseAddressProof" to { _, _ -> list(Apply.lookup("dl_address_proofs")) },
        "/appapi/getDLfees" to { p, _ -> ok(dlFees(p)) },
        "/Appapi/applyPermanentDrivingLicense" to { p, _ ->
            Apply.missing(p, "learner_license" to "the learner licence number", "mobile_number" to "the mobile number",
                "self_certified_adhar" to "the self certified Aadhaar", "learning_license" to "the learner licence")?.let { fail(it) }
                ?: Apply.submit(state.account(p["cus_id"]), Apply.fee("dl_permanent_govt") + Apply.fee("dl_permanent_consult"),
                    "Driving Licence", "dl_applications", "license_id", dlRecord(p, "Already Exist"),
                    "Permanent driving licence application submitted")
        },
        "/Appapi/applyDrivingLicense" to { p, _ ->
            val f = dlFees(p)
            Apply.missing(p, "applied_name" to "the applicant name", "upload_id_proof" to "the id proof",
                "applied_mob_no" to "the mobile number")?.let { fail(it) }
                ?: if (p["two_wheeler"].isEmpty() && p["four_wheeler"].isEmpty()) fail("Please select the class of vehicle")
                else Apply.submit(state.account(p["userID"]), f["Learner_dl_total_fee"]!!.toInt(), "Driving Licence",
                    "dl_applications", "license_id", dlRecord(p, "New Application"), "Driving licence application submitted")
        },
        "/Appapi/getDrivingLicenseHistory" to { p, _ -> list(Apply.history("dl_applications", "cus_id", p, "license_apply_datetime")) },
        "/appapi/getDownloadDrivingLicense" to { _, _ ->
            Backend.gson.toJson(mapOf("status" to "true", "message" to Apply.lookup("dl_download_steps"),
                "banner_image" to absolute(Apply.setting("dl_banner_image")), "youtube_link" to Apply.setting("dl_youtube_link"),
                "website_link" to Apply.setting("dl_website_link")))
        },
        "/appapi/RenewDrivingLicense" to { p, _ ->
            val change = p["change_address"] == "yes"
            Apply.missing(p, "driving_license" to "the driving licence number", "adhar_linked_mobile" to "the mobile number",
                "birth_date" to "the date of birth")?.let { fail(it) }
                ?: if (change && p["self_certified_adhar"].isEmpty()) fail("Please upload the self certified Aadhaar")
                else Apply.submit(state.account(p["cus_id"]), Apply.fee("dl_renew_consult") + (if (change) Apply.fee("dl_address_change") else 0),
                    "Driving Licence Renewal", "dl_renewals", "renewal_id", LinkedHashMap(p.map).apply { put("datetime", now()); put("status", "Received") },
                    "Driving licence renewal application submitted")
        },
        "/appapi/DuplicateDrivingLicense" to { p, _ ->
            val change = p["change_address"] == "yes"
            val fir = p["fir_ncr"] == "yes"
            Apply.missing(p, "driving_license" to "the driving licence number", "adhar_linked_mobile" to "the mobile number",
                "application_type" to "the application type")?.let { fail(it) }
                ?: if (change && p["self_certified_adhar"].isEmpty()) fail("Please upload the self certified Aadhaar")
                else if (fir && p["fir_ncr_report"].isEmpty()) fail("Please upload the FIR / NCR report")
                else Apply.submit(state.account(p["cus_id"]), Apply.fee("dl_duplicate_govt") + Apply.fee("dl_duplicate_consult") +
                    (if (change) Apply.fee("dl_address_change") else 0) + (if (fir) 0 else Apply.fee("dl_fir_ncr")),
                    "Duplicate Driving Licence", "dl_duplicates", "duplicate_id", LinkedHashMap(p.map).apply { put("datetime", now()); put("status", "Received") },
                    "Duplicate driving licence application submitted")
        },

        "/Appapi/getPassportTotalFees" to { p, _ ->
            val cat = p["category"]
            if (cat !in passportCategories) fail("Invalid passport category")
            else {
                val fee = passportFee(cat, p["pages"])
                ok(listOf(mapOf("Category_name" to cat, "Fee" to fee.toString(),
                    "Consultancy_fees" to Apply.fee("passport_consult").toString(), "Total" to (fee + Apply.fee("passport_consult")).toString())))
            }
        },
        "/Appapi/applyPassport" to { p, _ ->
            val cat = p["passport_category"]
            Apply.missing(p, "applicant_name" to "the applicant name", "applicant_aadhar_img" to "the Aadhaar card",
                "applicant_pancard_img" to "the PAN card", "applicant_voter_id_img" to "the voter ID",
                "applicant_birthcer_or_10th" to "the birth certificate", "applicant_driving_license" to "the driving licence")?.let { fail(it) }
                ?: if (cat !in passportCategories) fail("Invalid passport category")
                else Apply.submit(state.account(p["cus_id"]), passportFee(cat, p["pages"]) + Apply.fee("passport_consult"), "Passport",
                    "passport_applications", "passport_id", linkedMapOf("cus_id" to p["cus_id"], "passport_category" to cat,
                        "passport_pages" to p["pages"], "passport_applicant" to p["applicant_name"], "applicant_email" to p["applicant_email"],
                        "applicant_phone" to p["applicant_phone"], "applicant_aadhar_no" to p["applicant_aadhar_no"],
                        "applicant_aadhar_img" to "uploads/passport/{id}_aadhaar.png", "applicant_pancard_img" to "uploads/passport/{id}_pan.png",
                        "applicant_voter_id_img" to "uploads/passport/{id}_voter.png", "applicant_birthcer_or_10th" to "uploads/passport/{id}_birth.png",
                        "applicant_driving_license" to "uploads/passport/{id}_dl.png",
                        "pass_amount" to (passportFee(cat, p["pages"]) + Apply.fee("passport_consult")).toString(),
                        "passport_status" to "Received", "mode" to "App", "remark" to "", "passport_add_datetime" to now()),
                    "Passport application submitted")
        },
        "/Appapi/getPassportHistory" to { p, _ ->
            list(Apply.history("passport_applications", "cus_id", p, "passport_add_datetime").map { r ->
                r.mapValues { (_, v) -> if (v.startsWith("uploads/")) absolute(v) else v }
            })
        },
        "/Appapi/getProcessFlow" to { _, _ ->
            list(linkedMapOf("passport_application_steps" to Apply.setting("passport_application_steps"),
                "documents_to_apply_for_passport" to Apply.setting("documents_to_apply_for_passport"),
                "application_processing_time" to Apply.setting("application_processing_time"),
                "eligibility_requirement" to Apply.setting("eligibility_requirement"),
                "passport_banner_image" to absolute(Apply.setting("passport_banner_image")),
                "passport_youtube_link" to Apply.setting("passport_youtube_link")))
        },

        "/Appapi/getFssaiFees" to { _, _ ->
            ok(mapOf("FSSAI_Charge" to Apply.fee("fssai").toString(), "FSSAI_Consultancy_Fee" to Apply.fee("fssai_consult").toString(),
                "Total" to (Apply.fee("fssai") + Apply.fee("fssai_consult")).toString()))
        },
        "/Appapi/applyFssaiRegistration" to { p, _ ->
            Apply.missing(p, "applicant_name" to "the applicant name", "applicant_phone" to "the contact number",
                "license_type" to "the licence type", "about_business" to "the business description")?.let { fail(it) }
                ?: Apply.submit(state.account(p["cus_id"]), Apply.fee("fssai") + Apply.fee("fssai_consult"), "FSSAI", "fssai_applications",
                    "fssai_id", linkedMapOf("fssai_cus_id" to p["cus_id"], "fssai_applicant_name" to p["applicant_name"],
                        "fssai_email_id" to p["applicant_email"], "fssai_mobile" to p["applicant_phone"],
                        "fssai_using_whatsapp" to p["using_whatsapp"], "fssai_type" to p["license_type"],
                        "fssai_about_business" to p["about_business"], "fssai_amount" to (Apply.fee("fssai") + Apply.fee("fssai_consult")).toString(),
                        "fssai_status" to "Received", "fssai_mode" to "App", "fssai_remark" to "", "fssai_add_datetime" to now()),
                    "FSSAI application submitted")
        },
        "/Appapi/getFssaiRegistrationHistory" to { p, _ ->
            list(Apply.history("fssai_applications", "fssai_cus_id", p, "fssai_add_datetime"))
        },
        "/Appapi/getFssaiProcess" to { _, _ ->
            list(linkedMapOf("FSSAI_License_Meaning" to Apply.setting("FSSAI_License_Meaning"),
                "documents_to_fssai_license" to Apply.setting("documents_to_fssai_license"),
                "fssai_banner_image" to absolute(Apply.setting("fssai_banner_image")),
                "fssai_download_certificate_link" to Apply.setting("fssai_download_certificate_link"),
                "fssai_youtube_link" to Apply.setting("fssai_youtube_link")))
        },

        "/appapi/birthCertificateApplication" to { p, _ ->
            Apply.missing(p, "name" to "the name", "dateOfBirth" to "the date of birth", "fatherName" to "the father's name",
                "motherName" to "the mother's name", "birth_certificate" to "the certificate")?.let { fail(it) }
                ?: Apply.submit(state.account(p["cus_id"]), Apply.setting("birthcer_charge").toInt(), "Birth Certificate", "birth_certificates",
                    "id", linkedMapOf("cus_id" to p["cus_id"], "name" to p["name"], "request_date" to now(), "gender" to p["gender"],
                        "date_of_birth" to p["dateOfBirth"], "dob_in_words" to p["dateOfBirthInWords"], "place_of_birth" to p["placeOfBirth"],
                        "father_name" to p["fatherName"], "father_adhar" to p["fatherAadhaarNo"], "mother_name" to p["motherName"],
                        "mother_adhar" to p["motherAadhaarNo"], "town" to p["village_town"], "post" to p["post"], "tahsil" to p["tahsil"],
                        "district" to p["district"], "state" to p["state"], "pincode" to p["pincode"], "status" to "Pending",
                        "file_type" to p["file_type"], "birth_crt" to "uploads/birth/{id}." + (if (p["file_type"] == "pdf") "pdf" else "png"),
                        "certificate_upload_by_admin" to ""),
                    "Birth certificate application submitted")
        },
        "/appapi/birthCertificateReport" to { p, _ ->
            ok(state.records("birth_certificates").filter { it["cus_id"] == p["cus_id"] }.reversed().map { r ->
                r.mapValues { (k, v) -> if (k == "birth_crt" || k == "certificate_upload_by_admin") absolute(v) else v }
            })
        },
    )

    private val passportCategories = setOf("new_passport", "reissue_passport", "new_passport_tatkal", "reissue_passport_tatkal")

    private fun passportFee(cat: String, pages: String) =
        Apply.fee(if (cat.endsWith("tatkal")) "passport_tatkal" else "passport_normal") + (if (pages == "60") Apply.fee("passport_60_pages") else 0)

    /** {"status":"true","message":[...]} (or an object): these screens read their data under "message". */
    fun list(data: Any?): String = Backend.gson.toJson(mapOf("status" to "true", "message" to data))
}
