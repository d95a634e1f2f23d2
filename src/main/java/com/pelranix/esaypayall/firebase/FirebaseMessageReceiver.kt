/*
 * Receives Firebase Cloud Messaging pushes and turns each one into a system notification.
 * onMessageReceived reads the title, body and link from the notification payload and an image URL
 * from the data payload. It downloads that image through getBitmapfromUrl and makes sure the
 * "Easy_Pay_Channel" channel exists on Android 8 and later. It then posts a big-picture
 * notification whose tap opens the link. New registration tokens are only logged, and
 * sendNotification builds a simpler notification that opens DashboardActivity.
 */
package com.pelranix.esaypayall.firebase

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.pelranix.esaypayall.DashboardActivity
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.utils.AppPrefs

import java.net.HttpURLConnection
import java.net.URL

class FirebaseMessageReceiver() : FirebaseMessagingService() {
    val TAG = "Service"
    /**
     * Written only by sendNotification; onMessageReceived declares its own local pendingIntent,
     * which hides this field.
     */
    var pendingIntent: PendingIntent? = null
    override fun onNewToken(s: String) {
        super.onNewToken(s)
        Log.i(TAG, s)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage){
        Log.e("Reciever","Firabse Reciever Called")
        // Every !! on notification throws for a data-only message, so this handler expects each
        // push to carry a notification payload.
        val click_action = remoteMessage.notification!!.clickAction
        // When the data map has no imageUrl key, toString gives the text "null", which is not a
        // valid URL, so getBitmapfromUrl returns null and the notification shows no picture.
        val imageUrl = remoteMessage.data["imageUrl"].toString()

        Log.e("clickAction", click_action.toString())
        Log.e("rawdata", remoteMessage.rawData.toString())
        Log.e("data", remoteMessage.data["imageUrl"].toString())
        Log.e("body", remoteMessage.notification!!.body.toString())
        Log.e("imageUrl", remoteMessage.notification!!.imageUrl.toString())
        Log.e("link",remoteMessage.notification!!.link.toString())

        val link = remoteMessage.notification!!.link.toString()
        // A tap hands the link to whatever app handles ACTION_VIEW for that URI, typically a
        // browser for an http link.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        val pendingIntent = PendingIntent.getActivity(
            this, 0, intent,
            PendingIntent.FLAG_IMMUTABLE)
        Log.e("imageUrl variable", imageUrl.toString())

        val uri = Uri.parse(imageUrl.toString())
        // The download runs on the calling thread and completes before the notification is built,
        // so a slow server delays the notification.
        val imageBitmap: Bitmap? = getBitmapfromUrl(uri)
        // Timings in milliseconds: wait 0, vibrate 1000, pause 500, vibrate 1000.
        val pattern = longArrayOf(
            0, 1000, 500, 1000
        )
        val NOTIFICATION_CHANNEL_ID = "Easy_Pay_Channel"
        val mNotificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        val defaultSoundUri =
            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)


        // Android 8 and later show notifications only through a channel. Creating one with an ID
        // that already exists leaves that channel's sound, lights and vibration as they were, so
        // these settings take effect only the first time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //Channel Name
            val name: CharSequence = "Your Notifications"
            //Channel Description
            val description = ""
            val importance = NotificationManager.IMPORTANCE_HIGH

            //Create Notification Channel
            val mChannel =
                NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance)
            val att = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build()

            //set Notification Channel Description
            mChannel.description = description
            //Enable Lights
            mChannel.enableLights(true)
            mChannel.lightColor = Color.RED
            //Set the vibration pattern
            mChannel.vibrationPattern = pattern
            //Enable Vibration
            mChannel.enableVibration(true)
            //Default notification sound
            mChannel.setSound(defaultSoundUri,att)
            //Create Notification Channel
            mNotificationManager.createNotificationChannel(mChannel)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val mChannel =
                mNotificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID)
            mChannel.canBypassDnd()
        }
        // Before Android 8 the channel ID is ignored, and the priority, sound and defaults set
        // below control the alert instead.
        val notificationBuilder = NotificationCompat.Builder(
            this,
            NOTIFICATION_CHANNEL_ID)
        // The later setDefaults call replaces the earlier one, leaving only DEFAULT_VIBRATE, and
        // setSound supplies the tone. The same pendingIntent serves as both the tap action and the
        // full-screen intent.
        notificationBuilder.setAutoCancel(true)
            .setColor(
                ContextCompat.getColor(
                    this,
                    R.color.white
                )
            )
            .setSmallIcon(R.drawable.icon_logo)
            .setContentTitle(remoteMessage.notification!!.title)
            .setContentText(remoteMessage.notification!!.body)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setDefaults(Notification.DEFAULT_ALL)
            .setDefaults(Notification.DEFAULT_VIBRATE)
            .setSound(defaultSoundUri)
            .setStyle(
                NotificationCompat.BigPictureStyle()
                    .bigPicture(imageBitmap)
            ) //Notification with Image
            .setWhen(System.currentTimeMillis())
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .setFullScreenIntent(pendingIntent, true)
        // Every message uses ID 1000, so a new push replaces the one still shown instead of adding
        // another.
        mNotificationManager.notify(1000, notificationBuilder.build())
    }
    /**
     * Both branches build the same intent, so whatever CUS_TYPE holds, a tap opens
     * DashboardActivity with CLEAR_TOP; FLAG_ONE_SHOT lets that PendingIntent fire only once.
     */
    private fun sendNotification(remoteMessage: RemoteMessage) {
        if (AppPrefs.getStringPref("CUS_TYPE", this) == "retailer") {
            val intent =
                Intent(this, DashboardActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            pendingIntent = PendingIntent.getActivity(
                this,
                0,
                intent,
                PendingIntent.FLAG_ONE_SHOT
            )
        } else {
            val intent =
                Intent(this, DashboardActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            pendingIntent = PendingIntent.getActivity(
                this,
                0,
                intent,
                PendingIntent.FLAG_ONE_SHOT
            )
        }
        val defaultSoundUri =
            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        // This builder gets no channel ID and posts under notification ID 0, separate from the
        // 1000 used by onMessageReceived.
        val notificationBuilder = NotificationCompat.Builder(this)
            .setContentText(remoteMessage.notification?.body)
            .setAutoCancel(true)
            .setSmallIcon(R.drawable.icon_logo)
            .setSound(defaultSoundUri)
            .setContentIntent(pendingIntent)

        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(0, notificationBuilder.build())
    }

    /**
     * Returns null instead of throwing for a null or malformed URL, a failed connection or a read
     * error, and BitmapFactory also returns null when the bytes are not an image. use closes the
     * stream, and finally always disconnects the connection.
     */
    private fun getBitmapfromUrl(imageUrl: Uri?): Bitmap? {
        return try {
            val url = URL(imageUrl?.toString())
            val connection = url
                .openConnection() as HttpURLConnection
            connection.setDoInput(true)
            try {
                connection.connect()
                val input = connection.getInputStream()
                input.use { BitmapFactory.decodeStream(it) }
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
