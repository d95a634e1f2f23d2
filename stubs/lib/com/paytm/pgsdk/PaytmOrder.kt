// Stand-in for the Paytm All-in-One SDK's PaytmOrder (order id, merchant id, transaction token, amount, callback URL).
package com.paytm.pgsdk

class PaytmOrder(
    val orderId: String,
    val mid: String,
    val txnToken: String,
    val amount: String,
    val callbackUrl: String
)
