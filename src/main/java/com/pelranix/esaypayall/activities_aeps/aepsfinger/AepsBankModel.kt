/*
 * Holds one bank entry: aeps_bank_id, bankName and iinno, all strings.
 */
package com.pelranix.esaypayall.activities_aeps.aepsfinger

data class AepsBankModel(
    val aeps_bank_id: String,
    val bankName: String,
    val iinno: String,
);
