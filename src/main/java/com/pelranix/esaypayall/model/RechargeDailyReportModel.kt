/*
 * Pairs a transaction date with its total, both kept as text.
 */
package com.pelranix.esaypayall.model

class RechargeDailyReportModel(val txn_date : String, val Total : String)
