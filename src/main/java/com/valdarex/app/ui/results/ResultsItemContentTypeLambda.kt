package com.valdarex.app.ui.results

import com.valdarex.app.data.RecommendationResultDto

// Maps a list index to the content type of the result at that index.
class ResultsItemContentTypeLambda(
    private val contentType: Function1<RecommendationResultDto, Any?>,
    private val items: List<RecommendationResultDto>,
) : Function1<Int, Any?> {
  /**
   * index must lie within items, as with the key lambda. A null from contentType is passed
   * straight through.
   */
  override fun invoke(index: Int): Any? {
    return contentType(items[index])
  }
}
