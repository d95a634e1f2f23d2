/*
 * Three immutable strings, start_date, end_date and total, stored as given without parsing.
 */
package com.pelranix.esaypayall.model

class DMTWeeklyEarnModel(val start_date: String, val end_date: String, val total: String)
