/*
 * An immutable value type with an operator's name, image, ids and service type.
 */
package com.pelranix.esaypayall.model

data class operator(val opcodenew:String,
                    val operator_image:String,
                    val operatorname:String,
                    val opid:String,
                    val opsertype:String,
                    val qr_opcode:String,
)
