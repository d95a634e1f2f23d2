/*
 * Immutable pair of strings, txn_date and total, stored unparsed and unchecked.
 */
package com.pelranix.esaypayall.model

class DMTDailyEarnModel(val txn_date: String, val total: String)
