// Stand-in for Cashfree PG's CFSession (environment, payment session id and order id of one checkout).
package com.cashfree.pg.core.api

import com.cashfree.pg.core.api.exception.CFException

class CFSession private constructor(
    val environment: Environment,
    val paymentSessionID: String,
    val orderId: String
) {
    enum class Environment { SANDBOX, PRODUCTION }

    class CFSessionBuilder {
        private var environment: Environment? = null
        private var paymentSessionID: String? = null
        private var orderId: String? = null

        fun setEnvironment(environment: Environment) = apply { this.environment = environment }
        fun setPaymentSessionID(paymentSessionID: String) = apply { this.paymentSessionID = paymentSessionID }
        fun setOrderId(orderId: String) = apply { this.orderId = orderId }

        fun build(): CFSession {
            val env = environment ?: throw CFException("environment missing")
            val session = paymentSessionID.takeUnless { it.isNullOrEmpty() } ?: throw CFException("payment session id missing")
            val order = orderId.takeUnless { it.isNullOrEmpty() } ?: throw CFException("order id missing")
            return CFSession(env, session, order)
        }
    }
}
