package com.valdarex.app.ui.home

import androidx.compose.runtime.MutableState

import com.valdarex.app.ValdarexApp

import kotlinx.coroutines.CoroutineScope

/**
 * Zero-argument callback that forwards its captured values to the home screen action.
 */
class HomeScreenCallback(
    private val scope: CoroutineScope,
    private val onSearch: (String, String) -> Unit,
    private val app: ValdarexApp,
    private val prompt: MutableState<String>,
    private val address: MutableState<String>,
) : () -> Any {
    override fun invoke(): Any {
        // Every call forwards the same captured scope, onSearch, app and both states, returning
        // the result unchanged.
        return invokeHomeSearch(scope, onSearch, app, prompt, address)
    }
}
