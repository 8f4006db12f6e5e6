/*
 * A callback with no arguments that, when run, passes the pick's key and the label to
 * vm.selectCuisine.
 */
package com.valdarex.app.ui.results

import com.valdarex.app.ui.components.QuickPick

internal class ResultsCuisineSelectAction(
    private val vm: ResultsViewModel,
    private val pick: QuickPick,
    private val label: String,
) : Function0<Unit> {
  override fun invoke() {
    vm.selectCuisine(pick.key, label)
  }
}
