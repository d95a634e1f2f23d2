/*
 * Tests AppApiCalls against the in-process backend. A reply reaches the listener together with the
 * flag passed to the constructor. A refused connection becomes error JSON whose status is "false",
 * and whose message and result carry the same text.
 */
package com.pelranix.esaypayall.network_calls

import com.pelranix.esaypayall.Ui
import com.pelranix.esaypayall.backend.Backend
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppApiCallsTest {
    /**
     * Collects each reply's flag and raw body in order of arrival.
     */
    private val replies = mutableListOf<Pair<String?, String>>()
    private val listener = object : AppApiCalls.OnAPICallCompleteListener {
        override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
            replies += flag to result
        }
    }

    @Test fun replyReachesTheListenerWithItsFlag() {
        val ui = Ui()
        AppApiCalls(ui.app, "CAPTCHA_API", listener).createCaptcha()
        assertTrue(ui.waitFor { replies.isNotEmpty() })
        assertEquals("CAPTCHA_API", replies[0].first)
        val reply = JSONObject(replies[0].second)
        assertTrue(reply.getString("status").contains("true"))
        // The captcha word in the reply must equal the last captcha the backend stored.
        assertEquals(Backend.state.captchas.values.last(), reply.getString("word"))
    }

    @Test fun refusedConnectionReachesTheListenerAsErrorJson() {
        val ui = Ui()
        // Stopping the backend makes the connection fail, and the finally block restarts it even
        // if the wait fails, so later tests still have a server.
        Backend.stop()
        try {
            AppApiCalls(ui.app, "CAPTCHA_API", listener).createCaptcha()
            assertTrue(ui.waitFor(10000) { replies.isNotEmpty() })
        } finally {
            Backend.start()
        }
        val reply = JSONObject(replies[0].second)
        assertEquals("false", reply.getString("status"))
        assertTrue(reply.getString("message").contains("Connect"))
        assertEquals(reply.getString("message"), reply.getString("result"))
    }
}
