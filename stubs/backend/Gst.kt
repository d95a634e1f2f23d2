// Part of the stand-in for the app's API server: GST registration, returns, changes, ITR and Udyog (Udyam) registration.
package com.pelranix.esaypayall.backend

import com.pelranix.esaypayall.backend.Backend.absolute
import com.pelranix.esaypayall.backend.Backend.fail
import com.pelranix.esaypayall.backend.Backend.gson
import com.pelranix.esaypayall.backend.Backend.money
import com.pelranix.esaypayall.backend.Backend.now
import com.pelranix.esaypayall.backend.Backend.ok
import com.pelranix.esaypayall.backend.Backend.state

object Gst : Area {
    private fun info() = state.records("gst_consultancy").first()
    private fun catalogue(name: String) = state.records(name)

    /** Fee objects: {"<key>": fee}. */
    private fun fee(key: String): Handler = { _, _ -> ok(mapOf(key to info()[key])) }

    override val routes = mapOf<String, Handler>(
        "/Appapi/getGstSupportDetails" to { _, _ ->
            ok(info().filterKeys { !it.contains("fee", true) && !it.startsWith("udyog") }
                .mapValues { (k, v) -> if (k.endsWith("img") || k.endsWith("image")) absolute(v) else v })
        },
        "/Appapi/getGSTOrganisationtype" to { _, _ -> ok(catalogue("gst_org_types")) },
        "/Appapi/getGSTBusinessCategory" to { _, _ -> ok(catalogue("gst_business_categories")) },
        "/Appapi/getGSTItrCategory" to { _, _ -> ok(catalogue("itr_categories")) },
        "/Appapi/getSocialCategory" to { _, _ -> ok(catalogue("udyog_social_categories")) },
        "/Appapi/getEntityType" to { _, _ -> ok(catalogue("udyog_entity_types")) },
        "/Appapi/getUdyogRegistrationDetails" to { _, _ ->
            ok(mapOf("udyog_download_certificate_link" to info()["udyog_download_certificate_link"]))
        },
        "/Appapi/getGSTRegistrationFees" to fee("gst_registration_consultancy_fees"),
        "/Appapi/getGSTReturnFilingfees" to fee("gst_return_filing_consultancy_fees"),
        "/Appapi/getGSTRegistrationChanges" to fee("gst_registration_changes_consultancy_fees"),
        "/Appapi/getGSTItrFees" to fee("gst_itr_consultancy_fees"),
        "/Appapi/getUdyogRegFees" to fee("Udyog_Registration_Consultancy_Fee"),
        "/Appapi/applyGSTRegistration" to { p, _ -> gstRegistration(p) },
        "/Appapi/applyGSTReturnFiling" to { p, _ ->
            val problem = missing(p, "applied_name", "applied_email_add", "applied_mob_no", "type_of_return", "type_of_return_msg")
            apply(p, "gst_return_filing_consultancy_fees", "gst_returns", "GST Return", problem) { acc, id, amount ->
                linkedMapOf("filing_id" to id, "cus_id" to acc.cus_id, "applied_name" to p["applied_name"],
                    "applied_email_add" to p["applied_email_add"], "applied_mob_no" to p["applied_mob_no"], "whatsapp_no" to p["whatsapp_no"],
                    "type_of_return" to p["type_of_return"], "type_of_return_msg" to p["type_of_return_msg"], "amount" to amount,
                    "filing_datetime" to now(), "medium" to "App", "filing_status" to "Pending", "remark" to "")
            }
        },
        "/Appapi/applyGSTRegistrationChanges" to { p, _ ->
            val problem = missing(p, "applied_name", "applied_email_add", "applied_mob_no", "change_requirement")
            apply(p, "gst_registration_changes_consultancy_fees", "gst_reg_changes", "GST Registration Changes", problem) { acc, id, amount ->
                linkedMapOf("reg_id" to id, "cus_id" to acc.cus_id, "applied_name" to p["applied_name"],
                    "applied_email_add" to p["applied_email_add"], "applied_mob_no" to p["applied_mob_no"], "whatsapp_no" to p["whatsapp_no"],
                    "change_requirement" to p["change_requirement"], "changes_datetime" to now(), "medium" to "App",
                    "status" to "Pending", "amount" to amount, "remark" to "")
            }
        },
        "/Appapi/applyGSTItr" to { p, _ -> itr(p) },
        "/Appapi/applyUdyogRegistration" to { p, _ -> udyog(p) },
        "/Appapi/getGSTRegistrationHistory" to { p, _ -> history("gst_registrations", "add_datetime", p["cus_id"], p["fromDate"], p["toDate"]) },
        "/Appapi/getGSTReturnFilingHistory" to { p, _ -> history("gst_returns", "filing_datetime", p["cus_id"], p["fromDate"], p["toDate"]) },
        "/Appapi/getGSTRegistrationChangesHistory" to { p, _ -> history("gst_reg_changes", "changes_datetime", p["cus_id"], p["fromDate"], p["toDate"]) },
        "/Appapi/getGSTItrHistory" to { p, _ -> history("gst_itr", "itr_datetime", p["cus_id"], p["fromDate"], p["toDate"]) },
        "/Appapi/getUdyogRegistrationHistory" to { p, _ -> history("udyog_registrations", "reg_add_datetime", p["cus_id"], p["from_date"], p["to_date"]) },
    )

