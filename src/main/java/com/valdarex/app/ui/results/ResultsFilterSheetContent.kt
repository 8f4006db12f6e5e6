package com.valdarex.app.ui.results

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.valdarex.app.ValdarexApp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ResultsFilterSheetContent(
    private val vm: ResultsViewModel,
    private val app: ValdarexApp,
    private val isHe: Boolean,
    private val coroutineScope: CoroutineScope,
    private val sheetState: SheetState,
    private val filterSheetOpen: MutableState<Boolean>,
) : Function3<ColumnScope, Composer, Int, Unit> {
  public override fun invoke(sheetScope: ColumnScope, composer: Composer, changed: Int) {
    if ((changed and 17) != 16 || !composer.skipping) {
      if (isTraceInProgress()) {
        traceEventStart(837522947, changed, -1,
            "com.valdarex.app.ui.results.ResultsScreen.<anonymous>.<anonymous> (ResultsScreen.kt:201)")
      }

      composer.startReplaceGroup(1164585291)
      // The dismiss lambda is rebuilt only when the scope, sheet state or open flag changes.
      // Otherwise the remembered one is reused.
      val invalid = (composer.changedInstance(coroutineScope) or
          composer.changed(sheetState) or composer.changed(filterSheetOpen))

      var rememberedValue = composer.rememberedValue()

      // hide() runs in a launched coroutine, so the open flag is cleared before the hide animation
      // finishes.
      if (invalid || rememberedValue == Composer.Empty) {
        // Hides the sheet and marks it as closed.
        rememberedValue = {
          coroutineScope.launch { sheetState.hide() }

          filterSheetOpen.value = false
        }

        composer.updateRememberedValue(rememberedValue)
      }

      @Suppress("UNCHECKED_CAST")
      val onDismiss = rememberedValue as () -> Unit

      // The replace group closes before FilterSheet, so the sheet's own slots sit outside it.
      composer.endReplaceGroup()
      FilterSheet(vm, app, isHe, onDismiss, composer, ValdarexApp.`$stable` shl 3)
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      composer.skipToGroupEnd()
    }
  }
}
