// Part of the stand-in for the app's API server: Samaj Kalyan (social welfare) services and the divyang, old-age and widow pensions.
package com.pelranix.esaypayall.backend

import com.pelranix.esaypayall.backend.Backend.absolute
import com.pelranix.esaypayall.backend.Backend.fail
import com.pelranix.esaypayall.backend.Backend.now
import com.pelranix.esaypayall.backend.Backend.ok
import com.pelranix.esaypayall.backend.Backend.state

object Pensions : Area {
    private fun fees(kind: String, charge: String, consult: String) = ok(mapOf(
        charge to Apply.fee(kind).toString(), consult to Apply.fee(kind + "_consult").toString(),
        "total_amount" to (Apply.fee(kind) + Apply.fee(kind + "_consult")).toString()))

    /** The place, bank and applicant fields every pension form sends, under the names of the history rows. */
    private fun common(p: Params, id: String): MutableMap<String, String> = linkedMapOf(
        "application_id" to id, "cus_id" to p["cusId"], "district_id" to p["district"], "resident_type" to p["residentType"],
        "town_id" to p["town"], "ward_id" to p["ward"], "village_id" to p["village"], "block_id" to p["block"],
        "tehsil_name" to p["tehsil"],
        "district_name" to Apply.name("sk_districts", "district_id", p["district"], "district_name"),
        "town_name" to Apply.name("sk_towns", "town_id", p["town"], "town_name"),
        "ward_name" to Apply.name("sk_wards", "ward_id", p["ward"], "ward_name"),
        "village_name" to Apply.name("sk_villages", "village_id", p["village"], "village_name"),
        "grampanchayat_id" to p["gramPanchayat"],
        "grampanchayat_name" to Apply.name("sk_grampanchayats", "grampanchayat_id", p["gramPanchayat"], "grampanchayat_name"),
        "block_name" to Apply.name("sk_blocks", "block_id", p["block"], "block_name"),
        "bank_id" to p["bankId"], "bank_name" to Apply.name("sk_banks", "bank_id", p["bankId"], "bank_name"),
        "branch_id" to p["branchId"], "branch_name" to Apply.name("sk_branches", "branch_id", p["branchId"], "branch_name"),
        "income_application_no" to p["incomeApplicationNo"], "remark" to "")

    /** A pension application: checks the form, debits the fee and records the row the history returns. */
    private fun apply(p: Params, kind: String, list: String, type: String, images: List<String>): String {
        Apply.missing(p, "applicantName" to "the applicant name", "district" to "the district", "bankId" to "the bank",
            "branchId" to "the branch", "accountNumber" to "the account number", "ifsc" to "the IFSC code",
            *images.map { it to "all the documents" }.toTypedArray())?.let { return fail(it) }
        if (p["residentType"] == "rural" && (p["village"].isEmpty() || p["block"].isEmpty())) return fail("Please provide the village and block")
        if (p["residentType"] == "urban" && (p["town"].isEmpty() || p["ward"].isEmpty())) return fail("Please provide the town and ward")
        val amount = Apply.fee(kind) + Apply.fee(kind + "_consult")
        val r = common(p, "{id}")
        val files = images.associateWith { "uploads/pension/{id}_$it.png" }
        if (kind == "divyang") r.putAll(linkedMapOf(
            "grampanchayat_id" to p["gramPanchayat"], "applicant_name" to p["applicantName"], "gender" to p["gender"],
            "dob" to p["dateOfBirth"], "guardian_name" to p["guardian"], "mobile_no" to p["mobileNo"], "address" to p["address"],
            "whatsapp_no" to p["whatsappNumber"], "category" to p["category"], "bank_branch_id" to p["branchId"],
            "account_no" to p["accountNumber"], "ifsc_code" to p["ifsc"], "income_certificate_no" to p["incomeCertificateNo"],
            "disability_type" to Apply.name("sk_disabilities", "disability_id", p["disabilityType"], "disability_name"),
            "disability_percentage" to p["disabilityPercentage"], "disability_cert_no" to p["disabilityCertificateNo"],
            "disability_cert_issue_date" to p["disabilityCertDate"], "udid_no" to p["udidNo"],
            "pass_size_photo" to files["imgPhoto"]!!, "dob_certificate" to files["imgDobCert"]!!,
            "disability_certificate" to files["imgDisabilityCert"]!!, "amount" to amount.toString(), "status" to "pending",
            "application_add_datetime" to now(), "mode" to "App"))
        else r.putAll(linkedMapOf(
            "panchyat_id" to p["gramPanchayat"], "applicant_name" to p["applicantName"], "applicant_address" to p["address"],
            "applicant_gender" to p["gender"], "date_of_birth" to p["dateOfBirth"], "gaurdian_name" to p["guardian"],
            "applicant_category" to p["category"], "applicant_mobile_no" to p["mobileNo"], "applicant_whatsapp_no" to p["whatsappNumber"],
            "applicant_bank_name" to r["bank_name"]!!, "applicant_branch_name" to r["branch_name"]!!,
            "applicant_accont_no" to p["accountNumber"], "applicant_ifsc" to p["ifsc"], "income_crt_no" to p["incomeCertificateNo"],
            "photo_proof" to files["imgPhoto"]!!, "age_proof" to files["imgDobCert"]!!,
            "application_amount" to amount.toString(), "application_status" to "pending", "applied_datetime" to now(),
            "application_mode" to "App", "application_remark" to "", "approved_datetime" to "")
            .apply { files["imgDeathCert"]?.let { put("death_crtf", it) } })
        return Apply.submit(state.account(p["cusId"]), amount, type, list, "application_id", r, "$type application submitted")
    }

