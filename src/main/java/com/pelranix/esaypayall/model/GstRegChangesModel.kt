/*
 * Immutable registration change entry; remark is its only nullable field.
 */
package com.pelranix.esaypayall.model

/**
 * Amount and changes_datetime are plain strings, so arithmetic or date handling needs parsing
 * first.
 */
class GstRegChangesModel(
    val reg_id: String,
    val cus_id: String,
    val applied_name: String,
    val applied_email_add: String,
    val applied_mob_no: String,
    val whatsapp_no: String,
    val change_requirement: String,
    val changes_datetime: String,
    val medium: String,
    val status: String,
    val amount: String,
    val remark: String?
)
