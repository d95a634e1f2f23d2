package com.pelranix.esaypayall.dmt

import java.io.Serializable

/** One DMT transfer with the commissions it earned, as listed in the DMT history. */
class DmtHistoryModel(
    val dmt_trnx_id: String,
    val imps_ref_no: String,
    val account_num: String,
    val amount: String,
    val retailer_commission: String,
    val distributor_commission: String,
    val master_commission: String,
    val status: String,
    val dmt_trnx_date: String
) : Serializable
