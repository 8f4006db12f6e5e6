/*
 * Renders one dietary pill in a lazy list; it shows as selected while its key is in the dietary
 * set, and a click toggles that key through the view model.
 */
package com.valdarex.app.ui.results

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.valdarex.app.ui.components.CuisinePill

/** items itemContent — one dietary pill per (key, label) pair. */
@Composable
internal fun LazyItemScope.DietaryFilterPill(
    items: List<Pair<String, String>>,
    vm: ResultsViewModel,
    dietary: State<Set<String>>,
    index: Int,
) {
    // The index must be valid for items; the key drives selection and toggling, and the label is
    // only displayed.
    val (key, label) = items[index]
    CuisinePill(
        label = label,
        selected = key in dietary.value,
        onClick = { vm.toggleDietary(key) },
    )
}
