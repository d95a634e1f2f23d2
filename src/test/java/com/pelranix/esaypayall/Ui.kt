package com.pelranix.esaypayall

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.ContentUris
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.AdapterView
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.RequestQueue
import com.google.firebase.FirebaseApp
import com.pelranix.esaypayall.backend.Backend
import com.pelranix.esaypayall.backend.RdService
import com.pelranix.esaypayall.main_controller.VolleySingleton
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger

/**
 * Drives the app as a person would, under Robolectric: starts an activity (the manifest's launcher by default),
 * follows the activities it starts, types, clicks, picks rows, answers an image or file pick, goes back and waits.
 * Views are found by id name on the top screen: the showing dialog if any, else the top activity.
 */
class Ui {
    val app = RuntimeEnvironment.getApplication()
    private val stack = ArrayList<Screen>()
    /** The last intent that left the app (a pick, a share, a browser...), with the activity and code waiting on it. */
    var outside: Screen.Pending? = null

    class Screen(val controller: ActivityController<out Activity>, val intent: Intent, val caller: Screen?, val code: Int) {
        val activity: Activity get() = controller.get()
        class Pending(val intent: Intent, val caller: Activity, val code: Int)
    }

    /** Requests sent and not yet answered (their reply not yet handed to the app). */
    private val inFlight = AtomicInteger()

    companion object {
        /** The request queue of the previous test's application, whose late replies must not reach this test. */
        private var lastQueue: RequestQueue? = null
    }

