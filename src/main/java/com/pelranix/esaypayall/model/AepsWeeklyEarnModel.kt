/*
 * Holds a week name, its start and end dates, and total, all strings.
 */
package com.pelranix.esaypayall.model

class AepsWeeklyEarnModel(
    val week_name: String,
    val start_date: String,
    val end_date: String,
    val Total: String,
)
