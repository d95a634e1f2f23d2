// Stand-in for the Paytm All-in-One SDK's PaytmPaymentTransactionCallback (transaction outcome and errors).
package com.paytm.pgsdk

import android.os.Bundle

interface PaytmPaymentTransactionCallback {
    fun onTransactionResponse(inResponse: Bundle)
    fun networkNotAvailable()
    fun onErrorProceed(s: String)
    fun clientAuthenticationFailed(s: String)
    fun someUIErrorOccurred(s: String)
    fun onErrorLoadingWebPage(i: Int, s: String, s1: String)
    fun onBackPressedCancelTransaction()
    fun onTransactionCancel(s: String, inResponse: Bundle)
}
