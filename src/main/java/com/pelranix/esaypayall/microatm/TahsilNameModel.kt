/*
 * Tehsil id and name; toString yields only the name, not the id.
 */
package com.pelranix.esaypayall.microatm

class TahsilNameModel(val tehsil_id: String, val tehsil_name: String) {

    override fun toString(): String {
        return tehsil_name
    }
}
