package com.pelranix.esaypayall

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start (not a test: surefire's default includes skip it). Launches the manifest's launcher activity with the
 * backend stand-in on 127.0.0.1, runs the user's steps, and after each prints the top screen and saves
 * target/launcher/NN.png:
 *   mvn -q test -Dtest=AppLauncher -Dlaunch.script="wait 3000; click tvSkip; wait 1000; type etLoginMobile 9876543210; click btnLogin"
 * Steps, separated by ';': type <id> <text> | captcha <id> (types the captcha picture's word) | otp <id> (types the
 * last OTP sent by SMS) | click <id> (android:id/button1 for a dialog's OK) | clickin <list> <row> <id> | pick <id> <row> |
 * choose <row> (a dialog's list) | date <yyyy-mm-dd> | allow (the permission request) | file [image|pdf] |
 * rd [timeout] (the fingerprint RD service) | finger ok|fail (the biometric prompt) | back | restart | wait <ms>
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
class AppLauncher {
    @Test fun launch() {
        val out = File("target/launcher").absoluteFile.apply { deleteRecursively(); mkdirs() }
        val ui = Ui().launch()
        val steps = System.getProperty("launch.script").orEmpty().split(';').map { it.trim() }.filter { it.isNotEmpty() }
        show(ui, out, 0, "start")
        steps.forEachIndexed { i, step ->
            val w = step.split(Regex("\\s+"), limit = 3)
            when (w[0]) {
                "type" -> ui.type(w[1], w.getOrElse(2) { "" })
                "captcha" -> ui.typeCaptcha(w[1])
                "otp" -> ui.typeOtp(w[1])
                "click" -> ui.click(w[1])
                "clickin" -> w[2].split(Regex("\\s+")).let { ui.clickIn(w[1], it[0].toInt(), it[1]) }
                "choose" -> ui.choose(w[1].toInt())
                "date" -> ui.date(w[1])
                "allow" -> ui.allow()
                "rd" -> ui.rd(w.getOrNull(1) != "timeout")
                "finger" -> ui.finger(w[1] == "ok")
                "restart" -> ui.restart()
                "pick" -> ui.pick(w[1], w[2].toInt())
                "file" -> ui.answerPick(w.getOrElse(1) { "image" })
                "back" -> ui.back()
                "wait" -> ui.waitMs(w[1].toLong())
                else -> error("unknown step: $step")
            }
            show(ui, out, i + 1, step)
        }
    }

    private fun show(ui: Ui, out: File, n: Int, step: String) {
        val png = ui.screenshot(File(out, "%02d.png".format(n)))
        print("== $n: $step  ($png)\n" + ui.dump())
    }
}
