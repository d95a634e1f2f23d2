/*
 * Holds one passport application as plain strings, including the amount, status and timestamp, so
 * callers must parse any numbers or dates themselves.
 */
package com.pelranix.esaypayall.model

import java.io.Serializable

/**
 * Implements java.io.Serializable so an instance can be serialized whole, for example into an
 * Android Bundle; every field is a String, which serializes without extra work.
 */
class PassportReportModel(val passport_id : String,
                          val cus_id : String,
                          val passport_category : String,
                          val passport_pages : String,
                          val passport_applicant : String,
                          val applicant_email : String,
                          val applicant_phone : String,
                          val applicant_aadhar_no : String,
    val applicant_aadhar_img : String,
    val applicant_pancard_img : String,
    val applicant_voter_id_img : String,
    val applicant_birthcer_or_10th : String,
    val applicant_driving_license : String,
    val pass_amount : String,
    val passport_status : String,
    val mode : String,
    val remark : String,
    val passport_add_datetime : String) : Serializable