    private fun missing(p: Params, vararg names: String): String? =
        names.firstOrNull { p[it].isEmpty() }?.let { "Please enter " + it.replace('_', ' ') }

    /** Checks the fee the user agreed to, debits it and records the application built by [build]. */
    private fun apply(p: Params, feeKey: String, records: String, type: String, problem: String?,
                      build: (Account, String, String) -> MutableMap<String, String>): String {
        val acc = state.account(p["cus_id"]) ?: return fail("Invalid customer")
        if (problem != null) return fail(problem)
        val fee = info()[feeKey]!!.toDouble()
        if (p["amount"].toDoubleOrNull() != fee) return fail("The fee has changed, please try again")
        val id = state.newId()
        Backend.debitWallet(acc, fee, type, "Success", mapOf("application_id" to id)) ?: return fail("Insufficient wallet balance")
        state.records(records).add(build(acc, id, money(fee)))
        return ok(null, "$type application submitted successfully")
    }

    /** Keeps an uploaded Base64 image; returns its URL, or null when it is not an image. */
    private fun upload(base64: String, name: String): String? {
        val bytes = runCatching { java.util.Base64.getMimeDecoder().decode(base64) }.getOrNull()
        if (bytes == null || bytes.isEmpty()) return null
        val path = "uploads/$name.jpg"
        state.records("uploads").add(linkedMapOf("path" to path, "size" to bytes.size.toString()))
        return absolute(path)
    }

    private fun gstRegistration(p: Params): String {
        val org = catalogue("gst_org_types").firstOrNull { it["enterprise_id"] == p["enterprise_id"] }
        val cat = catalogue("gst_business_categories").firstOrNull { it["business_cat_id"] == p["business_category"] }
        val problem = missing(p, "pan_no", "applied_name", "enterprise_name", "email", "mobile", "gender", "taluka", "district",
            "state", "business_address", "landmark", "pincode") ?: when {
            org == null -> "Please select the organisation type"
            cat == null -> "Please select the business category"
            p["pan_img"].isEmpty() -> "Please upload the PAN card"
            else -> null
        }
        return apply(p, "gst_registration_consultancy_fees", "gst_registrations", "GST Registration", problem) { acc, id, amount ->
            linkedMapOf("reg_id" to id, "cus_id" to acc.cus_id, "pan_no" to p["pan_no"].uppercase(),
                "pan_img" to (upload(p["pan_img"], "gst/${id}_pan") ?: ""), "person_name" to p["applied_name"],
                "enterprise_name" to org!!["enterprise_name"]!!, "organization_name" to p["enterprise_name"],
                "type_organization_id" to p["enterprise_id"], "email_add" to p["email"], "mobile_no" to p["mobile"],
                "gender" to p["gender"], "whatsapp_no" to p["whatsapp_no"], "taluka" to p["taluka"], "district" to p["district"],
                "state" to p["state"], "business_add" to p["business_address"], "near_landmark" to p["landmark"],
                "pincode" to p["pincode"], "add_datetime" to now(), "reg_amount" to amount, "residential_address" to p["b_address"],
                "residental_taluka" to p["b_taluka"], "residental_district" to p["b_district"], "residental_state" to p["b_state"],
                "residental_near_landmark" to p["b_landmark"], "residental_pincode" to p["b_pincode"],
                "business_category_id" to p["business_category"], "gst_reg_status" to "Pending", "medium" to "App",
                "enterprise_id" to p["enterprise_id"], "enterprise_add_datetime" to "", "business_cat_id" to cat!!["business_cat_id"]!!,
                "business_cat_name" to cat["business_cat_name"]!!, "business_cat_add_datetime" to "", "remark" to "")
        }
    }

