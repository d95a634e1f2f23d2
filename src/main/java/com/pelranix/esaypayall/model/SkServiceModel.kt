/*
 * Describes one service with its English and Hindi names, image, status, redirect URL and
 * timestamp, all as strings.
 */
package com.pelranix.esaypayall.model

class SkServiceModel(val service_id : String, val service_eng_name : String, val service_hindi_name : String, val service_app_name : String, val service_web_redirect_url : String, val service_image : String, val service_status : String, val service_add_datetime : String)
