/*
 * Hosts the AEPS earnings reports as three swipeable tabs (daily, weekly, monthly) in a ViewPager
 * linked to a TabLayout. onCreate loads the stored user model, reads which tab to open from the
 * launching intent, builds the pager and then selects that tab, so the adapter must be set before
 * currentItem.
 */
package com.pelranix.esaypayall.reports

import android.os.Bundle
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.adapters_recyclerview.CommisionTabAdapter
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.utils.AppPrefs

class AepsEarningReportActivity : AppCompatActivity() {
    var position: Int = 0
    lateinit var userModel: UserModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_aeps_earning_report)
        val gson = Gson()
        val json: String = AppPrefs.getStringPref("userModel", this)
        userModel = gson.fromJson(json, UserModel::class.java)

        val extras = intent.extras
        if (extras != null) {
            // getInt gives 0 when the key is absent, so the daily tab opens by default; 1 and 2
            // pick weekly and monthly, in the order setupViewPager adds them.
            position = extras.getInt("viewPager_posistion")
        }
        setupViewPager()
        findViewById<ViewPager>(R.id.viewPager_aeps).currentItem = position

        findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener{
            onBackPressed()
            finish()

        }
    }

    fun setupViewPager() {
        val adapter =
            CommisionTabAdapter(supportFragmentManager)

        // Tab order follows addFragment order, and each title goes both into the fragment's
        // arguments and onto the tab; the newline splits the label over two lines.
        val aepsDailyReport = AepsDailyReport.newInstance("AEPS Daily\n Reports")
        adapter.addFragment(aepsDailyReport, "AEPS Daily\n Reports")

        val aepsWeeklyReports = AepsWeeklyReports.newInstance("AEPS Weekly\n Report")
        adapter.addFragment(aepsWeeklyReports, "AEPS Weekly\n Report")

        val aepsMonthlyReports = AepsMonthlyReports.newInstance("AEPS Monthly\n Reports")
        adapter.addFragment(aepsMonthlyReports, "AEPS Monthly\n Reports")

        val pager = findViewById<ViewPager>(R.id.viewPager_aeps)
        pager.adapter = adapter
        val tabLayout = findViewById<TabLayout>(R.id.tabLayout_aeps)
        tabLayout.setupWithViewPager(findViewById<ViewPager>(R.id.viewPager_aeps))
    }
}
