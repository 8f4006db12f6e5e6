package com.valdarex.app.ui.results

import android.content.Context

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.valdarex.app.data.DishMatchResultDto
import com.valdarex.app.data.RecommendationResultDto
import com.valdarex.app.ui.components.ResultCard

import com.valdarex.app.util.LinkoutHelper

import kotlinx.coroutines.CoroutineScope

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
    private val dishMatches: State<Map<String, DishMatchResultDto>>,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
  public override fun invoke(
    itemScope: LazyItemScope,
    index: Int,
    composer: Composer,
    changed: Int,
  ) {
    sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
    // Bits the caller left unset are filled by asking the composer whether the item scope or index
    // changed.
    var dirty = changed
    if ((changed and 6) == 0) {
      dirty = dirty or if (composer.changed(itemScope)) 4 else 2
    }
    if ((changed and 48) == 0) {
      dirty = dirty or if (composer.changed(index)) 32 else 16
    }
    // Skips only when neither scope nor index changed and the composer allows skipping.
    if ((dirty and 147) != 146 || !composer.skipping) {
      if (isTraceInProgress()) {
        traceEventStart(-632812321, dirty, -1,
            "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)")
      }

      val dto = items.get(index)

      composer.startReplaceGroup(44119067)
      // Keyed on the result id, so the lookup runs once per id and restarts when this slot shows
      // another result.
      val effectKey = dto.id

      composer.startReplaceGroup(417065466)
      val invalidEffect = composer.changedInstance(vm) or composer.changedInstance(dto)

      var rememberedEffect = composer.rememberedValue()

      if (invalidEffect || rememberedEffect == Composer.Empty) {
        // Looks up a dish match for this result once it is shown.
        val matchDish: suspend CoroutineScope.() -> Unit = { vm.maybeMatchDish(dto) }
        rememberedEffect = matchDish

        composer.updateRememberedValue(rememberedEffect)
      }

      @Suppress("UNCHECKED_CAST")
      val effect = rememberedEffect as suspend CoroutineScope.() -> Unit

      composer.endReplaceGroup()
      LaunchedEffect(effectKey, effect, composer, 0)

      // Null until a match exists for this id. Reading the map here recomposes the row when
      // matches update.
      val dishMatch = dishMatches.value.get(dto.id)

      composer.startReplaceGroup(417075256)
      val invalidDetails = (composer.changed(onOpenDetail) or
          composer.changedInstance(dto))

      var rememberedDetails = composer.rememberedValue()

      if (invalidDetails || rememberedDetails == Composer.Empty) {
        // The lambda captures dto.id, so it is rebuilt when dto changes and never opens a stale
        // id.
        val openDetail: () -> Unit = { onOpenDetail(dto.id) }
        rememberedDetails = openDetail

        composer.updateRememberedValue(rememberedDetails)
      }

      @Suppress("UNCHECKED_CAST")
      val onDetailsClick = rememberedDetails as () -> Unit

      composer.endReplaceGroup()

      composer.startReplaceGroup(417077992)
      val invalidLinkout = composer.changedInstance(context)

      var rememberedLinkout = composer.rememberedValue()

      if (invalidLinkout || rememberedLinkout == Composer.Empty) {
        // Depends only on the context, so it survives item changes.
        val openLink: (String, String?) -> Unit = { provider, url -> LinkoutHelper.open(context, provider, url) }
        rememberedLinkout = openLink

        composer.updateRememberedValue(rememberedLinkout)
      }

      @Suppress("UNCHECKED_CAST")
      val onLinkout = rememberedLinkout as (String, String?) -> Unit

      composer.endReplaceGroup()
      ResultCard(dto, isHe, dishMatch, onDetailsClick, onLinkout, null, composer,
          RecommendationResultDto.`$stable` or
          (DishMatchResultDto.`$stable` shl 6), 32)
      // Closes the group opened before the effect key.
      composer.endReplaceGroup()
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      composer.skipToGroupEnd()
    }
  }
}
