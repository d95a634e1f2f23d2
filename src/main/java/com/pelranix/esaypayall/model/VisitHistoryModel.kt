/*
 * Wraps a list of VisitHistoryDataModel entries in its single result field.
 */
package com.pelranix.esaypayall.model

data class VisitHistoryModel(
    val result: List<VisitHistoryDataModel>
)
