/*
 * Idle, busy, failed with a message, or signed in with a nullable name.
 */
package com.valdarex.app.ui.auth

sealed interface AuthUiState {
    data object Idle : AuthUiState
    data object Busy : AuthUiState
    data class Error(val message: String) : AuthUiState
    data class SignedIn(val name: String?) : AuthUiState
}
