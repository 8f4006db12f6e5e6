/*
 * Turns a per-item contentType function into a lookup by index over a fixed list.
 */
package com.valdarex.app.ui.results

/** items contentType by index — contentType(items[i]). */
private class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * The index i must be within the bounds of items.
     */
    override fun invoke(i: Int): Any? = contentType(items[i])
}
