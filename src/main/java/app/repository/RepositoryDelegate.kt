package app.repository

/**
 * Marker supertype of [AppRepository]; it declares no members.
 */
interface RepositoryDelegate
