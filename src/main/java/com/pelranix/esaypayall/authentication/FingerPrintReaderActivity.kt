/*
 * Gates entry to the dashboard behind a fingerprint. On Android 9 and later, onCreate shows the
 * system prompt at once, and its callback either opens the dashboard or writes the reason for a
 * miss into tvFingerStatus. Both exits, success and openLogin, finish this screen, so pressing
 * back does not return to the lock.
 */
package com.pelranix.esaypayall.authentication

import android.content.Intent
import android.hardware.biometrics.BiometricPrompt
import android.os.Build
import android.os.Bundle
import android.os.CancellationSignal
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import com.pelranix.esaypayall.DashboardActivity
import com.pelranix.esaypayall.R
import kotlinx.android.synthetic.main.activity_finger_print_reader.*

/**
 * The fingerprint lock that the splash opens when it is switched on in Settings. A matching
 * fingerprint opens the dashboard; "Login with password" opens the login screen instead. Devices
 * below Android 9 have no BiometricPrompt, so they go to the login screen.
 */
class FingerPrintReaderActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_finger_print_reader)

        btnUsePassword.setOnClickListener { openLogin() }

        // BiometricPrompt needs API 28; on older versions the screen goes straight to login
        // without showing anything.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // After an error dismisses the prompt, this button brings up a new one.
            btnUnlock.setOnClickListener { showBiometricPrompt() }
            showBiometricPrompt()
        } else {
            openLogin()
        }
    }

    @RequiresApi(Build.VERSION_CODES.P)
    private fun showBiometricPrompt() {
        // The framework builder requires a negative button here, and build() throws without one.
        val prompt = BiometricPrompt.Builder(this)
            .setTitle("Unlock EasyPayAll")
            .setSubtitle("Touch the fingerprint sensor")
            .setNegativeButton("Login with password", mainExecutor) { _, _ -> openLogin() }
            .build()
        // The CancellationSignal is not kept, so only the user or the system can close the prompt.
        prompt.authenticate(CancellationSignal(), mainExecutor, object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult?) {
                startActivity(Intent(this@FingerPrintReaderActivity, DashboardActivity::class.java))
                finish()
            }

            // Called once the prompt has closed, for example on cancel or after too many attempts;
            // the message stays until btnUnlock is tapped.
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence?) {
                tvFingerStatus.text = errString
            }

            // Called for each non-matching touch, while the prompt stays open for another try.
            override fun onAuthenticationFailed() {
                tvFingerStatus.text = "Fingerprint not recognised, try again"
            }
        })
    }

    private fun openLogin() {
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
    }
}
