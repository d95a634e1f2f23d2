/*
 * Short toast helpers: a Context extension and a plain function forwarding to it.
 */
package com.pelranix.esaypayall.utils

import android.content.Context
import android.widget.Toast

fun Context.toast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

@JvmName("toastWithContext")
fun toast(context: Context, message: String) {
    context.toast(message)
}
