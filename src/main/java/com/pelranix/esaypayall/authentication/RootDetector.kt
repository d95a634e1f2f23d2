/*
 * Looks for signs of root access in four ways: known su and Superuser file paths, getprop values,
 * a busybox binary found by `which`, and installed root-manager packages. isRootedDevice combines
 * the first three, and isRootApp uses only the package list. showDailog displays a dialog that the
 * user can only leave through its Exit button.
 */
package com.pelranix.esaypayall.authentication

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader

class RootDetector(private val packageManager: PackageManager) {

    /**
     * The OR short-circuits in order, so the getprop and busybox processes start only when earlier
     * checks found nothing. An IOException from starting the busybox process reaches the caller.
     */
    @Throws(IOException::class)
    fun isRootedDevice(): Boolean {
        // Returns true when any one of the three checks finds a sign of root.
        return (checkForRootFiles() || checkForSystemProperties() || checkForBusyBox())
    }
    fun isRootApp():Boolean{
        return checkForRootApps()
    }

    fun showMessageIsRootApp(context:Context){
    }
    /**
     * Back and outside touches can't close the dialog. Exit finishes the context only when it is
     * an Activity; otherwise the button just closes the dialog.
     */
    fun showDailog(message: String,  context: Context) {
        AlertDialog.Builder(context)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton("Exit") { _, _ ->
                (context as? Activity)?.finish()
            }.show()

    }

    private fun checkForRootFiles(): Boolean {
        val rootFilePaths = arrayOf(
            "/system/app/Superuser.apk",
            "/sbin/su",
            "/system/bin/su",
            "/system/xbin/su",
            "/data/local/xbin/su",
            "/data/local/bin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/data/local/su"
        )

        // Returns at the first path that exists, so later paths are not checked.
        for (path in rootFilePaths) {
            if (File(path).exists()) {
                return true
            }
        }

        return false
    }

    private fun checkForSystemProperties(): Boolean {
        val rootProps = arrayOf(
            "ro.debuggable",  // check device debuggable
            "ro.secure"       // check device secure
        )

        for (prop in rootProps) {
            val value = getSystemProperty(prop)
            // A property counts only when its first output line is exactly "1", or "0" for
            // ro.secure. A null or failed read counts as not set.
            if (value == (if (prop == "ro.secure") "0" else "1")) {
                return true
            }
        }

        return false
    }

    @Throws(IOException::class)
    private fun checkForBusyBox(): Boolean {
        // Any first line of output counts as busybox found; no output gives null and therefore
        // false. An exec failure is not caught here.
        val process = Runtime.getRuntime().exec("which busybox")
        try {
            val reader = BufferedReader(InputStreamReader(process.inputStream))
            val result = reader.use { it.readLine() }
            return result != null
        } finally {
            // Runs even if reading throws, so the child process is always destroyed.
            process.destroy()
        }
    }


    private fun checkForRootApps(): Boolean {
        val rootAppPackages = arrayOf(
            "eu.chainfire.supersu",  // SuperSU
            "com.topjohnwu.magisk"   // Magisk
        )

        // Flag 0 requests basic package info only; only the package names are compared.
        val installedPackages = packageManager.getInstalledPackages(0)

        for (packageInfo in installedPackages) {
            if (rootAppPackages.contains(packageInfo.packageName)) {
                return true
            }
        }

        return false
    }

    /**
     * Returns the first line getprop prints, or null if starting the process throws IOException.
     */
    private fun getSystemProperty(propName: String): String? {
        try {
            val process = Runtime.getRuntime().exec("getprop $propName")
            try {
                val reader = BufferedReader(InputStreamReader(process.inputStream))
                return reader.use { it.readLine() }
            } finally {
                process.destroy()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }
}
