package com.valdarex.app.ui.results

// Maps a list index to the key of the item at that index.
class ResultsKeyedItemKeyLambda(
    private val key: Function1<Any?, Any>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
  /**
   * index must lie within items, or get throws. key must not return null.
   */
  override fun invoke(index: Int): Any? {
    return key(items[index])
  }
}
