/*
 * Pairs a grampanchayat id with its name; toString returns only the name.
 */
package com.pelranix.esaypayall.model

class GrampanchayatDpModel(
    val grampanchayat_id: String,
    val grampanchayat_name: String
) {
    override fun toString(): String {
        return grampanchayat_name
    }
}
