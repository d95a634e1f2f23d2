// Stand-in for the Paytm All-in-One SDK's TransactionManager. Billing: no gateway here, so every transaction answers unpaid (STATUS TXN_FAILURE).
package com.paytm.pgsdk

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper

class TransactionManager(private val order: PaytmOrder, private val callback: PaytmPaymentTransactionCallback) {
    fun startTransaction(activity: Activity, requestCode: Int) {
        val response = Bundle()
        response.putString("ORDERID", order.orderId)
        response.putString("MID", order.mid)
        response.putString("TXNAMOUNT", order.amount)
        response.putString("STATUS", "TXN_FAILURE")
        response.putString("RESPMSG", "Payment gateway not available")
        Handler(Looper.getMainLooper()).post { callback.onTransactionResponse(response) }
    }
}
