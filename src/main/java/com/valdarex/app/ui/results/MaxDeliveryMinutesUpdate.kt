package com.valdarex.app.ui.results

import com.valdarex.app.ValdarexApp
import kotlin.math.roundToInt

/** Filter-sheet delivery change — persists max minutes. */
internal class MaxDeliveryMinutesUpdate(
    private val app: ValdarexApp,
    private val minutes: Float,
) : suspend () -> Unit {
    override suspend fun invoke() {
        // Rounded to the nearest minute, so a stop at 29.99 is stored as 30 minutes.
        app.sessionStore.setMaxDeliveryMinutes(minutes.roundToInt())
    }
}
