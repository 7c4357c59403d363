package app.data.repository.cache

/** The state that the app's repositories share while it runs. */
class LocalCache
