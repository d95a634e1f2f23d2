/*
 * Supplies the DTH settings to the BillPaymentActivity base class: a layout, the operator type
 * "dth", the service label and CableTvReceiptActivity as the receipt screen.
 */
package com.pelranix.esaypayall.recharge_services

import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.receipt.CableTvReceiptActivity

class DthRechargeActivity : BillPaymentActivity() {
    override val layoutId = R.layout.activity_dth_recharge
    override val operatorType = "dth"
    override val service = "DTH"
    override val receiptActivity: Class<*> = CableTvReceiptActivity::class.java
}
