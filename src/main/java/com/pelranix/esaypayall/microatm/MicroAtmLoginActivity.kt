/*
 * Login screen for the micro ATM flow that runs three environment checks, USB debugging, root
 * detection and proxy checking, when it is created and again on every resume. Returning to it with
 * request code 123 repeats only the USB debugging check.
 */
package com.pelranix.esaypayall.microatm

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.authentication.ProxyChecker
import com.pelranix.esaypayall.authentication.RootDetector
import com.pelranix.esaypayall.authentication.UsbDebuggingChecker

class MicroAtmLoginActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_micro_atm_login)
        UsbDebuggingChecker().checkUsbDebuggingStatus(this@MicroAtmLoginActivity)
        RootDetector(packageManager).showMessageIsRootApp(this@MicroAtmLoginActivity)
        ProxyChecker(this@MicroAtmLoginActivity).startChecking()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Re-check USB debugging status when returning with request code 123
        if (requestCode == 123) {
            val usbDebuggingChecker = UsbDebuggingChecker()
            usbDebuggingChecker.checkUsbDebuggingStatus(this)
        }
    }


    /**
     * onResume also follows onCreate on first start, so the checks run again there, each time with
     * fresh checker objects, and once more whenever the activity returns to the foreground.
     */
    override fun onResume() {
        super.onResume()
        val usbDebuggingChecker = UsbDebuggingChecker()
        usbDebuggingChecker.checkUsbDebuggingStatus(this)
        RootDetector(packageManager).showMessageIsRootApp(this@MicroAtmLoginActivity)
        ProxyChecker(this@MicroAtmLoginActivity).startChecking()
    }
}
