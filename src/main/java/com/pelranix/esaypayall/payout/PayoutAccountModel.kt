/*
 * Immutable beneficiary bank-account record, made Serializable so it can be passed in Intent
 * bundles.
 */
package com.pelranix.esaypayall.payout

import java.io.Serializable

class PayoutAccountModel(val beneid: String, val merchantcode: String, val bankname: String, val account: String, val ifsc: String, val name: String, val account_type: String, val verified: String, val status: String) : Serializable
