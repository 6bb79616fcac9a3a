/*
 * Declares a coroutine context element that can be cancelled, found in any context through its
 * companion key.
 */
package app.jobs

import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

interface CancellableJob : CoroutineContext.Element {
    companion object KEY : CoroutineContext.Key<CancellableJob> {
        init {
            // touches CoroutineExceptionHandler's companion when the key is initialized
            CoroutineExceptionHandler
        }
    }
    /**
     * A null cause cancels without giving a reason.
     */
    fun cancel(cause: CancellationException? = null)
}
