/*
 * Sign-in screen driven by SignInViewModel's state. When signed in, it shows the stored name and a
 * sign-out button. In every other state it shows a prompt, the Google sign-in button and, for
 * Error, the error message. The button passes this composable's context and the server client ID
 * from string resources to signIn. Its label comes from GoogleSignInLabel, which gets the whole
 * State. The session store's language flow picks Hebrew or English for every text.
 */
package com.valdarex.app.ui.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.valdarex.app.R
import com.valdarex.app.ValdarexApp

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SignInScreen(onBack: () -> Unit, modifier: Modifier = Modifier) {
    val ctx = LocalContext.current
    val app = remember(ctx) { ctx.applicationContext as ValdarexApp }
    // The factory hands in the app's ApiClient and SessionStore. The view model is kept by the
    // nearest ViewModelStoreOwner, so its state outlives recomposition.
    val vm: SignInViewModel = viewModel(factory = SignInViewModel.factory(app))
    // Kept as a State (not delegated), because GoogleSignInLabel reads it itself.
    val state = vm.state.collectAsState()
    val language by app.sessionStore.language.collectAsState(initial = "he")
    val isHe = language == "he"
    // This is read during composition because stringResource is composable and cannot be called
    // inside onClick.
    val serverClientId = stringResource(R.string.google_server_client_id)

    Scaffold(
        modifier = modifier.fillMaxSize(),
        containerColor = MaterialTheme.colorScheme.background,
        topBar = {
            TopAppBar(
                title = { Text(if (isHe) "התחברות" else "Sign in", fontSize = 15.sp, fontWeight = FontWeight.ExtraBold) },
                navigationIcon = { BackButton(onBack, isHe) },
            )
        },
    ) { pad ->
        Column(
            modifier = Modifier.padding(pad).fillMaxSize().padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Binding the value to s lets the branches smart-cast it to SignedIn or Error.
            when (val s = state.value) {
                is AuthUiState.SignedIn -> {
                    // A null name prints the greeting with nothing after it.
                    Text(
                        if (isHe) "מחובר/ת בתור ${s.name.orEmpty()}" else "Signed in as ${s.name.orEmpty()}",
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    // signOut clears the stored auth and then sets the state to Idle, which
                    // switches this branch to the sign-in prompt.
                    OutlinedButton(onClick = vm::signOut, modifier = Modifier.fillMaxWidth().height(48.dp)) {
                        SignOutLabel(isHe)
                    }
                }
                else -> {
                    // This prompt is shown for Idle, Busy and Error alike.
                    Text(
                        if (isHe) "התחברו כדי לשמור העדפות ולראות את ההזמנות שלכם"
                        else "Sign in to sync your preferences and see your deliveries",
                        textAlign = TextAlign.Center,
                    )
                    Button(
                        // Stays enabled while Busy so the onPrimary spinner keeps its colour; taps
                        // are ignored until the attempt ends.
                        onClick = { if (s !is AuthUiState.Busy) vm.signIn(ctx, serverClientId) },
                        modifier = Modifier.fillMaxWidth().height(48.dp),
                    ) {
                        GoogleSignInLabel(isHe, state)
                    }
                    // After an error the button stays active, so a tap starts a new attempt.
                    if (s is AuthUiState.Error) {
                        Text(s.message, color = MaterialTheme.colorScheme.error, textAlign = TextAlign.Center)
                    }
                }
            }
        }
    }
}
