/*
 * Immutable, Serializable record of one GST return filing; only remark may be null.
 */
package com.pelranix.esaypayall.model

import java.io.Serializable

/**
 * amount and filing_datetime stay strings, so any arithmetic needs parsing.
 */
class GstReturnHistoryModel(
    val filing_id: String,
    val cus_id: String,
    val applied_name: String,
    val applied_email_add: String,
    val applied_mob_no: String,
    val whatsapp_no: String,
    val type_of_return: String,
    val type_of_return_msg: String,
    val amount: String,
    val filing_datetime: String,
    val medium: String,
    val filing_status: String,
    val remark: String?
) : Serializable
