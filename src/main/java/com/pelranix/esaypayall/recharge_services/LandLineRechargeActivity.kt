/*
 * Supplies the landline settings to the BillPaymentActivity base class: a layout, the operator
 * type "landline", the service label and ElectricityReceiptActivity as the receipt screen.
 */
package com.pelranix.esaypayall.recharge_services

import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.receipt.ElectricityReceiptActivity

class LandLineRechargeActivity : BillPaymentActivity() {
    override val layoutId = R.layout.activity_land_line_recharge
    override val operatorType = "landline"
    override val service = "Landline"
    override val receiptActivity: Class<*> = ElectricityReceiptActivity::class.java
}
