package app.diff

/**
 * The two lists a diff compares, by position.
 */
class ListDiffState(val oldItems: List<*>, val newItems: List<*>)
