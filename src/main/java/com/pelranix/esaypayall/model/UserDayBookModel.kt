/*
 * Immutable data class holding three non-null strings: bal, cnt and type.
 */
package com.pelranix.esaypayall.model

data class UserDayBookModel(
    val bal: String,
    val cnt: String,
    val type: String
)
