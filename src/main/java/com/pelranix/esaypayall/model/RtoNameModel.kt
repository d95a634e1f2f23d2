/*
 * Pairs an id with a name; toString yields only the name.
 */
package com.pelranix.esaypayall.model

class RtoNameModel(val rto_id : String, val rto_name : String){
    override fun toString(): String {
        return rto_name
    }
}
