/*
 * Holds one credit card report row; Gson fills its fields by matching JSON keys to these property
 * names.
 */
package com.pelranix.esaypayall.pan_card

class CreditCardReportModel(
    val id: String,
    val refid: String,
    val credit_datetime: String,
    val cus_name: String,
    val cus_mob: String,
    val card_no: String,
    val amount: String,
    val tvStatus: String,
    val generate_url_request: String,
    val status: String
)
