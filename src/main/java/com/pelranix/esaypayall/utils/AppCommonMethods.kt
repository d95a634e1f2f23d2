/*
 * Shared screen helpers: a connectivity check, mobile and e-mail field checks, date reformatting,
 * the device's id and name, a long snackbar and the session-expired logout. Only the connectivity
 * check needs an instance, whose nullable context it reads; the rest live in the companion and
 * take what they need as arguments. The logout dialog blanks the stored login keys in AppPrefs
 * before starting LoginActivity over an emptied task.
 */
package com.pelranix.esaypayall.utils

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Build
import android.provider.Settings
import android.util.Patterns
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.google.android.material.snackbar.Snackbar
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.authentication.LoginActivity
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class AppCommonMethods(private val context: Context?) {

    /** Same answer as isNetworkAvailable(); callers use both forms. */
    @get:JvmName("isNetworkAvailableValue")
    val isNetworkAvailable: Boolean
        get() = isNetworkAvailable()

    @Suppress("DEPRECATION")
    fun isNetworkAvailable(): Boolean {
        // A null context, a missing service or no active network all fall through the safe calls
        // to null, and == true turns that into false.
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return manager?.activeNetworkInfo?.isConnected == true
    }

    companion object {

        /** Same answer as getDeviceName(); callers use both forms. */
        @get:JvmName("deviceNameValue")
        val deviceName: String
            get() = getDeviceName()

        /** A mobile number here is exactly 10 digits. */
        fun checkForMobile(et: EditText): Boolean {
            val text = et.text.toString().trim()
            // Checked after trimming: " 9876543210 " passes, while "98765 43210" (11 characters)
            // and a 9-digit number fail.
            return text.length == 10 && text.all { it.isDigit() }
        }

        fun checkForEmail(et: EditText): Boolean =
            Patterns.EMAIL_ADDRESS.matcher(et.text.toString().trim()).matches()

        /** The date rewritten from inputFormat to outputFormat, or null when it does not match inputFormat. */
        fun convertDateFormat(inputFormat: String, outputFormat: String, date: String): String? {
            return try {
                // Only ParseException is caught, so an invalid pattern still throws to the caller;
                // both formats use the device's default locale.
                val parsed = SimpleDateFormat(inputFormat, Locale.getDefault()).parse(date) ?: return null
                SimpleDateFormat(outputFormat, Locale.getDefault()).format(parsed)
            } catch (e: ParseException) {
                null
            }
        }

        fun getCurrentDateTime(): Date = Calendar.getInstance().time

        fun getDeviceId(context: Context): String =
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

        fun getDeviceName(): String {
            val manufacturer = Build.MANUFACTURER
            val model = Build.MODEL
            // Avoids naming the maker twice: manufacturer "Maker" with model "Maker 5" gives
            // "Maker 5", with model "5" also "Maker 5"; the prefix check is case-sensitive.
            return if (model.startsWith(manufacturer)) model else "$manufacturer $model"
        }

        fun onSNACK(view: View, message: String) {
            Snackbar.make(view, message, Snackbar.LENGTH_LONG).show()
        }

        /**
         * Tells the user the session has expired; OK clears the login state, as the dashboard's
         * logout does, and opens the login screen in place of the app's screens.
         */
        fun logoutOnExpiredDialog(context: Context) {
            // Not cancelable, so only OK closes it, and OK always logs out.
            AlertDialog.Builder(context)
                .setMessage(R.string.error_expired_token)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok) { dialog, _ ->
                    dialog.dismiss()
                    // Blanked rather than removed; getStringPref answers "" for both, so readers
                    // cannot tell them apart.
                    AppPrefs.putStringPref("userModel", "", context)
                    AppPrefs.putStringPref("cus_id", "", context)
                    AppPrefs.putStringPref("user_id", "", context)
                    AppPrefs.putBooleanPref("isLogin", false, context)
                    AppPrefs.putBooleanPref("isFirstTimeNotification", false, context)
                    val intent = Intent(context, LoginActivity::class.java)
                    // NEW_TASK lets a non-activity context start it; CLEAR_TASK finishes the
                    // existing activities so back cannot return to them.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    context.startActivity(intent)
                }
                .show()
        }
    }
}
