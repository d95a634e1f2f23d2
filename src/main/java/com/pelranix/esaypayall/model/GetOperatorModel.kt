/*
 * Holds one operator record as string fields; being a data class, it gets value-based equality,
 * copy and a toString that lists every field.
 */
package com.pelranix.esaypayall.model

/**
 * All properties are non-null Strings without defaults, so each constructor call must supply every
 * one of them.
 */
data class GetOperatorModel(
        val A: String,
        val AMBIKA: String,
        val B: String,
        val MROBOTIC: String,
    val api_update_time: String,
        val apisource: String,
        val essenteltronix: String,
        val handa: String,
        val mobile_recharge: String,
        val op_status: String,
        val opcodeforcicle: String,
        val opcodenew: String,
        val operator_image: String,
    val operatorname: String,
        val opid: String,
    val opsertype: String,
    val opshortcode: String,
        val qr_opcode: String,
        val recsoft: String,
        val tekdigi: String,
        val unqbzr: String,
        val vast: String
)
