package app.core.util

import android.view.View
import com.jakewharton.rxbinding.view.RxView
import java.util.concurrent.TimeUnit

/**
 * Uses RxBinding to throttle button click events.
 */
object ClickThrottler {

    /**
     * Bind a throttled click: prevents rapid-fire clicks (2s throttle).
     */
    fun bindClick(view: View, listener: OnEvent) {
        // Passes 2 with TimeUnit.SECONDS, the same for every view bound this way.
        RxView.clicks(view)
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe { listener.onEvent() }
    }

    /**
     * Bind a throttled click with custom delay.
     */
    fun bindClickDelayed(view: View, delayMillis: Long, listener: OnEvent) {
        // delayMillis goes with TimeUnit.MILLISECONDS, so 500 means half a second.
        RxView.clicks(view)
            .throttleFirst(delayMillis, TimeUnit.MILLISECONDS)
            .subscribe { listener.onEvent() }
    }

    interface OnEvent {
        fun onEvent()
    }
}
