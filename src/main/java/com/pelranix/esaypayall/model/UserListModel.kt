/*
 * Serializable customer record whose fields are non-null strings, except clbal, which may be null.
 */
package com.pelranix.esaypayall.model

import java.io.Serializable

data class UserListModel(
    val clbal: String?,
    val cus_id: String,
    val cus_mobile: String,
    val cus_name: String
): Serializable
