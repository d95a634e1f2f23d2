/*
 * Holds one bank's details for sending money, keeping every field as a String, including the AEPS,
 * IMPS, NEFT, RTGS and down flags.
 */
package com.pelranix.esaypayall.fund_services

data class SendMoneyBankListModel(
    val aeps_enabled: String,
    val bank_iin: String,
    val bankName: String,
    val bank_nbin: String,
    val bank_short_name: String,
    val branch_ifsc: String,
    val credit_card_ifsc: String,
    val ifsc_alias: String,
    val imps_enabled: String,
    val is_down: String,
    val neft_enabled: String,
    val rtgs_enabled: String
)
