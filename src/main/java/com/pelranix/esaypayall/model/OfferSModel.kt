/*
 * Mutable holder with two nullable strings that stay null until assigned.
 */
package com.pelranix.esaypayall.model

class OfferSModel {

    var desc: String? = null
    var rs: String? = null
}
