package app.io

import java.io.Closeable

/**
 * Closes a resource, adding any close failure to the pending exception.
 */
fun Closeable?.closeFinally(cause: Throwable?) = when {
    this == null -> {}
    cause == null -> close()
    else ->
        try {
            close()
        } catch (closeException: Throwable) {
            // A close failure must not hide the original exception, so it is attached as
            // suppressed.
            cause.addSuppressed(closeException)
        }
}
