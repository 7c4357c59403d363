/*
 * Activity base that gets its view model from the subclass, then runs two optional hooks after the
 * base onCreate: immersion-bar setup first, then view model observation.
 */
package com.module.ui.base

import android.os.Bundle
import androidx.lifecycle.ViewModel
import com.app.ui.base.BaseActivity2

/**
 * A screen with a view model: created before the views, observed after them.
 */
abstract class BaseActivity3<VM : ViewModel> : BaseActivity2() {

    lateinit var viewModel: VM

    abstract fun createViewModel(): VM?

    open fun initImmersionBar() {}

    open fun observeViewModel() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate so viewModel is set for anything that runs inside it; a
        // null from createViewModel throws here.
        viewModel = createViewModel()!!
        super.onCreate(savedInstanceState)
        initImmersionBar()
        observeViewModel()
    }
}
