/*
 * Immutable, Serializable ITR filing record that also carries its category's name and datetime
 * alongside itr_category_id.
 */
package com.pelranix.esaypayall.model

import java.io.Serializable

/**
 * upload_bank_statement and upload_form_16 are plain strings, and remark is the only nullable
 * field.
 */
class ItrHistoryModelclass(
    val itr_id: String,
    val cus_id: String,
    val itr_category_id: String,
    val applied_name: String,
    val pan_no: String,
    val aadhar_no: String,
    val mediclaim_insurance: String,
    val insurance_policy: String,
    val applied_mob_no: String,
    val whatsapp_no: String,
    val applied_email_add: String,
    val upload_bank_statement: String,
    val upload_form_16: String,
    val amount: String,
    val status: String,
    val medium: String,
    val itr_datetime: String,
    val remark: String?,
    val itr_category_name: String,
    val itr_category_datetime: String
) : Serializable
