/*
 * Holds a week's name, total, start and end dates as strings.
 */
package com.pelranix.esaypayall.model

class RechargeWeeklyReportModel(val week_name : String, val Total : String, val start_date : String, val end_date : String)
