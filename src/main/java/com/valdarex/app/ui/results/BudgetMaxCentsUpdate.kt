package com.valdarex.app.ui.results

import com.valdarex.app.ValdarexApp
import kotlin.math.roundToInt

/** Filter-sheet budget change — persists max cents. */
internal class BudgetMaxCentsUpdate(
    private val app: ValdarexApp,
    private val shekels: Float,
) : suspend () -> Unit {
    override suspend fun invoke() {
        // Rounded to whole shekels before scaling to cents: 39.99 becomes 40, then 4000.
        app.sessionStore.setBudgetMaxCents(shekels.roundToInt() * 100)
    }
}
