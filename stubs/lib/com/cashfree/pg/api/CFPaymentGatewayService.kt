// Stand-in for Cashfree PG's CFPaymentGatewayService. Billing: no gateway here, so every payment answers unpaid (onPaymentFailure).
package com.cashfree.pg.api

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.cashfree.pg.core.api.callback.CFCheckoutResponseCallback
import com.cashfree.pg.core.api.exception.CFException
import com.cashfree.pg.core.api.utils.CFErrorResponse
import com.cashfree.pg.ui.api.CFDropCheckoutPayment

class CFPaymentGatewayService private constructor() {
    private var callback: CFCheckoutResponseCallback? = null

    fun setCheckoutCallback(callback: CFCheckoutResponseCallback) {
        this.callback = callback
    }

    fun doPayment(activity: Activity, payment: CFDropCheckoutPayment) {
        // The activity is never used and no checkout screen opens, whereas the library launches
        // its checkout from this activity.
        val callback = callback ?: throw CFException("checkout callback not set")
        val orderId = payment.session.orderId
        Handler(Looper.getMainLooper()).post {
            callback.onPaymentFailure(CFErrorResponse("FAILED", "Payment gateway not available"), orderId)
        }
    }

    companion object {
        private val instance = CFPaymentGatewayService()

        @JvmStatic
        fun getInstance() = instance
    }
}
