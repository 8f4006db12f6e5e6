package com.valdarex.app.ui.results

import com.valdarex.app.data.RecommendationResultDto

// Maps a list index to the key of the result at that index.
class ResultsItemKeyLambda(
    private val key: Function1<RecommendationResultDto, Any>,
    private val items: List<RecommendationResultDto>,
) : Function1<Int, Any?> {
  /**
   * index must lie within items, or get throws. The key function never yields null.
   */
  override fun invoke(index: Int): Any? {
    return key(items[index])
  }
}
