/*
 * Immutable holder for one notification, with every field a non-null String fixed at construction.
 */
package com.pelranix.esaypayall.model

class NotificationModel(
    val message: String,
    val id: String,
    val cus_id: String,
    val notification_datetime: String,
    val link: String,
    val imageurl: String,
)
