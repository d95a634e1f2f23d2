/*
 * Subclasses Glide's AppGlideModule without overriding any of its methods.
 */
package com.pelranix.upirecharge.utils

class AppGlideModule : com.bumptech.glide.module.AppGlideModule() {
}
