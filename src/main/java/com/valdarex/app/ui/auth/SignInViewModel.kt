/*
 * Keeps the sign-in state as a StateFlow that the screen observes. On creation it checks the
 * session store and moves to SignedIn with the stored name if a session exists. signIn goes to
 * Busy, then to SignedIn or Error. signOut clears the store and returns to Idle. The factory
 * builds the view model from the app's ApiClient and SessionStore.
 */
package com.valdarex.app.ui.auth

import android.content.Context
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.valdarex.app.ValdarexApp
import com.valdarex.app.data.AndroidAuthRequest
import com.valdarex.app.data.ApiClient
import com.valdarex.app.data.SessionStore
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class SignInViewModel(
    private val api: ApiClient,
    private val sessionStore: SessionStore,
) : ViewModel() {
    /**
     * The state is Idle until the init check finishes, so a stored session can briefly show the
     * sign-in prompt.
     */
    private val _state = MutableStateFlow<AuthUiState>(AuthUiState.Idle)
    val state: StateFlow<AuthUiState> = _state.asStateFlow()

    init {
        viewModelScope.launch {
            // first() takes the currently stored name once, and later changes to it are not
            // followed.
            if (sessionStore.isSignedIn()) _state.value = AuthUiState.SignedIn(sessionStore.userName.first())
        }
    }

    /**
     * Asks Google (through Credential Manager, which needs an activity context) for an ID token,
     * trades it for a session at the backend and stores the session and profile. Any failure
     * leaves the user signed out and shows its message.
     */
    fun signIn(activityContext: Context, serverClientId: String) {
        // Busy is set before launching, so the screen sees it at once.
        _state.value = AuthUiState.Busy
        viewModelScope.launch {
            runCatching {
                val option = GetGoogleIdOption.Builder()
                    .setServerClientId(serverClientId)
                    .setFilterByAuthorizedAccounts(false)
                    .build()
                val credential = CredentialManager.create(activityContext)
                    .getCredential(activityContext, GetCredentialRequest(listOf(option)))
                    .credential
                // createFrom throws for a credential that is not a Google ID token, and
                // runCatching turns that into Error.
                val idToken = GoogleIdTokenCredential.createFrom(credential.data).idToken
                val auth = api.signInWithGoogle(AndroidAuthRequest(idToken))
                sessionStore.setSessionToken(auth.sessionToken)
                sessionStore.setUserProfile(auth.user.name, auth.user.email, auth.user.image)
                auth.user.name
            }.onSuccess { _state.value = AuthUiState.SignedIn(it) }
                .onFailure { _state.value = AuthUiState.Error(it.message ?: "Sign-in failed") }
        }
    }

    fun signOut() {
        viewModelScope.launch {
            // Idle is set only after the store has been cleared.
            sessionStore.clearAuth()
            _state.value = AuthUiState.Idle
        }
    }

    companion object {
        fun factory(app: ValdarexApp): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                SignInViewModel(app.api, app.sessionStore) as T
        }
    }
}
