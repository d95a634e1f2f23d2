/*
 * Keeps a repeating timer alive while the service is started. After 5 s, and then every
 * Your_X_SECS seconds, it posts work to handler that logs and constructs a
 * MyFirebaseMessagingService object.
 */
package com.pelranix.esaypayall.push_notification

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.util.Log

import java.util.Timer
import java.util.TimerTask

class NotificationService : Service() {

    var timer: Timer? = null
    var timerTask: TimerTask? = null
    var TAG = "Timers"
    var Your_X_SECS = 5

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.e(TAG, "onStartCommand")
        super.onStartCommand(intent, flags, startId)
        startTimer()
        // If the system kills the service, START_STICKY lets it be recreated. onStartCommand then
        // runs again and restarts the timer.
        return START_STICKY
    }

    override fun onCreate() {
        Log.e(TAG, "onCreate")
    }

    override fun onDestroy() {
        Log.e(TAG, "onDestroy")
        stoptimertask()
        super.onDestroy()
    }

    //we are going to use a handler to be able to run in our TimerTask

    fun startTimer() {
        // Cancels any earlier timer so repeated start commands never stack timers.
        stoptimertask()
        timer = Timer()
        // A TimerTask can be scheduled only once, so a fresh one is made for every new Timer.
        initializeTimerTask()
        // First run after 5000 ms, then every 5 × 1000 = 5000 ms.
        timer!!.schedule(timerTask, 5000, (Your_X_SECS * 1000).toLong())
    }

    fun stoptimertask() {
        //stop the timer, if it's not already null
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
    }

    /**
     * Created during construction on the main thread, so posted blocks run on the main looper.
     */
    val handler = Handler()

    fun initializeTimerTask() {
        timerTask = object : TimerTask() {

            override fun run() {

                handler.post {
                    Log.e("Reciever", "Notification Service")

                    MyFirebaseMessagingService()
                }
            }
        }
    }
}
