/*
 * Supplies the filter sheet's body: it renders FilterSheet with the view model, the app and the
 * language flag, and closes the sheet when the user applies filters. The hide() call is launched
 * on the given coroutine scope because it suspends while the sheet animates. filterSheetOpen
 * becomes false right away, without waiting for that animation to finish.
 */
package com.valdarex.app.ui.results

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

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
) : @Composable (ColumnScope) -> Unit {
  @Composable
  override fun invoke(sheetScope: ColumnScope) {
      FilterSheet(vm, app, isHe, onApply = {
        // Hides the sheet and marks it as closed.
        coroutineScope.launch { sheetState.hide() }

        filterSheetOpen.value = false
      })
  }
}
