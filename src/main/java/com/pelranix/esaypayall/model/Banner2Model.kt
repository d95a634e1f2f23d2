/*
 * Data class for a banner id and image string, compared by value.
 */
package com.pelranix.esaypayall.model

data class Banner2Model(
    val bid: String,
    val image: String
){

}
