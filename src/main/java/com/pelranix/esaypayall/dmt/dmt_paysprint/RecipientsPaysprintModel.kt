/*
 * Holds one bank beneficiary's details and is Serializable so it can go into an intent Bundle.
 */
package com.pelranix.esaypayall.dmt.dmt_paysprint

import java.io.Serializable

class RecipientsPaysprintModel(
    val bene_id: String,
    val bankid: String,
    val bankname: String,
    val name: String,
    val accno: String,
    val ifsc: String
) : Serializable
