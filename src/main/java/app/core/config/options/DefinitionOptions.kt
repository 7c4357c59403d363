/*
 * Takes a LocalCache but keeps nothing, since the parameter is no property.
 */
package app.core.config.options

import app.data.repository.cache.LocalCache

class DefinitionOptions(cache: LocalCache)
