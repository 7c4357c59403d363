/*
 * Process-wide holder: context must be assigned before any reader runs, and initialize starts Koin
 * with the app modules once.
 */
package com.base.app

import android.content.Context
import app.di.modules.appModules
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin

/**
 * Holds the application context; initialize() runs the SDK set-up that needs the user's consent.
 */
object AppContextHolder {

    lateinit var context: Context

    fun getInstance(): AppContextHolder = this

    fun initialize() {
        // Checking GlobalContext makes a repeat call a no-op instead of a second startKoin, which
        // would throw.
        if (GlobalContext.getOrNull() == null) {
            startKoin {
                androidContext(context)
                modules(appModules)
            }
        }
    }
}
