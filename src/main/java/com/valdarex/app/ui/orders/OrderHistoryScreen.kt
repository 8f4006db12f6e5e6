/*
 * Delivery history screen. It gets OrderHistoryViewModel through a factory built from the
 * application object, then draws one of four states. Loading shows a centred spinner, and
 * signed-out shows a prompt with a sign-in button. An error shows the error message, and the
 * loaded state shows either an empty-history text or a lazy list of order cards. OrderRow builds
 * each card from one SavedOrderDto, showing restaurant, price, dish, provider label and order
 * date.
 */
package com.valdarex.app.ui.orders

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.valdarex.app.ValdarexApp
import com.valdarex.app.data.SavedOrderDto
import com.valdarex.app.ui.auth.BackButton
import com.valdarex.app.ui.components.formatIls
import com.valdarex.app.ui.components.providerBrand

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OrderHistoryScreen(onBack: () -> Unit, onSignIn: () -> Unit, modifier: Modifier = Modifier) {
    val ctx = LocalContext.current
    // The remember is keyed on the context, so the cast to ValdarexApp runs again only for a new
    // context; it throws for any other application class.
    val app = remember(ctx) { ctx.applicationContext as ValdarexApp }
    val vm: OrderHistoryViewModel = viewModel(factory = OrderHistoryViewModel.factory(app))
    // The screen recomposes whenever the view model emits a new state.
    val st by vm.state.collectAsState()
    // The initial "he" applies until the store emits, so the first frame uses Hebrew.
    val language by app.sessionStore.language.collectAsState(initial = "he")
    val isHe = language == "he"

    Scaffold(
        modifier = modifier.fillMaxSize(),
        containerColor = MaterialTheme.colorScheme.background,
        topBar = {
            TopAppBar(
                title = { Text(if (isHe) "המשלוחים שלי" else "My deliveries", fontSize = 15.sp, fontWeight = FontWeight.ExtraBold) },
                navigationIcon = { BackButton(onBack, isHe) },
            )
        },
    ) { pad ->
        Box(Modifier.padding(pad).fillMaxSize()) {
            // Binding st to s lets the Error and Loaded branches smart-cast to read message and
            // orders.
            when (val s = st) {
                OrdersUiState.Loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
                OrdersUiState.SignedOut -> Column(
                    Modifier.fillMaxSize().padding(24.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    CenterText(if (isHe) "התחברו כדי לראות את ההזמנות שלכם" else "Sign in to see your deliveries")
                    // Navigation to sign-in is left to the caller through onSignIn.
                    Button(onClick = onSignIn) { Text(if (isHe) "התחברות" else "Sign in") }
                }
                is OrdersUiState.Error -> CenterText(s.message, MaterialTheme.colorScheme.error)
                is OrdersUiState.Loaded -> if (s.orders.isEmpty()) {
                    // CenterText sits inside the full-size Box at its default top-start position,
                    // so this text and the error text appear near the top, unlike the vertically
                    // centred signed-out prompt.
                    CenterText(if (isHe) "עדיין אין הזמנות" else "No deliveries yet")
                } else {
                    LazyColumn(
                        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        // Rows carry no key, so list items are tracked by position.
                        items(s.orders) { OrderRow(it, isHe) }
                    }
                }
            }
        }
    }
}

@Composable
private fun CenterText(text: String, color: Color = MaterialTheme.colorScheme.onSurface) {
    Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
        Text(text, color = color, textAlign = TextAlign.Center)
    }
}

@Composable
private fun OrderRow(order: SavedOrderDto, isHe: Boolean) {
    // Only the brand's two labels and its text colour are used here.
    val brand = providerBrand(order.provider)
    Surface(shape = RoundedCornerShape(14.dp), color = MaterialTheme.colorScheme.surfaceVariant, modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // SpaceBetween puts the name at the start edge and the price at the end, mirrored in
            // right-to-left layouts.
            Row(horizontalArrangement = Arrangement.SpaceBetween, modifier = Modifier.fillMaxWidth()) {
                Text(order.restaurantName, fontWeight = FontWeight.Bold, fontSize = 15.sp)
                // priceCents is passed unchanged, and formatIls turns it into the shown price.
                Text(formatIls(order.priceCents), fontWeight = FontWeight.Bold, fontSize = 15.sp)
            }
            Text(order.dishName, color = MaterialTheme.colorScheme.onSurfaceVariant)
            // take(10) on the date keeps at most the first ten characters, and a shorter string is
            // shown whole.
            Row(horizontalArrangement = Arrangement.SpaceBetween, modifier = Modifier.fillMaxWidth()) {
                Text(if (isHe) brand.labelHe else brand.labelEn, color = brand.text, fontSize = 12.sp)
                // orderedAt is ISO-8601; its date part is shown.
                Text(order.orderedAt.take(10), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
            }
        }
    }
}
