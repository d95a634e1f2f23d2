/*
 * Holds one Udyog registration record with its applicant, business, bank and status fields, plus
 * category and entity names and timestamps; it carries data only, with no behaviour of its own.
 */
package com.pelranix.esaypayall.model

import java.io.Serializable

/**
 * Every field is a String, even counts, amounts and ids, so callers must parse numbers themselves;
 * only reg_remark may be null. Serializable lets the whole record pass through Java object
 * serialization.
 */
data class UdyogRegistrationHistoryModel(
    val reg_id: String,
    val reg_cus_id: String,
    val applicant_aadhar_no: String,
    val applicant_aadhar_name: String,
    val applicant_pan_no: String,
    val applicant_email: String,
    val applicant_mobile_no: String,
    val are_you_on_whatsapp: String,
    val social_category_id: String,
    val applicant_gender: String,
    val do_you_have_gst_no: String,
    val firm_shop_name: String,
    val type_of_entity_id: String,
    val business_address: String,
    val nature_of_business: String,
    val no_of_employee: String,
    val investment_in_business: String,
    val account_number: String,
    val ifsc_code: String,
    val turnover_sales: String,
    val registration_amt: String,
    val reg_status: String,
    val reg_mode: String,
    val reg_remark: String?,
    val reg_add_datetime: String,
    val category_id: String,
    val category_name: String,
    val category_add_datetime: String,
    val entity_id: String,
    val entity_name: String,
    val entity_add_datetime: String
) : Serializable
