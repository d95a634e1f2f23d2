package com.pelranix.esaypayall.payout

/** One entry of the payout account details reply. */
class PayoutModel(val cus_id: String)
