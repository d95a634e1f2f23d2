package com.pelranix.esaypayall.model

import com.cashfree.pg.core.api.CFSession

/** Cashfree checkout settings: the session id of the current payment and the gateway environment. */
class Config {
    var paymentSessionID: String? = null
    val environment: CFSession.Environment? = CFSession.Environment.PRODUCTION
}
