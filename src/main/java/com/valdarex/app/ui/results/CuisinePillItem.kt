/*
 * Acts as the lazy-row item lambda, drawing the pill at each index. Reading the active-cuisine
 * State inside composition means a selection change recomposes the pill and moves its highlight.
 */
package com.valdarex.app.ui.results

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.valdarex.app.ui.components.CuisinePill
import com.valdarex.app.ui.components.QuickPick

// Renders one quick-pick cuisine pill of the row.
internal class CuisinePillItem(
    private val items: List<QuickPick>,
    private val isHe: Boolean,
    private val vm: ResultsViewModel,
    private val activeCuisineDelegate: State<String>,
) : @Composable (LazyItemScope, Int) -> Unit {
    // The pill is selected when its key matches the active cuisine.
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
            // The index must lie within items, or this throws.
            val item = items[index]
            val label = if (isHe) item.labelHe else item.labelEn
            // Keyed on label too, so switching language rebuilds the action with the new text.
            val onClick = remember(vm, item, label) { ResultsCuisineSelectAction(vm, item, label) }
            CuisinePill(
                label = label,
                selected = activeCuisineDelegate.value == item.key,
                onClick = onClick,
                emoji = item.emoji,
                true,
            )
    }
}
