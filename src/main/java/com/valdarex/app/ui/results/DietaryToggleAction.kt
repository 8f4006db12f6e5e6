package com.valdarex.app.ui.results

/** DietaryFilterPill onClick — toggles a dietary key. */
private class DietaryToggleAction(
    private val vm: ResultsViewModel,
    private val key: String,
) : () -> Unit {
    override fun invoke() {
        // Each pill holds its own key, so a click toggles only that pill's dietary entry.
        vm.toggleDietary(key)
    }
}
