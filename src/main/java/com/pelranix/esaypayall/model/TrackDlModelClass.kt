/*
 * Holds one record of licence, customer, proof and RTO-related fields, all fixed at construction
 * as read-only vals. Being a data class, it gets equals, hashCode, toString and copy generated
 * over every constructor field. Implementing Serializable lets instances pass through Java
 * serialization.
 */
package com.pelranix.esaypayall.model

import java.io.Serializable

/**
 * Only four_wheeler and remark accept null; every other field must be a non-null String. Ids,
 * dates and flags such as two_wheeler are kept as raw strings, so callers do any parsing. No
 * serialVersionUID is declared, so the JVM derives one from the class shape, and adding, removing
 * or retyping a field makes earlier serialized forms unreadable.
 */
data class TrackDlModelClass ( val  license_id: String,
                               val  cus_id: String,
                               val  customer_name: String,
                               val  father_name: String,
                               val  mobile_no: String,
                               val  email_id: String,
                               val  near_rto_name: String,
                               val  birthdate: String,
                               val  id_proof_id: String,
                               val  id_proof_no: String,
                               val  id_proof_upload: String,
                               val  addr_proof_id: String,
                               val  addr_proof_no: String,
                               val  addr_proof_upload: String,
                               val  street_village_addr: String,
                               val  city: String,
                               val  state: String,
                               val  pincode: String,
                               val  two_wheeler: String,
                               val  four_wheeler: String?,
                               val  status: String,
                               val  license_apply_datetime: String,
                               val  mode: String,
                               val  remark: String?,
                               val  proof_id: String,
                               val  proof_name: String,
                               val  proof_add_datetime: String,
                               val  add_proof_id: String,
                               val  add_proof_name: String,
                               val  Learning_license_status: String,
                               val  learner_license_number: String,
                               val  rto_name: String,
                               val  tehsil_name: String,
                               val  aadhar_no: String,
                               val  cus_signature: String,
                               val  district_name: String,
                               val  add_proof_datetime: String): Serializable{

}
