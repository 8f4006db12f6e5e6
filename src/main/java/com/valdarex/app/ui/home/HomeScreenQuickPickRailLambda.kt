/*
 * Acts as a no-argument click callback that calls onToggle with the captured pick's key.
 */
package com.valdarex.app.ui.home

import com.valdarex.app.ui.components.QuickPick

internal class HomeScreenQuickPickRailLambda(
    private val onToggle: (String) -> Unit,
    private val pick: QuickPick
) : Function0<Unit> {
  override fun invoke() {
    onToggle(pick.key)
  }
}
