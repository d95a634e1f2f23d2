/*
 * Data class for one operator's record, with every field kept as a String; equality, hashCode and
 * copy all cover the seven fields.
 */
package com.pelranix.esaypayall.model

data class OperatorsModel(val opcodenew : String,
                                val operator_image : String,
                                val operatorname : String,
                                val opid : String,
                                val opsertype : String,
                                val qr_opcode : String,
                                val paysprint_fastag : String)
