/*
 * Hosts the daily, weekly and monthly recharge earnings report tabs in a ViewPager linked to a
 * TabLayout, and opens on the tab whose index the launching intent passes.
 */
package com.pelranix.esaypayall.reports

import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.adapters_recyclerview.CommisionTabAdapter

class RechargeEarningReportsActivity : AppCompatActivity() {
 /**
  * Index of the tab to open; it stays 0, the daily tab, when the intent has no extras, and getInt
  * also gives 0 when the key is missing.
  */
 var position=0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recharge_earning_reports)

        val bundle = intent.extras
        if (bundle != null) {
            position = bundle.getInt("viewPager_posistion")
        }

        setupViewPager()
        // Set after setupViewPager because ViewPager ignores a current item while it has no
        // adapter; 0 is daily, 1 weekly and 2 monthly, following the order the fragments are
        // added.
        findViewById<ViewPager>(R.id.viewPager_recharge).currentItem = position
        findViewById<Toolbar>(R.id.custToolbar).findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener {
            onBackPressed()
        }


    }

    fun setupViewPager() {
        val fragmentManager = supportFragmentManager
        val adapter = CommisionTabAdapter(fragmentManager)

        // Pages are added in this order, which fixes the indexes that the intent's position refers
        // to.
        var fragment: Fragment = RechargeDailyReport.newInstance("Daily\n Reports")
        adapter.addFragment(fragment, "Daily\n Reports")

        fragment = RechargeWeeklyReports.newInstance("Weekly\n Report")
        adapter.addFragment(fragment, "Weekly\n Report")
        fragment = RechargeMonthlyReport.newInstance("Monthly\n Reports")
        adapter.addFragment(fragment, "Monthly\n Reports")

        val viewPager = findViewById<ViewPager>(R.id.viewPager_recharge)

        viewPager.adapter = adapter

        val tabLayout = findViewById<TabLayout>(R.id.tabLayout_recharge)
        // Links the tabs to the pager, so tapping a tab and swiping stay in step.
        tabLayout.setupWithViewPager(findViewById<ViewPager>(R.id.viewPager_recharge))


    }
}
