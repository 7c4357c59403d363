/*
 * View model with no members; its DefinitionOptions argument is accepted but not stored.
 */
package com.setup.config.screen

import app.core.config.options.DefinitionOptions
import com.pelvebex.ssoapzl.mcnjkd.ScopedLaunchViewModel

class ConfigViewModel(options: DefinitionOptions) : ScopedLaunchViewModel()