    private fun itr(p: Params): String {
        val cat = catalogue("itr_categories").firstOrNull { it["itr_category_id"] == p["category_id"] }
        val problem = missing(p, "applied_name", "pan_no", "aadhar_no", "applied_mob_no", "applied_email_add") ?: when {
            cat == null -> "Please select the ITR category"
            p["upload_bank_statement"].isEmpty() -> "Please upload the bank statement"
            p["upload_form_16"].isEmpty() -> "Please upload Form 16 or the income proof"
            else -> null
        }
        return apply(p, "gst_itr_consultancy_fees", "gst_itr", "ITR", problem) { acc, id, amount ->
            linkedMapOf("itr_id" to id, "cus_id" to acc.cus_id, "itr_category_id" to p["category_id"],
                "applied_name" to p["applied_name"], "pan_no" to p["pan_no"].uppercase(), "aadhar_no" to p["aadhar_no"],
                "mediclaim_insurance" to p["mediclaim_insurance"], "insurance_policy" to p["insurance_policy"],
                "applied_mob_no" to p["applied_mob_no"], "whatsapp_no" to p["whatsapp_no"], "applied_email_add" to p["applied_email_add"],
                "upload_bank_statement" to (upload(p["upload_bank_statement"], "itr/${id}_bank") ?: ""),
                "upload_form_16" to (upload(p["upload_form_16"], "itr/${id}_form16") ?: ""),
                "amount" to amount, "status" to "Pending", "medium" to "App", "itr_datetime" to now(), "remark" to "",
                "itr_category_name" to cat!!["itr_category_name"]!!, "itr_category_datetime" to "")
        }
    }

    private fun udyog(p: Params): String {
        val social = catalogue("udyog_social_categories").firstOrNull { it["category_id"] == p["social_category"] }
        val entity = catalogue("udyog_entity_types").firstOrNull { it["entity_id"] == p["entity_type"] }
        val problem = missing(p, "applicant_aadhar_no", "applicant_name", "applicant_pan_no", "email", "mobile_no", "gender",
            "firm_name", "business_addr", "business_nature", "no_of_emp", "investement_in_business", "account_number",
            "ifsc_code", "turnover") ?: when {
            social == null -> "Please select the social category"
            entity == null -> "Please select the entity type"
            else -> null
        }
        return apply(p, "Udyog_Registration_Consultancy_Fee", "udyog_registrations", "Udyog Registration", problem) { acc, id, amount ->
            linkedMapOf("reg_id" to id, "reg_cus_id" to acc.cus_id, "cus_id" to acc.cus_id,
                "applicant_aadhar_no" to p["applicant_aadhar_no"], "applicant_aadhar_name" to p["applicant_name"],
                "applicant_pan_no" to p["applicant_pan_no"].uppercase(), "applicant_email" to p["email"],
                "applicant_mobile_no" to p["mobile_no"], "are_you_on_whatsapp" to p["whats_app_no"],
                "social_category_id" to p["social_category"], "applicant_gender" to p["gender"], "do_you_have_gst_no" to p["gst_no"],
                "firm_shop_name" to p["firm_name"], "type_of_entity_id" to p["entity_type"], "business_address" to p["business_addr"],
                "nature_of_business" to p["business_nature"], "no_of_employee" to p["no_of_emp"],
                "investment_in_business" to p["investement_in_business"], "account_number" to p["account_number"],
                "ifsc_code" to p["ifsc_code"], "turnover_sales" to p["turnover"], "registration_amt" to amount,
                "reg_status" to "Pending", "reg_mode" to "App", "reg_remark" to "", "reg_add_datetime" to now(),
                "category_id" to social!!["category_id"]!!, "category_name" to social["category_name"]!!, "category_add_datetime" to "",
                "entity_id" to entity!!["entity_id"]!!, "entity_name" to entity["entity_name"]!!, "entity_add_datetime" to "")
        }
    }

    /** "yyyy/M/d", "yyyy-MM-dd", "d-M-yyyy" or "d/M/yyyy" as "yyyy-MM-dd"; "" when empty. */
    private fun day(s: String): String {
        val parts = s.trim().split('-', '/').mapNotNull { it.toIntOrNull() }
        if (parts.size != 3) return ""
        val (y, m, d) = if (parts[0] > 31) parts else parts.reversed()
        return String.format("%04d-%02d-%02d", y, m, d)
    }

    /** The customer's applications between the dates (either may be empty), newest first, listed under "message". */
    private fun history(records: String, dateKey: String, cusId: String, from: String, to: String): String {
        if (state.account(cusId) == null) return fail("Invalid customer")
        val f = day(from)
        val t = day(to)
        val list = state.records(records).filter {
            val d = it[dateKey]!!.take(10)
            (it["cus_id"] == cusId) && (f.isEmpty() || d >= f) && (t.isEmpty() || d <= t)
        }.reversed()
        if (list.isEmpty()) return fail("No Record Found")
        return gson.toJson(mapOf("status" to "true", "message" to list))
    }
}
