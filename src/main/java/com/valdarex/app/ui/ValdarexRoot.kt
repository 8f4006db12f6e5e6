/*
 * Builds the app's one navigation graph, which starts at the home screen and wires each screen's
 * callbacks to push a new route or pop back. Home turns a search prompt and an address into a
 * query-string route for the results screen. Results passes a restaurant id as a path segment to
 * the detail screen. Every screen other than home pops the back stack on back, and order history
 * can push sign-in on top of itself.
 */
package com.valdarex.app.ui

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.navigation.NavType
import androidx.navigation.navArgument
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.valdarex.app.ui.about.AboutScreen
import com.valdarex.app.ui.auth.SignInScreen
import com.valdarex.app.ui.home.HomeScreen
import com.valdarex.app.ui.orders.OrderHistoryScreen
import com.valdarex.app.ui.restaurant.RestaurantDetailScreen
import com.valdarex.app.ui.results.ResultsScreen
import com.valdarex.app.ui.settings.SettingsScreen

@Composable
fun ValdarexRoot() {
    // Remembering the controller keeps one back stack across recompositions; a fresh controller
    // would lose the stack and return to home.
    val navController = rememberNavController()

    NavHost(navController = navController, startDestination = "home") {
        composable("home") {
            HomeScreen(
                onSearch = { prompt, address ->
                    val encodedPrompt = Uri.encode(prompt)
                    val encodedAddress = Uri.encode(address)
                    navController.navigate("results?prompt=$encodedPrompt&address=$encodedAddress")
                },
                onOpenSettings = { navController.navigate("settings") },
                onOpenOrders = { navController.navigate("orders") },
                onOpenSignIn = { navController.navigate("signin") },
                onOpenAbout = { navController.navigate("about") },
            )
        }
        // Both query arguments have empty-string defaults, so they are optional: a route that
        // omits one still matches and reads as "".
        composable(
            route = "results?prompt={prompt}&address={address}",
            arguments = listOf(
                navArgument("prompt") {
                    type = NavType.StringType
                    defaultValue = ""
                },
                navArgument("address") {
                    type = NavType.StringType
                    defaultValue = ""
                },
            ),
        ) { backStackEntry ->
            val prompt = backStackEntry.arguments?.getString("prompt") ?: ""
            // The elvis fallback covers a missing arguments bundle, so the screen always gets a
            // non-null string.
            val address = backStackEntry.arguments?.getString("address") ?: ""
            // Uri.encode escapes every reserved character and navigation decodes the arguments, so
            // free text survives the trip, and an '&', '=' or '?' typed in the prompt cannot split
            // the query string.
            ResultsScreen(
                prompt = prompt,
                address = address,
                onBack = { navController.popBackStack() },
                onOpenDetail = { restaurantId ->
                    val encoded = Uri.encode(restaurantId)
                    navController.navigate("restaurant/$encoded")
                },
            )
        }
        // The id is a path segment with no default, so it is required and must be encoded before
        // use, as the results callback does.
        composable(
            route = "restaurant/{restaurantId}",
            arguments = listOf(navArgument("restaurantId") { type = NavType.StringType }),
        ) { backStackEntry ->
            val id = backStackEntry.arguments?.getString("restaurantId") ?: ""
            RestaurantDetailScreen(
                restaurantId = id,
                onBack = { navController.popBackStack() },
            )
        }
        composable("settings") {
            SettingsScreen(onBack = { navController.popBackStack() })
        }
        composable("signin") {
            // Sign-in can be pushed from home or from order history, and popping returns to
            // whichever screen opened it.
            SignInScreen(onBack = { navController.popBackStack() })
        }
        composable("orders") {
            OrderHistoryScreen(
                onBack = { navController.popBackStack() },
                onSignIn = { navController.navigate("signin") },
            )
        }
        composable("about") {
            AboutScreen(onBack = { navController.popBackStack() })
        }
    }
}
