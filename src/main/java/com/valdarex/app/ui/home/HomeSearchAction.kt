package com.valdarex.app.ui.home

import androidx.compose.runtime.MutableState
import com.valdarex.app.ValdarexApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The search action: saves a non-blank address in the background, then passes the trimmed prompt
 * and address to onSearch.
 */
internal fun invokeHomeSearch(
    scope: CoroutineScope,
    onSearch: (String, String) -> Unit,
    app: ValdarexApp,
    prompt: MutableState<String>,
    address: MutableState<String>,
): Any {
    scope.launch { saveNonBlankAddress(app, address) }
    return onSearch(prompt.value.trim(), address.value.trim())
}
