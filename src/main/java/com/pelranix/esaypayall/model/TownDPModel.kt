/*
 * Pairs a town's id with its display name.
 */
package com.pelranix.esaypayall.model

class TownDPModel(val town_id : String, val town_name : String)  {
    /**
     * Any text rendering of the object shows the name only, not the id.
     */
    override fun toString(): String {
        return town_name
    }
}
