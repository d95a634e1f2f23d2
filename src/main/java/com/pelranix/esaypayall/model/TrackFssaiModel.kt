/*
 * Describes one FSSAI application record, with every field held as a string: applicant, contact,
 * type, business, amount, status, mode, remark and add time.
 */
package com.pelranix.esaypayall.model

import java.io.Serializable

/**
 * As a data class it gets field-by-field equals, hashCode, copy and toString, and Serializable
 * lets Java serialization write it.
 */
data class TrackFssaiModel(  val fssai_id: String,
                             val fssai_cus_id: String,
                             val fssai_applicant_name: String,
                             val fssai_email_id: String,
                             val fssai_mobile: String,
                             val fssai_using_whatsapp: String,
                             val fssai_type: String,
                             val fssai_about_business: String,
                             val fssai_amount: String,
                             val fssai_status: String,
                             val fssai_mode: String,
                             val fssai_remark: String,
                             val fssai_add_datetime: String): Serializable {
}
