/*
 * Holds the twelve string fields of one driving-license application form.
 */
package com.pelranix.esaypayall.model

import java.io.Serializable

/**
 * As a data class, equality, hashCode and copy cover all twelve fields. Serializable lets the
 * whole form pass between screens through an Intent.
 */
data class DrivingLicenseModel(
    val near_rto_name: String,
    val tahsil_name: String,
    val applied_name: String,
    val applied_father_name: String,
    val birth_date: String,
    val state: String,
    val city: String,
    val pincode: String,
    val street_address: String,
    val id_proof_no: String,
    val upload_id_proof: String,
    val district: String
): Serializable
