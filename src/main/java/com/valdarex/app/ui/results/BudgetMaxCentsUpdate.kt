package com.valdarex.app.ui.results

import com.valdarex.app.ValdarexApp

/** Filter-sheet budget change — persists max cents. */
internal class BudgetMaxCentsUpdate(
    private val app: ValdarexApp,
    private val v: Float,
) : suspend () -> Unit {
    override suspend fun invoke() {
        // The fraction is dropped before scaling to cents: 12.7 becomes 12, then 1200.
        app.sessionStore.setBudgetMaxCents(v.toInt() * 100)
    }
}