    init {
        lastQueue?.run { cancelAll { true }; stop() }
        lastQueue = (app as VolleySingleton).getRequestQueue().apply {
            addRequestEventListener { _, event ->
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) inFlight.incrementAndGet()
                else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) inFlight.decrementAndGet()
            }
        }
        Backend.start()
        Backend.reset()
        // What Firebase's init provider does on a device (Robolectric starts no content provider)
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app)
        // The phone's parts that Robolectric lacks: its id (which a device also answers through Settings.System) and the gallery
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5f2c9a17d03e4b6a")
        Settings.System.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5f2c9a17d03e4b6a")
        Gallery.pictures.clear()
        Robolectric.setupContentProvider(Gallery::class.java, MediaStore.AUTHORITY)
        // Frames come only as the clock moves, so a view that animates forever (a marquee) cannot keep the looper busy
        ShadowChoreographer.setPaused(true)
    }

    val top: Activity get() = stack.last().activity

    val dialog: Dialog? get() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    fun launch(intent: Intent? = null): Ui {
        val start = intent ?: app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        push(start, null, -1)
        settle()
        return this
    }

    inline fun <reified A : Activity> launch(extras: Intent.() -> Unit = {}): Ui =
        launch(Intent(app, A::class.java).apply(extras))

    private fun push(intent: Intent, caller: Screen?, code: Int) {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<out Activity>
        stack.lastOrNull()?.controller?.pause()
        stack += Screen(Robolectric.buildActivity(cls, intent).setup().visible(), intent, caller, code)
        idle()
    }

    /** Runs what is due on the main thread, then follows started and finished activities. */
    fun settle() {
        idle()
        val instrumentation = shadowOf(app)
        while (true) {
            val current = stack.lastOrNull()?.activity
            val forResult = current?.let { shadowOf(it).nextStartedActivityForResult }
            val intent = forResult?.intent ?: instrumentation.nextStartedActivity ?: break
            if (forResult != null) instrumentation.nextStartedActivity
            if (intent.component == null || intent.component!!.packageName != app.packageName) {
                outside = Screen.Pending(intent, current ?: break, forResult?.requestCode ?: -1)
                continue
            }
            if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) stack.forEach { it.activity.finish() }
            push(intent, stack.lastOrNull(), forResult?.requestCode ?: -1)
        }
        popFinished()
    }

    private fun popFinished() {
        var popped = false
        while (stack.size > 1 && stack.last().activity.isFinishing) {
            val done = stack.removeAt(stack.size - 1)
            done.controller.pause().stop().destroy()
            val caller = done.caller
            if (caller != null && done.code >= 0 && stack.contains(caller)) {
                val s = shadowOf(done.activity)
                shadowOf(caller.activity).receiveResult(done.intent, s.resultCode, s.resultIntent)
            }
            popped = true
        }
        stack.removeAll { it !== stack.last() && it.activity.isFinishing }
        if (popped) {
            stack.last().controller.restart().start().resume()
            idle()
        }
    }

    /** Signs in through the login screen as a person would, reading the captcha off the stand-in, up to the dashboard. */
    fun login(mobile: String = "9876543210", password: String = "Asha@1234"): Ui {
        launch<com.pelranix.esaypayall.authentication.LoginActivity>()
        check(waitFor { (top as com.pelranix.esaypayall.authentication.LoginActivity).captcha_word.isNotEmpty() }) { "no captcha" }
        type("etLoginMobile", mobile).type("etLoginPassword", password).typeCaptcha("etCaptcha").click("btnLogin")
        check(waitFor { top is DashboardActivity }) { "login failed: " + dump() }
        return this
    }

    /** Closes the dashboard's login-notification popup once it shows, as a person does first. */
    fun closePopup(): Ui {
        check(waitFor { dialog?.findViewById<View>(app.resources.getIdentifier("ivClose", "id", app.packageName)) != null }) { "no popup" }
        return click("ivClose")
    }

    /** Types the word of the captcha picture the stand-in issued last, as a person reads it. */
    fun typeCaptcha(id: String): Ui = type(id, Backend.state.captchas.values.last())

    /** The view [id] on the top screen: an id of the app's, or of the framework's as android:id/name. */
    fun view(id: String): View {
        val rid = app.resources.getIdentifier(id, "id", app.packageName)
        require(rid != 0) { "no id/$id" }
        return dialog?.findViewById<View>(rid) ?: top.findViewById(rid)
            ?: error("id/$id is not on ${top.javaClass.simpleName}")
    }

    fun text(id: String): String = (view(id) as TextView).text.toString()

    fun type(id: String, text: String): Ui { (view(id) as EditText).setText(text); settle(); return this }

    fun click(id: String): Ui { view(id).performClick(); settle(); return this }

    /** Row [index] of the recycler view [listId], laid out. */
    fun row(listId: String, index: Int): View {
        val v = view(listId) as RecyclerView
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        v.layout(0, 0, 1080, v.measuredHeight)
        return v.findViewHolderForAdapterPosition(index)?.itemView ?: error("$listId has no row $index")
    }

    /** Clicks view [id] inside row [index] of the recycler view [listId]. */
    fun clickIn(listId: String, index: Int, id: String): Ui {
        row(listId, index).findViewById<View>(app.resources.getIdentifier(id, "id", app.packageName)).performClick()
        settle()
        return this
    }

    /** Picks row [index] of a spinner, a list or a recycler view. */
    fun pick(id: String, index: Int): Ui {
        when (val v = view(id)) {
            is Spinner -> v.setSelection(index)
            is AdapterView<*> -> v.performItemClick(v.getChildAt(index), index, v.getItemIdAtPosition(index))
            is android.widget.AutoCompleteTextView -> {
                // As a tap on the drop-down does: the row's text goes in, then the listener gets the rows as they were shown
                // (a field's own filtering on that text runs at once here, later on a device).
                val shown = android.widget.ArrayAdapter(app, 0, (0 until v.adapter.count).map { v.adapter.getItem(it) })
                v.setText(shown.getItem(index).toString(), false)
                v.onItemClickListener?.onItemClick(android.widget.ListView(app).apply { adapter = shown }, null, index, shown.getItemId(index))
            }
            is RecyclerView -> {
                v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
                v.layout(0, 0, 1080, v.measuredHeight)
                v.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
            }
            else -> error("id/$id is not a list")
        }
        settle()
        return this
    }

    /** Picks row [index] of the showing alert dialog's list (such as a "Select Action" chooser). */
    fun choose(index: Int): Ui {
        val list = when (val d = dialog) {
            is android.app.AlertDialog -> d.listView
            is androidx.appcompat.app.AlertDialog -> d.listView
            else -> null
        } ?: error("no list dialog is showing")
        list.performItemClick(list.getChildAt(index), index, list.getItemIdAtPosition(index))
        settle()
        return this
    }

    /** Answers the top screen's pending runtime-permission request as a person who taps Allow. */
    fun allow(): Ui {
        val asked = shadowOf(top).lastRequestedPermission ?: error("no permission request is pending")
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        if (outside?.intent?.action == PackageManager.ACTION_REQUEST_PERMISSIONS) outside = null
        top.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        settle()
        return this
    }

    /** Sets the showing date picker to [ymd] (yyyy-mm-dd) and presses its OK. */
    fun date(ymd: String): Ui {
        val (y, m, d) = ymd.split('-').map { it.toInt() }
        val picker = dialog as? DatePickerDialog ?: error("no date picker is showing")
        picker.updateDate(y, m - 1, d)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        return this
    }

    /** Types the code of the last OTP that the stand-in sent by SMS, as a person reads it off the phone. */
    fun typeOtp(id: String): Ui = type(id, Backend.state.sms.last { "OTP" in it.second }.second.substringBefore(' '))

    /** The RD service answers the pending fingerprint capture with PID data built from its PID options, or times out. */
    fun rd(placed: Boolean = true): Ui {
        val asked = outside?.intent?.takeIf { it.action == "in.gov.uidai.rdservice.fp.CAPTURE" } ?: error("no fingerprint capture is pending")
        return answerOutside(Intent().putExtra("PID_DATA", RdService.capture(asked.getStringExtra("PID_OPTIONS")!!, placed)))
    }

    /** The fingerprint sensor answers the showing biometric prompt: a matching finger, or one it does not recognise. */
    fun finger(matches: Boolean): Ui {
        if (matches) ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully() else ShadowBiometricPrompt.failCurrentSessionOnce()
        settle()
        return this
    }

    /** Ends the running screens and starts the launcher again with what is stored, as reopening the app does. */
    fun restart(): Ui {
        dialog?.dismiss()
        stack.asReversed().forEach { it.activity.finish(); it.controller.pause().stop().destroy() }
        stack.clear()
        outside = null
        shadowOf(app).clearNextStartedActivities()
        return launch()
    }

    /** Answers the pending pick or capture that left the app with a small generated file (image or pdf). */
    fun answerPick(kind: String = "image"): Ui {
        val p = outside ?: error("no pick is pending")
        outside = null
        val data = Intent()
        if (p.intent.action == android.provider.MediaStore.ACTION_IMAGE_CAPTURE) {
            data.putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF3366AA.toInt()) })
        } else if (p.intent.action == Intent.ACTION_GET_CONTENT) {
            // A document picker hands back a content:// address that its provider serves.
            val f = sampleFile(kind)
            val uri = Uri.parse("content://" + Picked.AUTHORITY + "/" + f.name)
            Robolectric.setupContentProvider(Picked::class.java, Picked.AUTHORITY)
            shadowOf(app.contentResolver).registerInputStreamSupplier(uri) { java.io.FileInputStream(f) }
            data.data = uri
        } else {
            data.data = Uri.fromFile(sampleFile(kind))
        }
        shadowOf(p.caller).receiveResult(p.intent, Activity.RESULT_OK, data)
        settle()
        return this
    }

    /** The document provider behind answered file picks: serves them from the temp directory, with their type. */
    open class Picked : android.content.ContentProvider() {
        companion object { const val AUTHORITY = "com.pelranix.esaypayall.test.picked" }
        override fun onCreate() = true
        override fun getType(uri: Uri) = if (uri.path!!.endsWith(".pdf")) "application/pdf" else "image/png"
        override fun openFile(uri: Uri, mode: String): android.os.ParcelFileDescriptor = android.os.ParcelFileDescriptor.open(
            File(System.getProperty("java.io.tmpdir"), uri.lastPathSegment!!), android.os.ParcelFileDescriptor.MODE_READ_ONLY)
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): android.database.Cursor? = null
        override fun insert(uri: Uri, v: android.content.ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: android.content.ContentValues?, s: String?, a: Array<String>?) = 0
    }

    /** The phone's gallery, which MediaStore.Images.Media.insertImage writes to: each picture gets the next number, its bytes a temp file. */
    class Gallery : Picked() {
        companion object { val pictures = ArrayList<File>() }
        override fun insert(uri: Uri, v: ContentValues?): Uri {
            val picture = File.createTempFile("gallery", ".jpg").also { pictures += it }
            return ContentUris.withAppendedId(uri, pictures.size.toLong())
                .also { shadowOf(context!!.contentResolver).registerOutputStreamSupplier(it) { FileOutputStream(picture) } }
        }
    }

    /** Answers the pending intent that left the app, as the outside app would, with [resultCode] and [data]. */
    fun answerOutside(data: Intent?, resultCode: Int = Activity.RESULT_OK): Ui {
        val p = outside ?: error("nothing is pending outside")
        outside = null
        shadowOf(p.caller).receiveResult(p.intent, resultCode, data)
        settle()
        return this
    }

    private fun sampleFile(kind: String): File {
        val f = File.createTempFile("pick", if (kind == "pdf") ".pdf" else ".png")
        if (kind == "pdf") f.writeText("%PDF-1.4\n1 0 obj<<>>endobj\ntrailer<<>>\n%%EOF\n")
        else FileOutputStream(f).use {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF33AA66.toInt()) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        return f
    }

    fun back(): Ui {
        val d = dialog
        if (d != null) d.onBackPressed() else top.onBackPressed()
        settle()
        return this
    }

    /** Lets background threads (Volley) answer while the main looper and its clock run as long as [ms] takes. */
    fun waitMs(ms: Long): Ui {
        var now = System.currentTimeMillis()
        val end = now + ms
        while (now < end) {
            Thread.sleep(10)
            val then = now
            now = System.currentTimeMillis()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - then))
        }
        settle()
        return this
    }

    /** Waits (at most [ms]) until [done] holds; returns whether it did. */
    fun waitFor(ms: Long = 5000, done: Ui.() -> Boolean): Boolean {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            settle()
            if (runCatching { done() }.getOrDefault(false)) return true
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
        return false
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /** Runs what is due on the main thread, letting the replies to requests already sent arrive (at most 10 s). */
    private fun idle() {
        runDue()
        val end = System.currentTimeMillis() + 10_000
        while (inFlight.get() > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(2)
            runDue()
        }
    }

    /** Runs what is due, then the frame asked for, if any, moving the clock on to it (a frame holds back the messages behind it). */
    private fun runDue() {
        val looper = shadowOf(Looper.getMainLooper())
        looper.idle()
        val frame = ShadowChoreographer.getNextVsyncTimeNanos()
        if (frame != 0L) looper.idleFor(Duration.ofNanos(maxOf(0L, frame - android.os.SystemClock.uptimeNanos())))
    }

    /** The top screen as text: its class, then each shown view with an id or a text, then the last toast and the intent that left the app. */
    fun dump(): String = buildString {
        val d = dialog
        appendLine("[${top.javaClass.simpleName}${if (d != null) " + dialog" else ""}]")
        dump(d?.window?.decorView ?: top.window.decorView, 0, this)
        toast()?.let { appendLine("toast: $it") }
        outside?.intent?.let { appendLine("left the app: " + it.line()) }
        outside?.intent?.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)?.let { appendLine("  chooser's intent: " + it.line()) }
    }

    private fun Intent.line() = listOfNotNull(action, dataString, `package`, type, getStringExtra(Intent.EXTRA_TEXT),
        getParcelableExtra<Uri>(Intent.EXTRA_STREAM)).joinToString("  ")

    private fun dump(v: View, depth: Int, sb: StringBuilder) {
        if (v.visibility != View.VISIBLE) return
        val id = if (v.id != View.NO_ID && v.id ushr 24 != 0) runCatching { "#" + v.resources.getResourceName(v.id).removePrefix(app.packageName + ":id/") }.getOrDefault("") else ""
        val text = (v as? TextView)?.let { it.text?.toString()?.ifEmpty { null } ?: it.hint?.let { h -> "($h)" } }
        val shown = listOfNotNull(text?.let { "\"$it\"" }, (v as? TextView)?.error?.let { "error: $it" },
            (v as? WebView)?.let { "url: " + shadowOf(it).lastLoadedUrl })
        if (id.isNotEmpty() || shown.isNotEmpty())
            sb.append("  ".repeat(depth)).append(v.javaClass.simpleName).append(id)
                .append(shown.joinToString("") { " $it" }).appendLine()
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), depth + 1, sb)
    }

    /** Saves the top screen (the dialog if one shows) as a PNG. */
    fun screenshot(file: File): File {
        val root = dialog?.window?.decorView ?: top.window.decorView
        if (root.width == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
            root.layout(0, 0, root.measuredWidth, root.measuredHeight)
        }
        val bmp = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        file.parentFile.mkdirs()
        FileOutputStream(file).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
