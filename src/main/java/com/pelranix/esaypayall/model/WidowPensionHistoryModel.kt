/*
 * Holds one widow pension application as a flat set of string properties. It combines applicant,
 * bank and document details with the names and timestamps of the linked district, town, ward,
 * village, panchayat, block, bank and branch. The class carries data only.
 */
package com.pelranix.esaypayall.model

import java.io.Serializable

/**
 * This is not a data class, so equality is by reference and no copy or generated toString exists.
 * Every value is a String, including ids, amount and datetimes. Only application_status,
 * application_remark and approved_datetime may be null.
 */
class WidowPensionHistoryModel(
    val application_id: String,
    val cus_id: String,
    val district_id: String,
    val resident_type: String,
    val town_id: String,
    val ward_id: String,
    val village_id: String,
    val panchyat_id: String,
    val block_id: String,
    val tehsil_name: String,
    val applicant_name: String,
    val applicant_address: String,
    val applicant_gender: String,
    val date_of_birth: String,
    val gaurdian_name: String,
    val applicant_category: String,
    val applicant_mobile_no: String,
    val applicant_whatsapp_no: String,
    val applicant_bank_name: String,
    val applicant_branch_name: String,
    val applicant_accont_no: String,
    val applicant_ifsc: String,
    val income_application_no: String,
    val income_crt_no: String,
    val photo_proof: String,
    val age_proof: String,
    val application_amount: String,
    val application_status: String?,
    val applied_datetime: String,
    val application_mode: String,
    val application_remark: String?,
    val approved_datetime: String?,
    val district_name: String,
    val district_add_datetime: String,
    val town_name: String,
    val town_add_datetime: String,
    val town_ref_id: String,
    val ward_name: String,
    val ward_add_datetime: String,
    val village_name: String,
    val village_add_datetime: String,
    val grampanchayat_id: String,
    val village_ref_id: String,
    val grampanchayat_name: String,
    val grampanchayat_add_datetime: String,
    val grampanchayat_ref_id: String,
    val block_name: String,
    val block_add_datetime: String,
    val bank_id: String,
    val bank_name: String,
    val bank_add_datetime: String,
    val branch_id: String,
    val branch_name: String,
    val branch_add_datetime: String,
    val death_crtf: String
): Serializable{

}
