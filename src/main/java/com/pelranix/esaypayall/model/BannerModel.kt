/*
 * Data class holding a banner's id, image and link, all as strings.
 */
package com.pelranix.esaypayall.model

data class BannerModel(
    val bid: String,
    val image: String,
    val banner_link: String
){

}
