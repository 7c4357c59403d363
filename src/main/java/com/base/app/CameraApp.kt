/*
 * Application entry: stores itself as the shared context before anything else, starts Koin only
 * once the agreement is accepted, and supplies the default Camera2 configuration to CameraX.
 */
package com.base.app

import android.app.Application
import androidx.camera.camera2.Camera2Config
import androidx.camera.core.CameraXConfig
import common.privacy.state.AgreementState

class CameraApp : Application(), CameraXConfig.Provider {

    override fun onCreate() {
        super.onCreate()
        AppContextHolder.context = this
        // Without consent the SDKs wait for the splash screen's agreement dialog.
        if (AgreementState.isAgreed()) {
            AppContextHolder.initialize()
        }
    }

    override fun getCameraXConfig(): CameraXConfig = Camera2Config.defaultConfig()
}
