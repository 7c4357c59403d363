/*
 * Receives a LocalCache without storing it, since the parameter lacks val.
 */
package app.data.repository

import app.data.repository.cache.LocalCache

class SettingsStore(cache: LocalCache)
