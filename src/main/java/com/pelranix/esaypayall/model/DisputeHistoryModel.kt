package com.pelranix.esaypayall.model

/** One raised AEPS dispute: the AEPS transaction it is about, what was reported, and its state. */
class DisputeHistoryModel(
    val t_id: String,
    val aeps_id: String,
    val subject: String,
    val issue: String,
    val status: String,
    val dispute_datetime: String
)
