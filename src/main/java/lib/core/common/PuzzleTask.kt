/*
 * Runs work on a cached thread pool shared by every task and delivers the outcome through one
 * main-looper post to whichever callback matches.
 */
package lib.core.common

import android.os.Handler
import android.os.Looper
import java.util.concurrent.CancellationException
import java.util.concurrent.Executors

/**
 * Runs its block off the main thread as soon as it is created; the outcome comes back on the main
 * thread to the callbacks set meanwhile.
 */
class PuzzleTask<T> private constructor(block: () -> T) {

    private var success: ((T) -> Unit)? = null
    private var cancel: (() -> Unit)? = null
    private var error: ((Throwable) -> Unit)? = null

    init {
        val main = Handler(Looper.getMainLooper())
        // Work starts in the constructor, so the callbacks must be in place before the post runs;
        // setting them right after create on the main thread is enough, since the post waits for
        // that code to finish. A still-null callback drops the outcome.
        executor.execute {
            val outcome = runCatching(block)
            main.post {
                outcome.fold({ success?.invoke(it) }, {
                    // A CancellationException thrown by the block goes to onCancel; every other
                    // Throwable, Errors included, goes to onError.
                    if (it is CancellationException) cancel?.invoke() else error?.invoke(it)
                })
            }
        }
    }

    fun onSuccess(callback: (T) -> Unit) = apply { success = callback }

    fun onCancel(callback: () -> Unit) = apply { cancel = callback }

    fun onError(callback: (Throwable) -> Unit) = apply { error = callback }

    companion object {
        private val executor = Executors.newCachedThreadPool()

        fun <T> create(block: () -> T): PuzzleTask<T> = PuzzleTask(block)
    }
}
