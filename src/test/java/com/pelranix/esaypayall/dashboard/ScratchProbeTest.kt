package com.pelranix.esaypayall.dashboard

import com.pelranix.esaypayall.Ui
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScratchProbeTest {
    @Test fun probe() {
        val ui = Ui()
        ui.login()
        ui.waitMs(500)
        val s = shadowOf(ui.app)
        println("PROBE bound=" + s.boundServiceConnections.size + " started=" + s.peekNextStartedService())
        println("PROBE bindIntents=" + runCatching { s.javaClass.methods.map { it.name }.filter { it.contains("ound") || it.contains("ervice") } }.getOrNull())
        println("PROBE unbound=" + s.unboundServiceConnections.size)
        println("PROBE outside=" + ui.outside?.intent)
    }
}
