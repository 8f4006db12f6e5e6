package com.valdarex.app.ui.results

// Resolves the content type of the list item at the given index.
internal class ItemTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : Function1<Int, Any?> {
    /**
     * Throws IndexOutOfBoundsException for an index outside items; contentType receives the
     * element itself.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
