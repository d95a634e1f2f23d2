/*
 * Pairs a village id with its name. toString returns only the name, and equality is by reference.
 */
package com.pelranix.esaypayall.model

class VillageDPModel(
    val village_id: String,
    val village_name: String
) {
    override fun toString(): String {
        return village_name
    }
}
