/*
 * Reads the kotlinx.coroutines.debug system property once, when the object is first used, and
 * turns it into an on or off flag.
 */
package app.jobs

import app.sysprops.BooleanSystemProperty
import app.sysprops.SystemPropertyReader
import java.util.concurrent.atomic.AtomicLong

object CoroutineDebug {

    val isEnabled = SystemPropertyReader.systemProperty("kotlinx.coroutines.debug").let { value ->
        when (value) {
            // A missing value, "off" or "auto" turns debugging off, while "on" or a blank value
            // turns it on; any other value makes initialization throw.
            null, "off", "auto" -> false
            "on", "" -> true
            else -> throw IllegalStateException(
                "System property 'kotlinx.coroutines.debug' has unrecognized value '$value'"
            )
        }
    }.also {
        // Reads the stack trace recovery property only when debugging is on.
        if (it) BooleanSystemProperty.readBooleanSystemProperty("kotlinx.coroutines.stacktrace.recovery", true)
    }

    init {
        // the counter is created but not kept
        AtomicLong(0L)
    }
}
