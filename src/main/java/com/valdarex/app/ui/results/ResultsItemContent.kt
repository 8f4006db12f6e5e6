package com.valdarex.app.ui.results

import android.content.Context

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State

import com.valdarex.app.data.DishMatchResultDto
import com.valdarex.app.data.RecommendationResultDto
import com.valdarex.app.ui.components.ResultCard

import com.valdarex.app.util.LinkoutHelper

/**
 * Renders one result row. It starts a dish-match lookup and builds the card with detail and link
 * callbacks.
 */
class ResultsItemContent(
    private val items: List<RecommendationResultDto>,
    private val vm: ResultsViewModel,
    private val isHe: Boolean,
    private val onOpenDetail: (String) -> Unit,
    private val context: Context,
    private val dishMatches: State<Map<String, DishMatchResultDto?>>,
) : @Composable (LazyItemScope, Int) -> Unit {
  @Composable
  override fun invoke(
    itemScope: LazyItemScope,
    index: Int,
  ) {
      val dto = items[index]

      // Keyed on the result id, so the lookup runs once per id and restarts when this slot shows
      // another result.
      LaunchedEffect(dto.id) {
        // Looks up a dish match for this result once it is shown.
        vm.maybeMatchDish(dto)
      }

      // Null until a match exists for this id. Reading the map here recomposes the row when
      // matches update.
      val dishMatch = dishMatches.value[dto.id]

      // The detail lambda captures dto.id, so it never opens a stale id.
      ResultCard(dto, isHe, dishMatch, { onOpenDetail(dto.id) },
          { provider, url -> LinkoutHelper.open(context, provider, url) })
  }
}
