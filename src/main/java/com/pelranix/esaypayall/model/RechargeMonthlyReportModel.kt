/*
 * Pairs a month label with its total, both kept as text.
 */
package com.pelranix.esaypayall.model

class RechargeMonthlyReportModel(val month : String, val Total : String)
