package com.valdarex.app.ui.results

/** items key by index — key(items[i]). */
private class ItemKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * The index must be within items; the returned key should be unique per item.
     */
    override fun invoke(i: Int): Any = key(items[i])
}
