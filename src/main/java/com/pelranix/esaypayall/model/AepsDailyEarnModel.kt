/*
 * Pairs a transaction date string with its total, both kept as text.
 */
package com.pelranix.esaypayall.model

class AepsDailyEarnModel(
    val txn_date: String,
    val Total: String,
)
