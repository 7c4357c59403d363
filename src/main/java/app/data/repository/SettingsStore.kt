package app.data.repository

import app.data.repository.cache.LocalCache

class SettingsStore(val cache: LocalCache)
