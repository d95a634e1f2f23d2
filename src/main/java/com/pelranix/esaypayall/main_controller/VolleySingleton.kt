/*
 * Application subclass that stores itself in companion fields when the process starts and lazily
 * builds one shared Volley request queue. Callers reach it through getInstance, which returns null
 * until onCreate has run, then queue requests that get tagged with the class's simple name.
 */
package com.pelranix.esaypayall.main_controller

import android.app.Application
import android.content.Context

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

class VolleySingleton : Application() {
    private var requestQueue: RequestQueue? = null

    override fun onCreate() {
        super.onCreate()
        instance = this
        mContext = this
    }

    fun getRequestQueue(): RequestQueue {
        if (requestQueue == null) {
            // Built on first use from the application context; later calls reuse the same queue.
            requestQueue = Volley.newRequestQueue(applicationContext)
        }
        return requestQueue!!
    }

    fun <T> addToRequestQueue(request: Request<T>) {
        request.tag = TAG
        getRequestQueue().add(request)
    }

    fun getContext(): Context {
        return mContext!!.applicationContext
    }

    companion object {
        private var instance: VolleySingleton? = null
        private var mContext: VolleySingleton? = null

        @Synchronized
        fun getInstance(): VolleySingleton? {
            return instance
        }

        private val TAG = VolleySingleton::class.java.simpleName
    }
}
