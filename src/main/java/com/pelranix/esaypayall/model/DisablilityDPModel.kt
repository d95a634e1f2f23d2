/*
 * Id and name pair; toString returns only disability_name, so string displays show the name.
 */
package com.pelranix.esaypayall.model

class DisablilityDPModel(val disability_id: String, val disability_name: String) {
    override fun toString(): String {
        return disability_name
    }
}
