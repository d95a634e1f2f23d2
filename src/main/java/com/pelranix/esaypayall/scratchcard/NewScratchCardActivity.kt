/*
 * Shows a scratch card for a reward passed in through the launching intent, turning a percentage
 * commission into a rupee amount before showing it. onCreate reads the extras, works out the
 * reward to show, and attaches a reveal listener to the ScratchView. Once the card is revealed, a
 * popup dialog repeats the amount, and its proceed button opens AllRechargeReportsActivity and
 * finishes this screen. The same three device checks run in onCreate and again on every onResume,
 * and the USB debugging check also runs when a result with request code 123 comes back.
 */
package com.pelranix.esaypayall.scratchcard

import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView

import com.anupkumarpanwar.scratchview.ScratchView
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.authentication.ProxyChecker
import com.pelranix.esaypayall.authentication.RootDetector
import com.pelranix.esaypayall.authentication.UsbDebuggingChecker
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.reports.recharge_reports.AllRechargeReportsActivity

class NewScratchCardActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {

    /**
     * Created in onCreate but given no content until onRevealed sets the popup layout on it.
     */
    lateinit var dialog: Dialog
    lateinit var transaction_id :String
    lateinit var nameTo :String
    lateinit var cus_mobile_from :String
    lateinit var cus_mobile_to :String
    lateinit var service_type :String
    lateinit var datetime :String
    lateinit var reward_amount :String
    lateinit var amount :String
    lateinit var commission_type :String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On API 23 and above the status bar is also tinted with colorPrimary; on 21 and 22 only
        // the flag that lets the window draw system bar backgrounds is set.
        if (Build.VERSION.SDK_INT >= 23) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = resources.getColor(R.color.colorPrimary, theme)
        } else if (Build.VERSION.SDK_INT >= 21)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        setContentView(R.layout.activity_scratch_card)

        UsbDebuggingChecker().checkUsbDebuggingStatus(this);
        RootDetector(packageManager).showMessageIsRootApp(this)
        ProxyChecker(this).startChecking()

        dialog = Dialog(this@NewScratchCardActivity)
        //get parameter from intent
        val bundle = intent.extras
        // Extras are read as strings, and toString() turns a missing key into the text "null"
        // rather than a null value.
        if (bundle != null) {
            reward_amount   = bundle!!.getString("reward_amount" ) .toString()
            commission_type = bundle!!.getString("commission_type" ) .toString()
            amount          = bundle!!.getString("amount" ) .toString()
        }

        //to calculate percent
        if(commission_type.equals("percent"))
        {
            val rewardPercent = amount.toFloat() * reward_amount.toFloat() / 100
            reward_amount = rewardPercent.toString()
        }

        findViewById<TextView>(R.id.tvAmount).text = "You've won\n₹ "+reward_amount //set reward_amount

        val scratchView = findViewById<ScratchView>(R.id.scratchView)
        // Each time the reveal callback fires, it sets the popup layout on the dialog again, so
        // the click listener and reward text are attached to newly inflated views.
        scratchView.revealListener = object : ScratchView.IRevealListener {
            override fun onRevealed(scratchView: ScratchView) {
                Toast.makeText(this@NewScratchCardActivity, "Revealed!", Toast.LENGTH_SHORT).show()

                dialog.setContentView(R.layout.popup_dialog)
                val cvProceedBtn = dialog.findViewById(R.id.cvProceedBtn) as CardView
                cvProceedBtn.setOnClickListener(View.OnClickListener {
                    // Proceeding opens the reports list, and finish() takes the scratch card off
                    // the back stack.
                    val myIntent2 = Intent(this@NewScratchCardActivity, AllRechargeReportsActivity::class.java)
                    this@NewScratchCardActivity.startActivity(myIntent2)
                    this@NewScratchCardActivity.finish()
                })

                //to show amount added in popup dialog
                val tvReward = dialog.findViewById(R.id.tvReward) as TextView
                tvReward.setText("\n₹" + reward_amount + "  has been added to your wallet")

                dialog.show()
            }

            // Reveal progress is only logged and does not change any UI.
            override fun onRevealPercentChangedListener(scratchView: ScratchView, percent: Float) {
                Log.d("Revealed", percent.toString())
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 123) {
            UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        }
    }

    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {

    }

    /**
     * The checks run again each time the activity returns to the foreground, not only when it is
     * created.
     */
    override fun onResume() {
        super.onResume()
        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        RootDetector(packageManager).showMessageIsRootApp(this)
        ProxyChecker(this).startChecking()
    }
}
