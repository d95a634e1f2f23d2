/*
 * Holds six read-only string properties, set once through the constructor, with no behavior.
 */
package com.pelranix.esaypayall.model

class ExternalLinkModel(
    val external_id: String,
    val external_title: String,
    val external_links : String,
    val external_image : String,
    val external_date: String,
    val external_status : String
) {

}
