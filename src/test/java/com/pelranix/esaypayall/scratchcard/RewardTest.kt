/*
 * Covers the scratch card shown after a recharge and the reward program screen opened from the
 * drawer. openCard() launches the card with the reward, its type and the recharge amount as
 * extras. scratch() drags across the ScratchView until the card reports itself revealed, and
 * proceeding leads to the recharge reports.
 */
package com.pelranix.esaypayall.scratchcard

import android.os.SystemClock
import android.view.MotionEvent
import com.anupkumarpanwar.scratchview.ScratchView
import com.pelranix.esaypayall.Ui
import com.pelranix.esaypayall.reports.recharge_reports.AllRechargeReportsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RewardTest {
    private val ui = Ui()

    /**
     * For "percent" the reward is that share of the amount; for "flat" the given figure is shown
     * as it is.
     */
    private fun openCard(reward: String, type: String, amount: String) = ui.login().launch<NewScratchCardActivity> {
        putExtra("reward_amount", reward); putExtra("commission_type", type); putExtra("amount", amount)
    }

    /** Drags a finger across the whole card, row by row. */
    private fun scratch(v: ScratchView) {
        val t = SystemClock.uptimeMillis()
        // Every event uses the same timestamp t as both down time and event time.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        var y = 0f
        while (y <= v.height) {
            // Each pass runs right along y, then returns to the left edge 20 px lower, and y steps
            // by 40. This crosses every band of the card down to its bottom edge.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, v.width.toFloat(), y, 0))
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0f, y + 20, 0))
            y += 40
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0f, y, 0))
        ui.settle()
    }

    @Test fun scratchingRevealsThePercentRewardAndLeadsToReports() {
        openCard("2", "percent", "500")
        // 2 % of 500 is 10, shown as the double 10.0.
        assertEquals("You've won\n₹ 10.0", ui.text("tvAmount"))
        val card = ui.view("scratchView") as ScratchView
        assertTrue(card.width > 0 && !card.isRevealed)
        scratch(card)
        assertTrue(card.isRevealed)
        assertEquals("Revealed!", ui.toast())
        assertEquals("\n₹10.0  has been added to your wallet", ui.text("tvReward"))
        ui.click("cvProceedBtn")
        assertTrue(ui.top is AllRechargeReportsActivity)
    }

    @Test fun flatRewardIsShownAsGiven() {
        openCard("15", "flat", "500")
        // A flat reward keeps its text: "15" with no decimal.
        assertEquals("You've won\n₹ 15", ui.text("tvAmount"))
    }

    @Test fun drawerOpensTheRewardProgramTargets() {
        ui.login().click("rl_retailer_reward_program")
        assertTrue(ui.top is RetailersRewardProgramActivity)
        assertTrue(ui.waitFor { text("tvRechargeAmount").isNotEmpty() })
        assertEquals("Get Cashback of ₹ 250 for transaction of ₹ 50000 monthly", ui.text("tvRechargeAmount"))
        assertEquals("Get Cashback of ₹ 500 for transaction of ₹ 200000 monthly", ui.text("tvAepsAmount"))
    }
}
