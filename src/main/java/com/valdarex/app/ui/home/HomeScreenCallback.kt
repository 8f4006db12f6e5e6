package com.valdarex.app.ui.home

import androidx.compose.runtime.MutableState

import com.valdarex.app.ValdarexApp

import kotlinx.coroutines.CoroutineScope

/**
 * Zero-argument callback that forwards its captured values to the home screen action.
 */
class HomeScreenCallback(
    private val scope: CoroutineScope,
    private val function: Function2<*, *, *>,
    private val app: ValdarexApp,
    private val state: MutableState<*>,
    private val state1: MutableState<*>,
) : () -> Any {
    override fun invoke(): Any {
        // Every call forwards the same captured scope, function, app and both states, returning
        // the result unchanged.
        return invokeHomeScreen4Action(scope, function, app, state, state1)
    }
}
