/*
 * Holds helpers around the ADB_ENABLED setting: reading it, a dialog that opens developer settings
 * for a result, and routing of that result by request code 123.
 */
package com.pelranix.esaypayall.authentication

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.provider.Settings

class UsbDebuggingChecker {
    private val REQUEST_USB_DEBUGGING_SETTINGS = 123
    fun checkUsbDebuggingStatus(context: Context) {
    }



    private fun isUsbDebuggingEnabled(context: Context): Boolean {
        // Missing settings default to 0, so only a stored value of exactly 1 counts as enabled.
        return Settings.Secure.getInt(
            context.contentResolver,
            Settings.Global.ADB_ENABLED,
            0
        ) == 1
    }

    /**
     * The dialog can't be cancelled. Yes opens developer options with request code 123 when the
     * context is an Activity, and No finishes that Activity.
     */
    fun showDailog(message: String,  context: Context) {
        AlertDialog.Builder(context)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton("Yes") { dialog, _ ->
                val intent = Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS)
                (context as? Activity)?.startActivityForResult(
                    intent,
                    REQUEST_USB_DEBUGGING_SETTINGS
                )
                dialog.cancel()
            }
            .setNegativeButton("No") { _, _ ->
                (context as? Activity)?.finish()
            }.show()

    }
    // Call this method to handle the result of the activity
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?, context: Context) {
        // Results with any other request code are ignored.
        if (requestCode == REQUEST_USB_DEBUGGING_SETTINGS) {
            checkUsbDebuggingStatus(context)
        }
    }

}
