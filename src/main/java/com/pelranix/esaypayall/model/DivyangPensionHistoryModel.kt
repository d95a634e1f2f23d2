/*
 * Carries one pension application record as an immutable bag of strings that can be serialized.
 * Besides the applicant, disability, bank and document fields, it holds the names and add
 * timestamps of the district, town, ward, village, gram panchayat, block, bank and branch. That
 * way each id travels together with its display name and the time it was added.
 */
package com.pelranix.esaypayall.model

import java.io.Serializable

/**
 * A plain class rather than a data class, so two records are equal only if they are the same
 * object, and no copy or field-listing toString is generated. Every value is a String that this
 * class never parses, including ids, dates, the disability percentage, amount and status, so
 * callers must convert them. Only remark is nullable, which makes it the one field a reader must
 * null-check. Implementing Serializable lets a whole record go into an Intent extra or a Bundle,
 * and since every field is a String, the record serializes without extra work.
 */
class DivyangPensionHistoryModel(val application_id: String,
                                 val cus_id: String,
                                 val district_id: String,
                                 val resident_type: String,
                                 val town_id: String,
                                 val ward_id: String,
                                 val village_id: String,
                                 val grampanchayat_id: String,
                                 val block_id: String,
                                 val tehsil_name: String,
                                 val applicant_name: String,
                                 val gender: String,
                                 val dob: String,
                                 val guardian_name: String,
                                 val mobile_no: String,
                                 val address: String,
                                 val whatsapp_no: String,
                                 val category: String,
                                 val bank_id: String,
                                 val bank_branch_id: String,
                                 val account_no: String,
                                 val ifsc_code: String,
                                 val income_application_no: String,
                                 val income_certificate_no: String,
                                 val disability_type: String,
                                 val disability_percentage: String,
                                 val disability_cert_no: String,
                                 val disability_cert_issue_date: String,
                                 val udid_no: String,
                                 val pass_size_photo: String,
                                 val dob_certificate: String,
                                 val disability_certificate: String,
                                 val amount: String,
                                 val status: String,
                                 val application_add_datetime: String,
                                 val mode: String,
                                 val remark: String?,
                                 val district_name: String,
                                 val district_add_datetime: String,
                                 val town_name: String,
                                 val town_add_datetime: String,
                                 val town_ref_id: String,
                                 val ward_name: String,
                                 val ward_add_datetime: String,
                                 val village_name: String,
                                 val village_add_datetime: String,
                                 val grampanchayat_name: String,
                                 val grampanchayat_add_datetime: String,
                                 val block_name: String,
                                 val block_add_datetime: String,
                                 val bank_name: String,
                                 val bank_add_datetime: String,
                                 val branch_id: String,
                                 val branch_name: String,
                                 val branch_add_datetime: String) : Serializable
