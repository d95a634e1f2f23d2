/*
 * Data class wrapping a single state name, with value-based equality.
 */
package com.pelranix.esaypayall.model

data class CircleModel(
    val state_name: String
){

}
