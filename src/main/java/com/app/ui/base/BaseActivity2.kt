/*
 * onCreate sets getLayoutId() and then calls initView, initAdapter, setupRecyclerView and initData
 * in that order, so each hook sees the views and the work of the earlier ones.
 */
package com.app.ui.base

import android.os.Bundle
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import app.ui.common.view.dialog.LoadingDialog

/**
 * Base of the app's screens: sets the layout, then runs the hooks that a screen overrides.
 */
abstract class BaseActivity2 : AppCompatActivity() {

    /**
     * Created on the first showLoading and reused afterwards, so repeated calls only change its
     * text; one per activity.
     */
    private var loadingDialog: LoadingDialog? = null

    abstract fun getLayoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initView(savedInstanceState)
        initAdapter()
        setupRecyclerView()
        initData()
    }

    open fun initView(savedInstanceState: Bundle?) {}
    open fun initAdapter() {}
    open fun setupRecyclerView() {}
    open fun initData() {}

    fun showLoading(@StringRes textId: Int) {
        // runOnUiThread lets worker threads call this; on the main thread it runs at once.
        runOnUiThread {
            if (loadingDialog == null) loadingDialog = LoadingDialog(this)
            loadingDialog!!.setText(getString(textId))
            loadingDialog!!.show()
        }
    }

    fun hideLoading() {
        runOnUiThread { loadingDialog?.dismiss() }
    }

    /**
     * Same as hideLoading.
     */
    fun dismissLoading() = hideLoading()
}
