/*
 * Registers Koin definitions for four view models and the data objects they are built from, which
 * all share one LocalCache instance. Both modules are gathered into one list so they can be
 * started together.
 */
package app.di.modules

import app.core.config.options.DefinitionOptions
import app.data.repository.FeedbackRepository
import app.data.repository.Repository
import app.data.repository.SettingsStore
import app.data.repository.cache.LocalCache
import com.screens.main.FeedbackViewModel
import com.screens.main.HomeViewModel
import com.screens.main.SettingsViewModel
import com.setup.config.screen.ConfigViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

val viewModelModule: Module = module {
    viewModel { FeedbackViewModel(get<FeedbackRepository>()) }
    viewModel { HomeViewModel(get<Repository>()) }
    viewModel { SettingsViewModel(get<SettingsStore>()) }
    viewModel { ConfigViewModel(get<DefinitionOptions>()) }
}

// Every singleton except the cache itself is built on the shared LocalCache
val singletonModule = module {
    single { LocalCache() }
    single { FeedbackRepository(get<LocalCache>()) }
    single { Repository(get<LocalCache>()) }
    single { SettingsStore(get<LocalCache>()) }
    single { DefinitionOptions(get<LocalCache>()) }
}

/**
 * Loading viewModelModule without singletonModule would make each get call fail when its view
 * model is first requested, because only singletonModule provides those types.
 */
val appModules = listOf(viewModelModule, singletonModule)
