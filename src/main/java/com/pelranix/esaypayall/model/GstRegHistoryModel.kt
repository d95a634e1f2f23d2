/*
 * Immutable snapshot of one GST registration that keeps applicant, business address, residential
 * address, enterprise and business category details in a single flat record. It implements
 * Serializable, so the whole object can go through Java object serialization.
 */
package com.pelranix.esaypayall.model

import java.io.Serializable

/**
 * Every field is a non-null String, remark included, so amounts and datetimes need parsing, and
 * business_category_id and business_cat_id are stored independently.
 */
class GstRegHistoryModel(
    val reg_id: String,
    val cus_id: String,
    val pan_no: String,
    val pan_img: String,
    val person_name: String,
    val enterprise_name: String,
    val organization_name: String,
    val type_organization_id: String,
    val email_add: String,
    val mobile_no: String,
    val gender: String,
    val whatsapp_no: String,
    val taluka: String,
    val district: String,
    val state: String,
    val business_add: String,
    val near_landmark: String,
    val pincode: String,
    val add_datetime: String,
    val reg_amount: String,
    val residential_address: String,
    val residental_taluka: String,
    val residental_district: String,
    val residental_state: String,
    val residental_near_landmark: String,
    val residental_pincode: String,
    val business_category_id: String,
    val gst_reg_status: String,
    val medium: String,
    val enterprise_id: String,
    val enterprise_add_datetime: String,
    val business_cat_id: String,
    val business_cat_name: String,
    val business_cat_add_datetime: String,
    val remark: String

) : Serializable
