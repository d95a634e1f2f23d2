/*
 * Immutable pair of strings, month and total, stored unparsed and unchecked.
 */
package com.pelranix.esaypayall.model

class DMTMonthlyEarnModel(val month: String, val total: String)
