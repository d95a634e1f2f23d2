/*
 * Holds one birth certificate request as plain strings; being Serializable lets the whole object
 * travel as an Intent extra, as the report adapter does under the key "model".
 */
package com.pelranix.esaypayall.birth_certificate

import java.io.Serializable

/**
 * Every field is a non-null String, dates and status included, so nothing is parsed or checked
 * here.
 */
class BirthCertificateReportModel(
    val name: String,
    val request_date: String,
    val gender: String,
    val date_of_birth: String,
    val dob_in_words: String,
    val place_of_birth: String,
    val father_name: String,
    val father_adhar: String,
    val mother_name: String,
    val mother_adhar: String,
    val town: String,
    val post: String,
    val tahsil: String,
    val district: String,
    val state: String,
    val pincode: String,
    val status: String,
    val birth_crt: String,
    val certificate_upload_by_admin: String
    ) : Serializable
