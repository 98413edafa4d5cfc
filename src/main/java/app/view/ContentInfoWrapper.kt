package app.view

/**
 * A built content info, read through [compat].
 */
class ContentInfoWrapper(val compat: ContentInfoAccess)
