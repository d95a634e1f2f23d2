/*
 * Holds one sponsored link's details as strings: its name, image, link, info, ids, commission,
 * share text and image, video link and banner, and booklet PDF.
 */
package com.pelranix.esaypayall.model

import java.io.Serializable

/**
 * Implements Serializable, so instances can be written with Java serialization.
 */
class SponsorLinkModel (

    val sclink_name: String, val sclink_image: String,val sc_link: String,val sc_info: String,val sponseredCategoriesLinks_id:String,
    val sponsor_categories_id:String,val comm_type:String, val commission:String,val text_message : String,val image_to_share: String,val sc_youtube_link: String,val sc_youtube_banner_image: String,val sc_booklet_pdf: String,val sc_pdf_name: String): Serializable {
}
