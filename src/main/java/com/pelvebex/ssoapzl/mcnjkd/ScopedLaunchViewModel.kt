/*
 * Gives subclasses a helper that starts coroutines in viewModelScope, which is cancelled when the
 * view model is cleared.
 */
package com.pelvebex.ssoapzl.mcnjkd

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

open class ScopedLaunchViewModel : ViewModel(), LifecycleObserver {

    /**
     * Runs on viewModelScope's main dispatcher; the returned Job lets a caller cancel this one
     * launch early.
     */
    fun launchUI(block: suspend CoroutineScope.() -> Unit): Job = viewModelScope.launch { block() }

}
