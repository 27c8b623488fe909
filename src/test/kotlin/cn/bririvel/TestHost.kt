package cn.bririvel

import android.app.Activity
import android.os.Looper
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowApplication
import stubserver.StubServer
import java.time.Duration

/** The host's part in tests: one stub server for the run, and a clock that the main looper follows. */
object TestHost {
    val server: StubServer by lazy { StubServer().apply { start() } }

    /** Runs the main looper (advancing its clock) until [done] holds. */
    fun waitFor(what: String, timeoutMs: Long = 15_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(10)
        }
    }

    /** The class name of the activity that was last started from [from]. */
    fun nextStarted(from: Activity): String? = shadowOf(from).peekNextStartedActivity()?.component?.className
}
