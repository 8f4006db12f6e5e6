package com.valdarex.app.ui.home

import androidx.compose.runtime.MutableState
import com.valdarex.app.ValdarexApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The search action: saves a non-blank address in the background, then passes the trimmed prompt
 * (state) and address (state1) to function.
 */
@Suppress("UNCHECKED_CAST")
internal fun invokeHomeScreen4Action(
    scope: CoroutineScope,
    function: Function2<*, *, *>,
    app: ValdarexApp,
    state: MutableState<*>,
    state1: MutableState<*>,
): Any {
    scope.launch { saveNonBlankAddress(app, state1 as MutableState<String>) }
    return (function as (String, String) -> Any?).invoke(state.value.toString().trim(), state1.value.toString().trim()) ?: Unit
}
