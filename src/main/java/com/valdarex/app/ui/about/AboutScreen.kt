/*
 * Static About page. It reads the stored language, then shows a top bar with a back button, the
 * product name, a short description of what it compares and a version line, each in Hebrew or
 * English.
 */
package com.valdarex.app.ui.about

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valdarex.app.ValdarexApp
import com.valdarex.app.ui.auth.BackButton

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AboutScreen(onBack: () -> Unit, modifier: Modifier = Modifier) {
    val ctx = LocalContext.current
    // The remember is keyed on the context, so the cast runs again only when the context changes;
    // it throws if the application object is not ValdarexApp.
    val app = remember(ctx) { ctx.applicationContext as ValdarexApp }
    // Until the store emits, "he" is used, so the first frame is in Hebrew.
    val language by app.sessionStore.language.collectAsState(initial = "he")
    // Any value other than "he", including an unknown code, shows English.
    val isHe = language == "he"

    Scaffold(
        modifier = modifier.fillMaxSize(),
        containerColor = MaterialTheme.colorScheme.background,
        topBar = {
            TopAppBar(
                title = { Text(if (isHe) "אודות" else "About", fontSize = 15.sp, fontWeight = FontWeight.ExtraBold) },
                navigationIcon = { BackButton(onBack, isHe) },
            )
        },
    ) { pad ->
        Column(
            Modifier.padding(pad).fillMaxSize().padding(horizontal = 20.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The product name is the same in both languages.
            Text("Valdarex", fontSize = 22.sp, fontWeight = FontWeight.ExtraBold)
            Text(
                if (isHe) "Valdarex משווה הצעות משלוח של Wolt, 10ביס ומשלוחה זו לצד זו: מחיר, דמי משלוח וזמן הגעה, כדי שתזמינו איפה שהכי משתלם."
                else "Valdarex compares food-delivery offers from Wolt, 10bis and Mishloha side by side: price, delivery fee and time, so you order where it pays most.",
            )
            // The version is fixed text and is not read from the installed package.
            Text(if (isHe) "גרסה 1.0" else "Version 1.0", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
        }
    }
}
