package com.valdarex.app.ui.results

import com.valdarex.app.ValdarexApp

/** Filter-sheet delivery change — persists max minutes. */
internal class MaxDeliveryMinutesUpdate(
    private val app: ValdarexApp,
    private val v: Float,
) : suspend () -> Unit {
    override suspend fun invoke() {
        // toInt() truncates toward zero, so 29.9 is stored as 29 minutes.
        app.sessionStore.setMaxDeliveryMinutes(v.toInt())
    }
}
