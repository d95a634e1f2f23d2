/*
 * Data class wrapping one service name; equality compares that name alone.
 */
package com.pelranix.esaypayall.model

data class SelectDLService(
    val serviceName: String,
)
