/*
 * Handles Firebase Cloud Messaging callbacks. When the registration token rotates, it is sent to
 * the server for the stored user. Each incoming notification has its count saved, its amount
 * optionally read aloud, and a system notification posted. Speech and posting are ordered through
 * the shared keepAlive flag: onMessageReceived starts or reuses the TextToSpeech engine, speak
 * attaches a listener that clears the flag, and the receiving thread waits on the flag before it
 * builds the notification. The engine stays in tts across messages and is released in onDestroy.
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
import android.speech.tts.UtteranceProgressListener
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.pelranix.esaypayall.R
import com.google.gson.Gson
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppPrefs

import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.Charset
import java.util.HashMap
import java.util.Locale

class MyFirebaseMessagingService : FirebaseMessagingService() {


    private val TAG = "MyFirebaseToken"
    /**
     * Created by the first message that arrives with voice on, reused by later messages, and shut
     * down in onDestroy.
     */
    private var tts: TextToSpeech? = null
    var pendingIntent: PendingIntent? = null
    /**
     * Raw tag of the latest message, in the "<amount>|<count>" form parsed below.
     */
    var ttsMessage: String?=null
    /**
     * Cleared by the utterance listener when speech finishes or fails, or by the init callback when
     * the engine fails to start; onMessageReceived waits on it (from another thread, hence volatile).
     */
    @Volatile internal var keepAlive = true

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.i(TAG, token)
        // A rotated token goes to the server as the login's does, once a user is signed in.
        val json = AppPrefs.getStringPref("userModel", this)
        // An empty stored string is treated as no signed-in user, so no request is sent.
        if (json.isNotEmpty()) {
            val userModel = Gson().fromJson(json, UserModel::class.java)
            AppApiCalls(this, "FIREBASE_TOKEN_API", object : AppApiCalls.OnAPICallCompleteListener {
                override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
                    Log.e("FIREBASE_TOKEN_API", result)
                }
            }).updatefcmtoken(userModel.cus_id, token)
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // A data-only message, or one without a tag, carries nothing to speak or show.
        ttsMessage = remoteMessage.notification?.tag ?: return
        Log.e("messageNoti", ttsMessage.toString())
        Log.e("Reciever", "My FirebaseMessagingService called")

        // The tag carries "<spoken amount>|<notification count>"
        val notifyMessage = ttsMessage!!.split("|")
        val amount = notifyMessage[0]
        val notifyCount = notifyMessage[1]

        // The second part is stored as a raw string, with no check that it is a number.
        AppPrefs.putStringPref("notificationCount", notifyCount, this)

        val isVoiceSettingsOn= AppPrefs.getBooleanPref("is_voice_setting_on",this)
        if (true==isVoiceSettingsOn) {
            // Set before the engine can answer, so an early onDone is not overwritten.
            keepAlive = true
            if (this.tts == null) {
                // The init callback arrives asynchronously. On success it starts speech. On
                // failure it drops the engine and clears keepAlive so the wait below ends.
                this.tts = TextToSpeech(this, TextToSpeech.OnInitListener { status ->
                    run {

                        if (status == TextToSpeech.SUCCESS) {


                            // speak dereferences tts with !!, so it is only called while the field
                            // is set.
                            if (this.tts != null) {
                                speak(amount)
                            }
                            Log.d(TAG, "tts speak!!!")
                        } else {
                            this.tts = null
                            keepAlive = false
                        }
                    }
                })
            } else {
                // The engine is already up from an earlier message.
                speak(amount)
            }
            // Spins on the receiving thread, so the notification below is posted only after the
            // utterance ends, errors, or the engine fails to start.
            while (keepAlive) {
                // This loop waits until we are done with the audio feedback
            }
        }


        // notification is non-null here because a null one returned at the top, but clickAction
        // itself may be null.
        val intent = Intent(remoteMessage.notification!!.clickAction)
        intent.setPackage(packageName)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // FLAG_IMMUTABLE is required for PendingIntents on apps targeting Android 12 and later.
        pendingIntent = PendingIntent.getActivity(
            this, 0 /* Request code */, intent,
            PendingIntent.FLAG_IMMUTABLE
        )


        // Waits 0 ms, vibrates 1000 ms, pauses 500 ms, then vibrates 1000 ms.
        val pattern = longArrayOf(0, 1000, 500, 1000)
        val NOTIFICATION_CHANNEL_ID = "Easy_Pay_Channel"
        val mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // Channels exist from API 26. Once a channel with this id exists, recreating it does not
        // change its sound, lights or vibration, so only the first creation's settings apply.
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
            val notificationChannel = mNotificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID)
            notificationChannel.canBypassDnd()
        }

        // On API 26 and later the channel's importance, sound and vibration take effect instead of
        // the builder's priority, defaults and sound. The second setDefaults replaces the first,
        // so only DEFAULT_VIBRATE remains.
        val notificationBuilder =
            NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID).setAutoCancel(true)
                .setColor(ContextCompat.getColor(this, R.color.white)).setSmallIcon(R.drawable.icon_logo)
                .setContentTitle(remoteMessage.notification!!.title)
                .setContentText(remoteMessage.notification!!.body)
                .setStyle(NotificationCompat.BigTextStyle().bigText(remoteMessage.notification!!.body))
                .setPriority(NotificationCompat.PRIORITY_HIGH).setDefaults(NotificationCompat.DEFAULT_ALL)
                .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                .setSound(soundUri)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
        // The fixed id 1000 replaces any earlier notification with that id, including those posted
        // by NotificationReceiver.
        mNotificationManager.notify(1000, notificationBuilder.build())
    }

    /** Speaks [amount]; the utterance listener clears keepAlive when it is done or fails. */
    private fun speak(amount: String) {
        // An all-ASCII amount such as "Rs 50" selects English. Any non-ASCII character selects
        // Chinese.
        val languageEncoder = Charset.forName("US-ASCII").newEncoder()

        if (languageEncoder.canEncode(amount))
            this.tts!!.language = Locale.ENGLISH
        else
            this.tts!!.language = Locale.CHINESE


        // The listener is set again on every call. QUEUE_FLUSH below drops anything the engine is
        // still speaking.
        tts!!.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
            override fun onStart(utteranceId: String) {}

            override fun onDone(utteranceId: String) {
                keepAlive = false
            }

            override fun onError(utteranceId: String) {
                keepAlive = false
            }
        })

        val par: HashMap<String, String>
        par = HashMap()
        // Progress callbacks fire only for utterances that carry an id, so without this key
        // keepAlive would never be cleared.
        par[TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID] = "messageID"
        this.tts!!.speak(amount, TextToSpeech.QUEUE_FLUSH, par)
    }


    override fun onDestroy() {
        // Don't forget to shutdown tts!
        if (tts != null) {
            // Stop ends any current utterance before shutdown releases the engine.
            tts!!.stop()
            tts!!.shutdown()
            Log.d(TAG, "TTS Destroyed")
        }
        super.onDestroy()
    }

    /**
     * Blocking download, so it must not run on the main thread. Any exception returns null,
     * including a null imageUrl, which makes the URL constructor throw. decodeStream returns null
     * for data it cannot decode.
     */
    private fun getBitmapfromUrl(imageUrl: Uri?): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            val url: URL = URL(imageUrl?.toString())
            val connection: HttpURLConnection = url.openConnection() as HttpURLConnection
            try {
                connection.doInput = true
                connection.connect()
                bitmap = connection.inputStream.use { BitmapFactory.decodeStream(it) }
            } finally {
                // Runs whether or not decoding succeeds, so the connection is always released.
                connection.disconnect()
            }
            return bitmap

        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }


}
