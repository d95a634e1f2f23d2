/*
 * Typed get and put wrappers over one private preferences file; every call opens it through the
 * given context, and a null context makes puts do nothing.
 */
package com.pelranix.esaypayall.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * All values live in one preferences file. Getters answer "", false or 0 for a key never
 * written, or when there is no context.
 */
object AppPrefs {
    private const val PREFS_NAME = "esaypayall_prefs"

    /**
     * Null when context is null; each caller's safe calls then skip the work.
     */
    private fun prefs(context: Context?): SharedPreferences? =
        context?.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun putStringPref(key: String, value: String?, context: Context?) {
        // apply() updates memory at once and writes the file in the background; a null value
        // removes the key.
        prefs(context)?.edit()?.putString(key, value)?.apply()
    }

    fun getStringPref(key: String, context: Context?): String =
        prefs(context)?.getString(key, null) ?: ""

    fun putBooleanPref(key: String, value: Boolean, context: Context?) {
        prefs(context)?.edit()?.putBoolean(key, value)?.apply()
    }

    fun getBooleanPref(key: String, context: Context?): Boolean =
        prefs(context)?.getBoolean(key, false) ?: false

    fun putIntegerPref(key: String, value: Int, context: Context?) {
        prefs(context)?.edit()?.putInt(key, value)?.apply()
    }

    fun getIntPref(key: String, context: Context?): Int =
        prefs(context)?.getInt(key, 0) ?: 0
}
