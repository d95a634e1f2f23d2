/*
 * Pairs a ward id with its name. toString returns only the name, and equality is by reference.
 */
package com.pelranix.esaypayall.model

class WardDpModel(
    val ward_id: String,
    val ward_name: String
) {
    override fun toString(): String {
        return ward_name
    }
}
