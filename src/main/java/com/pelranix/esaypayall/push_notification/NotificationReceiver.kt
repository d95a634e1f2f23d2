/*
 * Receives the raw message broadcast, logs its extras, saves the image URL and link to
 * preferences, and posts a notification with a large picture. onReceive wraps the extras in a
 * RemoteMessage and stores it and the context in fields. It then prepares a view intent for the
 * link and passes the image URI to getBitmapfromUrl. That method downloads the image and posts the
 * notification on a new thread, which reads remoteMessage, mcontext and pendingIntent from those
 * fields. For this reason onReceive sets all three before starting the thread. The channel id and
 * notification id 1000 match MyFirebaseMessagingService, so each replaces the other's
 * notification.
 */
package com.pelranix.esaypayall.push_notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.speech.tts.TextToSpeech
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.legacy.content.WakefulBroadcastReceiver

import com.google.firebase.messaging.RemoteMessage
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.utils.AppPrefs

import java.net.HttpURLConnection
import java.net.URL

class NotificationReceiver : WakefulBroadcastReceiver() {
    val TAG = NotificationReceiver::class.java.simpleName;

    private var tts: TextToSpeech? = null

    /**
     * Reassigned at the start of every onReceive and read later by the download thread.
     */
    lateinit var remoteMessage: RemoteMessage
    var mcontext: Context? = null
    var pendingIntent: PendingIntent? = null

    override fun onReceive(context: Context?, intent: Intent?) {

        // Both the intent and its extras are asserted non-null, so a broadcast without extras
        // throws here.
        val extras = intent!!.extras!!

        extras.keySet().forEach {
            Log.d(TAG, "dataBundle: $it : ${extras.get(it)}")
        }

        // The notification payload is absent for data-only messages, so it is read as nullable.
        remoteMessage = RemoteMessage(extras)
        remoteMessage.notification?.tag

        mcontext = context
        Log.e("Reciever", "Reciever Called push")


        // A missing key turns into an empty string. That string is what gets
        // stored and parsed.
        val imageUrl = extras.get("imageUrl")?.toString() ?: ""
        val link = extras.get("gcm.notification.link")?.toString() ?: ""
        Log.e("imageUrl", imageUrl)
        Log.e("link", link)
        AppPrefs.putStringPref("imageUrl", imageUrl, context!!)
        AppPrefs.putStringPref("link", link, context)

        remoteMessage.notification?.clickAction
        // With an empty link, pendingIntent stays null and tapping only dismisses the
        // notification.
        val url = Uri.parse(link)
        val intent = Intent(Intent.ACTION_VIEW, url)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // A non-empty link opens in whatever app handles ACTION_VIEW for that URI.
        pendingIntent = if (link.isEmpty()) null else PendingIntent.getActivity(
            context, 0 /* Request code */, intent,
            PendingIntent.FLAG_IMMUTABLE
        )
        // An empty imageUrl gives an empty Uri. The URL constructor then throws inside the thread,
        // the exception is caught, and the notification is still posted with a null bitmap.
        val densityImage = Uri.parse(imageUrl)
        Log.e("getBitmapfromUrl", densityImage.toString())
        getBitmapfromUrl(densityImage)
    }

    // Downloads the image and posts the notification on a background thread
    private fun getBitmapfromUrl(imageUrl: Uri?): Bitmap? {
        var bitmap: Bitmap? = null
        val runnable = Runnable {
            try {
                val url: URL = URL(imageUrl?.toString())
                val connection: HttpURLConnection = url.openConnection() as HttpURLConnection
                try {
                    connection.doInput = true
                    connection.connect()
                    val input = connection.inputStream
                    // decodeStream yields null when the response is not an image, and the
                    // notification is still built.
                    bitmap = input.use { BitmapFactory.decodeStream(it) }
                } finally {
                    connection.disconnect()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            val pattern = longArrayOf(0, 1000, 500, 1000)
            val NOTIFICATION_CHANNEL_ID = "Easy_Pay_Channel"

            // Uses the context saved by onReceive, read here from the background thread.
            val mNotificationManager = mcontext!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            // Same channel setup as MyFirebaseMessagingService. After the first creation, the
            // existing channel's sound and vibration stay as they are.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                val notificationChannel = NotificationChannel(
                    NOTIFICATION_CHANNEL_ID,
                    "Your Notifications", NotificationManager.IMPORTANCE_HIGH
                )
                val att = AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build()


                // Configure the notification channel.
                notificationChannel.description = ""
                notificationChannel.enableLights(true)
                notificationChannel.lightColor = Color.RED
                notificationChannel.vibrationPattern = pattern
                notificationChannel.enableVibration(true)
                notificationChannel.setSound(soundUri, att)

                mNotificationManager.createNotificationChannel(notificationChannel)
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationChannel =
                    mNotificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID)
                notificationChannel.canBypassDnd()
            }


            // The link intent opens only when the notification is tapped.
            val notificationBuilder =
                NotificationCompat.Builder(mcontext!!, NOTIFICATION_CHANNEL_ID)
                    .setAutoCancel(true)
                    .setColor(ContextCompat.getColor(mcontext!!, R.color.white))
                    .setSmallIcon(R.drawable.icon_logo)
                    .setContentTitle(remoteMessage.notification?.title)
                    .setContentText(remoteMessage.notification?.body)
                    .setStyle(NotificationCompat.BigPictureStyle().bigPicture(bitmap))
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                    .setSound(soundUri)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);

            // The id 1000 is shared with MyFirebaseMessagingService, so the newest notification
            // replaces the previous one.
            mNotificationManager.notify(1000, notificationBuilder.build());
        }
        // The thread keeps running after onReceive returns.
        val thread = Thread(runnable)
        thread.start()
        return bitmap
    }

}
