/*
 * Exercises the push handlers: MyFirebaseMessagingService for messages and token changes, and
 * NotificationReceiver for raw broadcasts. credit() builds a message whose tag holds an amount and
 * a count joined by "|". posted() reads the notification under id 1000. receive() delivers a
 * message on a worker thread while the main thread completes the speech engine's start-up. Voice
 * is on only where a test sets is_voice_setting_on.
 */
package com.pelranix.esaypayall.push_notification

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.speech.tts.TextToSpeech
import com.google.firebase.messaging.RemoteMessage
import com.pelranix.esaypayall.Ui
import com.pelranix.esaypayall.backend.Backend
import com.pelranix.esaypayall.utils.AppPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val ui = Ui()

    /**
     * The tag "250.00|3" splits into the spoken amount "250.00" and the stored notificationCount
     * "3", as the first test checks.
     */
    private fun credit(tag: String) = RemoteMessage(Bundle().apply {
        putString("gcm.n.e", "1")
        putString("gcm.n.title", "Wallet credited")
        putString("gcm.n.body", "Rs $tag credited to your wallet")
        putString("gcm.n.tag", tag)
        putString("gcm.n.click_action", "com.pelranix.esaypayall.OPEN_WALLET")
    })

    /**
     * Reads the notification under id 1000; the second credit in the first test is found there
     * too, with its own text in place of the first.
     */
    private fun posted(): Notification? =
        shadowOf(ui.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).getNotification(1000)

    /** Hands the message over on a worker thread, as FCM does, while the main thread plays the speech engine's part. */
    private fun receive(service: MyFirebaseMessagingService, message: RemoteMessage) {
        val worker = Thread { service.onMessageReceived(message) }.apply { start() }
        // tts is private, so it is read by reflection to catch the engine as soon as the service
        // creates it.
        val tts = MyFirebaseMessagingService::class.java.getDeclaredField("tts").apply { isAccessible = true }
        // If the engine already exists, as on the second receive with the same service, onInit is
        // not fired again.
        var started = tts.get(service) != null
        val end = System.currentTimeMillis() + 10000
        while (worker.isAlive && System.currentTimeMillis() < end) {
            // Init success is reported once, the first time the engine appears.
            val engine = tts.get(service) as TextToSpeech?
            if (!started && engine != null) { shadowOf(engine).onInitListener.onInit(TextToSpeech.SUCCESS); started = true }
            // Idling the main looper runs whatever the worker posted to it; the loop gives up
            // after 10 seconds, and the assertion below fails if the worker is still running.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue("the message is still being handled", !worker.isAlive)
    }

    @Test fun creditAmountsAreSpokenThenNotifiedWhenVoiceIsOn() {
        AppPrefs.putBooleanPref("is_voice_setting_on", true, ui.app)
        val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        receive(service, credit("250.00|3"))
        val engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        // Only the amount part of the tag is spoken, not the count.
        assertEquals(listOf("250.00"), engine.spokenTextList)
        assertEquals("3", AppPrefs.getStringPref("notificationCount", ui.app))
        val n = posted()!!
        assertEquals("Rs 250.00|3 credited to your wallet", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString())
        assertEquals("com.pelranix.esaypayall.OPEN_WALLET", shadowOf(n.contentIntent).savedIntent.action)

        receive(service, credit("75.50|4"))
        assertEquals(listOf("250.00", "75.50"), engine.spokenTextList)
        assertEquals("Rs 75.50|4 credited to your wallet", posted()!!.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString())
    }

    @Test fun withVoiceOffTheCreditIsOnlyNotified() {
        // Called directly on the test thread; with voice off no speech engine is created at all.
        Robolectric.setupService(MyFirebaseMessagingService::class.java).onMessageReceived(credit("99.00|1"))
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance())
        assertEquals("Wallet credited", posted()!!.extras.getString(Notification.EXTRA_TITLE))
    }

    @Test fun aNewTokenIsSentToTheServerOnceSignedIn() {
        val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        // Before login the token is not sent, so the account keeps a different one.
        service.onNewToken("token-before-login")
        ui.settle()
        assertTrue(Backend.state.account("1001")!!.fcm_token != "token-before-login")
        ui.login()
        service.onNewToken("token-rotated")
        assertTrue(ui.waitFor { Backend.state.account("1001")!!.fcm_token == "token-rotated" })
    }

    @Test fun broadcastPushIsNotifiedWithItsLink() {
        val extras = Bundle().apply {
            putString("gcm.notification.e", "1")
            putString("gcm.notification.title", "Festive offer")
            putString("gcm.notification.body", "Zero charges on DTH recharges today")
            putString("gcm.notification.link", "https://paysvc.example/offers/dth")
            putString("imageUrl", Backend.imageUrl + "images/push_dth.png")
        }
        // These extras use the gcm.notification keys and carry a link; the notification opens it
        // as ACTION_VIEW and has no full-screen intent.
        NotificationReceiver().onReceive(ui.app, Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(extras))
        assertTrue(ui.waitFor { posted() != null })
        val n = posted()!!
        assertEquals("Festive offer", n.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Easy_Pay_Channel", n.channelId)
        val open = shadowOf(n.contentIntent).savedIntent
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals("https://paysvc.example/offers/dth", open.dataString)
        assertNull(n.fullScreenIntent)
    }

    @Test fun aMessageWithoutANotificationIsTakenWithoutACrash() {
        // An empty imageUrl and no notification keys; the test passes as long as both handlers and
        // the settle step return without throwing.
        val data = Bundle().apply { putString("imageUrl", "") }
        NotificationReceiver().onReceive(ui.app, Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(data))
        Robolectric.setupService(MyFirebaseMessagingService::class.java).onMessageReceived(RemoteMessage(data))
        ui.settle()
    }
}
