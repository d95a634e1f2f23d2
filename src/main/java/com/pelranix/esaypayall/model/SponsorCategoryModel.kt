/*
 * Holds one sponsor category's name, image, status, earn-upto value and timestamp as strings.
 */
package com.pelranix.esaypayall.model

class SponsorCategoryModel(val sponsor_categories_id : String, val sc_name : String, val datetime : String, val status : String, val sc_image : String, val sc_earn_upto : String)
