/*
 * Shows a tabbed mobile recharge screen whose tabs depend on two status strings passed in the
 * launching intent. onCreate reads those strings before calling setupViewPager, because a prepaid
 * or postpaid fragment is added only when its status equals "active". The USB debugging, root and
 * proxy checks run in onCreate and again on every onResume. Back navigation always opens the
 * dashboard and closes this screen.
 */
package com.pelranix.esaypayall.recharge_services

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.pelranix.esaypayall.DashboardActivity
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.authentication.ProxyChecker
import com.pelranix.esaypayall.authentication.RootDetector
import com.pelranix.esaypayall.authentication.UsbDebuggingChecker
import com.pelranix.esaypayall.recharge_services.mobile_recviewpager.MobilePostpaidFragment
import com.pelranix.esaypayall.recharge_services.mobile_recviewpager.MobilePrepaidFragment
import com.pelranix.esaypayall.recharge_services.mobile_recviewpager.OrderHistoryTabAdapter

class MobileRechargeActivity : AppCompatActivity() {

    /**
     * Set from intent extras in onCreate, and must be filled before setupViewPager reads it.
     */
    var prepaid_status = ""
    var postpaid_status = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.statusBarColor = resources.getColor(R.color.status_bar , theme);
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        setContentView(R.layout.activity_mobile_recharge)

        var intent_frm_prev = getIntent()  // catch intent from Prev Activity..
        // getStringExtra returns null when the extra is absent, and toString on null gives "null",
        // so a missing extra never matches "active" and its tab is left out.
        prepaid_status = intent_frm_prev.getStringExtra("prepaid_status").toString()
        postpaid_status = intent_frm_prev.getStringExtra("postpaid_status").toString()

        // run security checks..
        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        var pm = packageManager
        RootDetector(pm).showMessageIsRootApp(this)
        ProxyChecker(this).startChecking()


        var toolbar = findViewById<Toolbar>(R.id.custToolbar)
        var backbtn = toolbar.findViewById<ImageView>(R.id.ivBackBtn)
        backbtn.setOnClickListener{
            onBackPressed()
        }

        // set viewpager
        setupViewPager()

    }

    private fun setupViewPager() {
        val fm = supportFragmentManager
        var fragmentList: Fragment? = null
        var fragmentList2: Fragment? = null

        var viewPagerAdapter = OrderHistoryTabAdapter(fm)

        // The comparison is exact and case-sensitive, so "Active" adds no tab. If neither status
        // is active, the adapter gets no fragments and the pager is empty.
        if (prepaid_status == "active"){
            fragmentList = MobilePrepaidFragment.newInstance("Prepaid")
        }

        if (postpaid_status == "active"){
            fragmentList2 = MobilePostpaidFragment.newInstance("Postpaid")

        }

        // Prepaid is added first, so when both are active PREPAID is the first tab and POSTPAID
        // the second.
        if (fragmentList!= null) {
            viewPagerAdapter.addFragment(fragmentList, "PREPAID")

        }

        if (fragmentList2!= null) {
            viewPagerAdapter.addFragment(fragmentList2, "POSTPAID")
        }

        val viewPager= findViewById<ViewPager>(R.id.viewPager)
        viewPager.adapter= viewPagerAdapter

        val tabLayout= findViewById<TabLayout>(R.id.tabLayout)
        // This runs after the adapter is assigned, so the tabs are built from the fragments added
        // above.
        tabLayout.setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The USB debugging check runs again only when a result arrives for request code 123;
        // other codes are ignored.
        if (requestCode == 123){
            UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        }
    }

    override fun onResume() {
        super.onResume()
        // The same checks repeat on each resume, so conditions that changed while the screen was
        // hidden are checked again.
        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        var pm = packageManager
        RootDetector(pm).showMessageIsRootApp(this)
        ProxyChecker(this).startChecking()
    }

    /**
     * After the default back handling, a new DashboardActivity is started, so back always leads to
     * the dashboard.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        val intent = Intent(this, DashboardActivity::class.java)
        startActivity(intent)
        finish()
    }

}
