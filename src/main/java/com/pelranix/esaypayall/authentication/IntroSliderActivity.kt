/*
 * Runs a three-page intro slider that ends by opening LoginActivity. onCreate fills the shared
 * fragmentList and hands it to the ViewPager2 adapter. registerListeners ties the page position to
 * the Skip and Next labels and buttons. Each button reads fragmentList.lastIndex to decide whether
 * to advance or leave.
 */
package com.pelranix.esaypayall.authentication

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.adapters_recyclerview.IntroSliderAdapter
import com.pelranix.esaypayall.introfragment.Intro1Fragment
import com.pelranix.esaypayall.introfragment.Intro2Fragment
import com.pelranix.esaypayall.introfragment.Intro3Fragment

class IntroSliderActivity : AppCompatActivity() {

    /**
     * Shared by the adapter and both listeners. With three fragments, lastIndex is 2.
     */
    private val fragmentList = ArrayList<Fragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro_slider)
        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        RootDetector(packageManager).showMessageIsRootApp(this)
        ProxyChecker(this).startChecking()

        val adapter = IntroSliderAdapter(this)
        findViewById<ViewPager2>(R.id.vpIntroSlider).adapter = adapter
        fragmentList.addAll(listOf(Intro1Fragment(), Intro2Fragment(), Intro3Fragment()))
        adapter.setFragmentList(fragmentList)
        registerListeners()
    }


    private fun registerListeners() {

        findViewById<ViewPager2>(R.id.vpIntroSlider).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Pages 0 and 1 show Skip and "Next". Page 2 hides Skip and shows "Get Started".
                if (position < fragmentList.lastIndex) {
                    findViewById<TextView>(R.id.tvSkip).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvNext).text = "Next"
                } else {
                    findViewById<TextView>(R.id.tvSkip).visibility = View.GONE
                    findViewById<TextView>(R.id.tvNext).text = "Get Started"

                }


            }
        })

        findViewById<TextView>(R.id.tvSkip).setOnClickListener {

            // Skip opens login without task flags, and finish then drops the intro from the back
            // stack.
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        }

        findViewById<TextView>(R.id.tvNext).setOnClickListener {
            var position = findViewById<ViewPager2>(R.id.vpIntroSlider).currentItem
            if (position < fragmentList.lastIndex ) {
                // The pre-increment passes the next index, for example 1 when on page 0. The page
                // change then fires onPageSelected, which updates the labels.
                findViewById<ViewPager2>(R.id.vpIntroSlider).setCurrentItem(++position)
            } else {
                // CLEAR_TASK with NEW_TASK makes login the only activity in the task, so Back
                // cannot return to the slider.
                startActivity(Intent(this, LoginActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
                finish()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 123 triggers the USB debugging check again.
        if (requestCode == 123) {
            UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        }
    }

    override fun onResume() {
        super.onResume()
        // The same three checks as in onCreate run on every resume, so they run again after
        // returning from another screen.
        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        RootDetector(packageManager).showMessageIsRootApp(this)
        ProxyChecker(this).startChecking()
    }
}