    private fun history(p: Params, list: String, dateKey: String): String {
        if (state.account(p["cus_id"]) == null) return fail("Invalid customer")
        val rows = Apply.history(list, "cus_id", p, dateKey).map { r ->
            r.mapValues { (_, v) -> if (v.startsWith("uploads/")) absolute(v) else v }
        }
        return if (rows.isEmpty()) fail("No applications found") else ok(rows)
    }

    override val routes = mapOf<String, Handler>(
        "/Appapi/getService" to { _, _ ->
            ok(Apply.lookup("sk_services").map { s -> LinkedHashMap(s).also { it["service_image"] = absolute(s["service_image"] ?: "") } })
        },
        "/Appapi/getSocialWelfareDetails" to { _, _ ->
            ok(null, "Success", *listOf("divyang_pension", "old_age_pension", "widow_pension").flatMap { k ->
                listOf("${k}_banner_image" to absolute(Apply.setting("${k}_banner_image")), "${k}_youtube_link" to Apply.setting("${k}_youtube_link"))
            }.toTypedArray())
        },
        "/appapi/getDistrict" to { _, _ -> ok(Apply.lookup("sk_districts")) },
        "/appapi/getVillage" to { _, _ -> ok(Apply.lookup("sk_villages")) },
        "/appapi/getGrampanchayat" to { p, _ -> ok(Apply.lookup("sk_grampanchayats", "village_id", p["village_id"])) },
        "/appapi/getBlock" to { p, _ -> ok(Apply.lookup("sk_blocks", "grampanchayat_id", p["grampanchayatId"])) },
        "/appapi/getTown" to { _, _ -> ok(Apply.lookup("sk_towns")) },
        "/appapi/getWard" to { p, _ -> ok(Apply.lookup("sk_wards", "town_id", p["townId"])) },
        "/appapi/getCategory" to { _, _ -> ok(Apply.lookup("sk_categories")) },
        "/appapi/getBank" to { _, _ -> ok(Apply.lookup("sk_banks")) },
        "/appapi/getBranch" to { p, _ -> ok(Apply.lookup("sk_branches", "bank_id", p["bank_id"])) },
        "/appapi/getDisability_type" to { _, _ -> ok(Apply.lookup("sk_disabilities")) },
        "/appapi/divyang_pension_fee" to { _, _ -> fees("divyang", "divyang_pension_charge", "divyang_consultancy_fees") },
        "/appapi/oldage_pension_fee" to { _, _ -> fees("oldage", "oldage_pension_charge", "oldage_pension_consultancy_fees") },
        "/Appapi/widow_pension_fee" to { _, _ -> fees("widow", "widow_pension_charge", "widow_pension_consultancy_fees") },
        "/appapi/divyang_pension_application" to { p, _ ->
            if (p["disabilityType"].isEmpty() || p["disabilityCertificateNo"].isEmpty()) fail("Please provide the disability details")
            else apply(p, "divyang", "divyang_pensions", "Divyang Pension", listOf("imgPhoto", "imgDobCert", "imgDisabilityCert"))
        },
        "/appapi/old_age_pension_application" to { p, _ -> apply(p, "oldage", "oldage_pensions", "Old Age Pension", listOf("imgPhoto", "imgDobCert")) },
        "/appapi/widow_pension_application" to { p, _ ->
            apply(p, "widow", "widow_pensions", "Widow Pension", listOf("imgPhoto", "imgDobCert", "imgDeathCert"))
        },
        "/appapi/divyang_pension_application_history" to { p, _ -> history(p, "divyang_pensions", "application_add_datetime") },
        "/appapi/old_age_pension_application_history" to { p, _ -> history(p, "oldage_pensions", "applied_datetime") },
        "/Appapi/widow_pension_application_history" to { p, _ -> history(p, "widow_pensions", "applied_datetime") },
    )
}
