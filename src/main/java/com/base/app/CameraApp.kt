package com.base.app

import android.app.Application
import common.privacy.state.AgreementState

class CameraApp : Application() {

    override fun onCreate() {
        super.onCreate()
        AppContextHolder.context = this
        // Without consent the SDKs wait for the splash screen's agreement dialog.
        if (AgreementState.isAgreed()) {
            AppContextHolder.initialize()
        }
    }
}
