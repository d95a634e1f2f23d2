/*
 * Id and name pair; toString returns only district_name, so string displays show the name.
 */
package com.pelranix.esaypayall.model

class DistrictModelDPModel(val district_id: String, val district_name: String) {
    override fun toString(): String {
        return district_name
    }
}
