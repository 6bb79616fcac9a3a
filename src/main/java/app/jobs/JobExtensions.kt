/*
 * Cancels the CancellableJob held in a coroutine context, and does nothing when the context holds
 * none.
 */
package app.jobs

import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext

fun CoroutineContext.cancel(
    cause: CancellationException? = null
) {
    this[CancellableJob.KEY]?.cancel(cause)
}
