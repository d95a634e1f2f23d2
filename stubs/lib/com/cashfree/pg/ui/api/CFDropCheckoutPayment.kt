// Stand-in for Cashfree PG's CFDropCheckoutPayment (a session plus its checkout theme).
package com.cashfree.pg.ui.api

import com.cashfree.pg.core.api.CFSession
import com.cashfree.pg.core.api.CFTheme
import com.cashfree.pg.core.api.exception.CFException

/**
 * Builder collects a session and an optional theme; build throws CFException when no session was
 * set.
 */
class CFDropCheckoutPayment private constructor(val session: CFSession, val theme: CFTheme?) {
    class CFDropCheckoutPaymentBuilder {
        private var session: CFSession? = null
        private var theme: CFTheme? = null

        fun setSession(session: CFSession) = apply { this.session = session }
        fun setCFNativeCheckoutUITheme(theme: CFTheme) = apply { this.theme = theme }
        fun build() = CFDropCheckoutPayment(session ?: throw CFException("session missing"), theme)
    }
}
