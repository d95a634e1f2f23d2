/*
 * Supplies the electricity settings to the BillPaymentActivity base class: a layout, the operator
 * type "electricity", the service label and ElectricityReceiptActivity as the receipt screen.
 */
package com.pelranix.esaypayall.recharge_services

import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.receipt.ElectricityReceiptActivity

class ElectricityRechargeActivity : BillPaymentActivity() {
    override val layoutId = R.layout.activity_electricity_recharge
    override val operatorType = "electricity"
    override val service = "Electricity"
    override val receiptActivity: Class<*> = ElectricityReceiptActivity::class.java
}
