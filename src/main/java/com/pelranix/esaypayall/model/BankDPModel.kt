/*
 * Bank id and name; toString returns only the name, not the id.
 */
package com.pelranix.esaypayall.model

class BankDPModel(val bank_id: String, val bank_name: String) {
    override fun toString(): String {
        return bank_name
    }
}
