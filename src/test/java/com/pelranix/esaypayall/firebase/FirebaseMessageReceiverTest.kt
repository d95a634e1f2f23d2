/*
 * Feeds push messages straight into FirebaseMessageReceiver and inspects what it posts to the
 * NotificationManager. Each message is a Bundle holding the notification title, body and link keys
 * plus an imageUrl. The test checks the channel, the texts, the big picture, and that tapping the
 * notification opens the link. It then sends a second message whose image cannot be fetched and
 * checks that the notification is still posted, without a picture.
 */
package com.pelranix.esaypayall.firebase

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import com.pelranix.esaypayall.Ui
import com.pelranix.esaypayall.backend.Backend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FirebaseMessageReceiverTest {
    private val ui = Ui()

    /**
     * Builds a RemoteMessage with fixed notification fields; only the image URL differs between
     * the two sends.
     */
    private fun push(image: String) = RemoteMessage(Bundle().apply {
        putString("gcm.n.e", "1")
        putString("gcm.n.title", "Festive offer")
        putString("gcm.n.body", "Zero charges on DTH recharges today")
        putString("gcm.n.link", "https://paysvc.example/offers/dth")
        putString("imageUrl", image)
    })

    /**
     * Reads the notification posted under id 1000. The second send is read through the same
     * lookup, so it sees the newer notification under that id.
     */
    private fun posted(): Notification? =
        shadowOf(ui.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).getNotification(1000)

    @Test fun pushBecomesABigPictureNotificationThatOpensItsLink() {
        val service = Robolectric.setupService(FirebaseMessageReceiver::class.java)
        service.onMessageReceived(push(Backend.imageUrl + "images/push_dth.png"))
        val n = posted()!!
        assertEquals("Easy_Pay_Channel", n.channelId)
        assertEquals("Festive offer", n.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Zero charges on DTH recharges today", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertNotNull(n.extras.getParcelable<Bitmap>(Notification.EXTRA_PICTURE))
        val open = shadowOf(n.contentIntent).savedIntent
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals("https://paysvc.example/offers/dth", open.dataString)
        // The same PendingIntent serves as both the content intent and the full-screen intent.
        assertEquals(n.contentIntent, n.fullScreenIntent)

        // An image that cannot be fetched still gives the notification, without a picture.
        service.onMessageReceived(push(Backend.imageUrl + "missing/none"))
        assertNull(posted()!!.extras.getParcelable<Bitmap>(Notification.EXTRA_PICTURE))
    }
}
