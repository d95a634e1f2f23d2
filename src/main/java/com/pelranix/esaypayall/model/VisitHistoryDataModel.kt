/*
 * Immutable data class with nine non-null string fields describing one visit, including its
 * customer id, image, remark and visit_datetime.
 */
package com.pelranix.esaypayall.model

data class VisitHistoryDataModel(
    val address: String,
    val cus_id: String,
    val description: String,
    val image: String,
    val mobile_number: String,
    val remark: String,
    val title: String,
    val visit_datetime: String,
    val visit_id: String
)
