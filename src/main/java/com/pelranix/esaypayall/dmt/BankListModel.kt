/*
 * Describes one bank entry as strings; as a data class it gets value-based equals, hashCode and
 * copy.
 */
package com.pelranix.esaypayall.dmt

data class BankListModel (
        val account_verification_available: String,
        val bank_code: String,
        val bank_name: String,
        val ifsc_required: String,
        val imps: String,
        val neft: String,
        val sl_no: String,
        val srno: String
        )
