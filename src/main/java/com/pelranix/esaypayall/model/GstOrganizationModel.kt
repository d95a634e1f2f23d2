/*
 * Enterprise name-and-id pair whose text form is the name alone.
 */
package com.pelranix.esaypayall.model

class GstOrganizationModel (val enterprise_name : String, val enterprise_id : String) {
    override fun toString(): String {
        return enterprise_name
    }
}
