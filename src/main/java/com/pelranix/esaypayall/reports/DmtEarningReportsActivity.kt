/*
 * Hosts the daily, weekly and monthly DMT report fragments in a ViewPager linked to a TabLayout,
 * opening on the page index passed in the intent. setupViewPager runs before setCurrentItem so the
 * pager already has pages to select.
 */
package com.pelranix.esaypayall.reports

import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.adapters_recyclerview.CommisionTabAdapter

class DmtEarningReportsActivity : AppCompatActivity() {

    /**
     * Starting page index; it stays 0 without extras, and getInt also returns 0 when the key is
     * absent.
     */
    var position = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dmt_earning_reports)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On M and later the status bar gets a white background and the light-status-bar flag.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.statusBarColor = ContextCompat.getColor(this, R.color.white)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        val extras = intent.extras
        if (extras != null) {
            position = extras.getInt("viewPager_posistion")
        }
        setupViewPager()
        // Index 0 is daily, 1 weekly and 2 monthly, in the order setupViewPager adds them.
        findViewById<ViewPager>(R.id.viewPager_dmt).setCurrentItem(position)

        findViewById<Toolbar>(R.id.custToolbar).findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener {
            onBackPressed()
        }
    }

    fun setupViewPager() {
        // Each fragment gets the same text as its message and its title, with "\n" breaking it
        // onto two lines.
        val adapter = CommisionTabAdapter(supportFragmentManager)

        val myReports: String = "DMT Daily\n Reports"
        val dmtDailyReport = DmtDailyReport.newInstance(myReports)
        adapter.addFragment(dmtDailyReport, "DMT Daily\n Reports")

        val myMonthlyTrans: String = "DMT Weekly\n Report"
        val dmtWeeklyReport = DmtWeeklyReports.newInstance(myMonthlyTrans)
        adapter.addFragment(dmtWeeklyReport, "DMT Weekly\n Report")

        val myMonthlyReports: String = "DMT Monthly\n Reports"
        val dmtMonthlyReports = DmtMonthlyReports.newInstance(myMonthlyReports)
        adapter.addFragment(dmtMonthlyReports, "DMT Monthly\n Reports")

        findViewById<ViewPager>(R.id.viewPager_dmt)!!.setAdapter(adapter)
        // setupWithViewPager takes its tabs from the pager's adapter, so it follows setAdapter.
        findViewById<TabLayout>(R.id.tabLayout_dmt)!!.setupWithViewPager(findViewById<ViewPager>(R.id.viewPager_dmt))
    }
}
