/*
 * Accepts a LocalCache but holds no state, as the parameter is not a property.
 */
package app.data.repository

import app.data.repository.cache.LocalCache

class Repository(cache: LocalCache)
