/*
 * Pairs a month label with its total; the monthly adapter binds both.
 */
package com.pelranix.esaypayall.model

class AepsMonthlyEarnModel(
    val month: String,
    val Total: String,
)
