/*
 * Holds one commission claim record as strings: ids, reference, time, status, remarks, commission
 * details and link name.
 */
package com.pelranix.esaypayall.model

class TrackYourLeadsModel (val claim_commission_id: String, val cus_id: String,val sclink_Id: String,val claim_ref_ss: String,val datetime:String, val status:String,
                           val remarks: String,val commission: String,val comm_type:String,val sclink_name:String){

}
