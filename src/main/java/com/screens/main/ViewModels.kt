/*
 * View models built on ScopedLaunchViewModel; only FeedbackViewModel does work, the others take a
 * constructor argument they don't keep.
 */
package com.screens.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.data.repository.FeedbackRepository
import app.data.repository.Repository
import app.data.repository.SettingsStore
import com.api.model.FeedbackRequest
import com.pelvebex.ssoapzl.mcnjkd.ScopedLaunchViewModel

class FeedbackViewModel(private val repository: FeedbackRepository) : ScopedLaunchViewModel() {

    private val _result = MutableLiveData<String>()
    val result: LiveData<String> = _result

    fun submit(request: FeedbackRequest) {
        // launchUI runs the block on the main thread (FoundationTest checks this), so setting
        // value directly is allowed; result receives whatever submit returns.
        launchUI { _result.value = repository.submit(request) }
    }
}

class HomeViewModel(repository: Repository) : ScopedLaunchViewModel()

class SettingsViewModel(store: SettingsStore) : ScopedLaunchViewModel()
