/*
 * Shows the result of a wallet top-up using only its intent extras: the status, the amount and
 * four reference fields. A missing string shows as empty after its label. Done and the back arrow
 * both just close the screen.
 */
package com.pelranix.esaypayall.activities_upi

import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.pelranix.esaypayall.R

/**
 * Shows the outcome of a wallet top-up. The "status" extra is an Int: 1 means the payment went
 * through.
 */
class PaymentSuccess : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_success)

        findViewById<Toolbar>(R.id.custToolbar).findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener {
            onBackPressed()
        }

        // A missing status reads as 0, so any value other than 1, such as absent, 0 or 2, shows
        // "Payment Failed".
        val status = intent.getIntExtra("status", 0)
        findViewById<TextView>(R.id.tvPaymentStatus).text =
            if (status == 1) "Payment Successful" else "Payment Failed"
        findViewById<TextView>(R.id.tvPaymentAmount).text =
            getString(R.string.Rupee) + " " + (intent.getStringExtra("amount") ?: "")
        // The four references are joined on separate lines in a fixed order, each with its own
        // label.
        findViewById<TextView>(R.id.tvPaymentDetails).text =
            "Transaction Id : " + (intent.getStringExtra("transactionId") ?: "") +
                "\nApproval Ref No : " + (intent.getStringExtra("approvalRefNo") ?: "") +
                "\nTxn Ref : " + (intent.getStringExtra("txnRef") ?: "") +
                "\nResponse Code : " + (intent.getStringExtra("responseCode") ?: "")

        findViewById<Button>(R.id.btnPaymentDone).setOnClickListener {
            finish()
        }
    }
}
