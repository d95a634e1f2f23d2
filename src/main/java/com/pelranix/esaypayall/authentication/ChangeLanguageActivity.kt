package com.pelranix.esaypayall.authentication

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.pelranix.esaypayall.DashboardActivity
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.utils.AppPrefs
import kotlinx.android.synthetic.main.activity_change_language.*
import java.util.Locale

/**
 * Stores the chosen language code under "LANGUAGE", the pref SplashScreenActivity turns into the
 * app locale on every start, applies it the same way at once and reopens the dashboard in it.
 */
class ChangeLanguageActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_language)

        ivBackBtn.setOnClickListener { onBackPressed() }

        if (AppPrefs.getStringPref("LANGUAGE", this) == "hi") rbHindi.isChecked = true else rbEnglish.isChecked = true

        btnSaveLanguage.setOnClickListener {
            val language = if (rbHindi.isChecked) "hi" else "en"
            AppPrefs.putStringPref("LANGUAGE", language, this)
            val conf: Configuration = resources.configuration
            conf.locale = Locale(language)
            resources.updateConfiguration(conf, resources.displayMetrics)
            val intent = Intent(this, DashboardActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            finish()
        }
    }
}
