/*
 * Shows the splash layout with a white status bar and dark icons, then waits one second. After the
 * wait it reads the login and onboarding flags, applies the stored language, starts the
 * fingerprint, dashboard, login or intro screen, and finishes itself.
 */
package com.pelranix.esaypayall.authentication

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.pelranix.esaypayall.DashboardActivity
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.utils.AppPrefs
import java.util.Locale

class SplashScreenActivity : AppCompatActivity() {

    /**
     * Delay in milliseconds before routing, so one second.
     */
    private val SPLASH_TIME_OUT = 1000 // Splash screen timer

    var mContext: Context = this
    var flagLanguage : String=""
    var tvLogoName: TextView? = null
    lateinit var locale: Locale
    override fun onCreate(savedInstanceState: Bundle?) {


        super.onCreate(savedInstanceState)
        // On API 23 and later this flag makes status bar icons dark, so they stay readable on the
        // white bar set below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = resources.getColor(R.color.white)

        window.navigationBarColor = ContextCompat.getColor(this, android.R.color.transparent)

        setContentView(R.layout.activity_splash_screen)



        // The no-argument Handler binds to the current thread's looper, which is the main thread
        // in onCreate, so the routing runnable runs once on the UI thread.
        Handler().postDelayed({
            //  This method will be executed once the timer is over
            // Start your app main activity
            val islogin = AppPrefs.getBooleanPref("isLogin", mContext)
            val isFirstTimeUser = AppPrefs.getBooleanPref("IS_FIRST_TIME_USER", mContext)

            flagLanguage= AppPrefs.getStringPref("LANGUAGE",mContext).toString()
            // The locale is applied before the next activity starts, so that activity loads
            // resources in the chosen language.
            setLocale(flagLanguage)
            // If logged in, go to fingerprint when enabled and otherwise to the dashboard. If not
            // logged in with the first-time flag set, go to login. Otherwise show the intro
            // slider.
            if (islogin) {
                val isFP = AppPrefs.getBooleanPref("isFingerPrintEnabled", this)
                if (isFP){
                    val intent = Intent(mContext, FingerPrintReaderActivity::class.java)
                    startActivity(intent)
                    finish()
                }
                else{
                    val intent = Intent(mContext, DashboardActivity::class.java)
                    startActivity(intent)
                }

            } else if (isFirstTimeUser) {

                val i = Intent(mContext, LoginActivity::class.java)
                // NEW_TASK with CLEAR_TASK clears the existing task, so Back from the login screen
                // can't return to earlier screens.
                i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(i)
            } else  {
                val i = Intent(this, IntroSliderActivity::class.java)
                i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(i)
            }
            // close this activity
            finish()
        }, SPLASH_TIME_OUT.toLong())
    }
    /**
     * Replaces the locale on the shared Resources configuration through updateConfiguration; later
     * resource lookups in this process use it, for example "hi" gives Locale("hi").
     */
    private fun setLocale(localeName: String) {
        locale = Locale(localeName)
        val res: Resources = resources
        val dm: DisplayMetrics = res.displayMetrics
        val conf: Configuration = res.configuration
        conf.locale = locale
        res.updateConfiguration(conf, dm)
    }



}
