// Stand-in for the Android device that hosts the app: this machine has no device or emulator, so Robolectric
// is the host. It starts the backend stand-in, launches MainActivity as Android's launcher would, saves a
// screenshot of the first screen to target/valdarex-home.png and prints the texts shown. Like a device, it has a
// position (central Tel Aviv, location permission granted) and a Google account (Google's sign-in stand-in). Run it with the
// README's start command; it is not part of the test suite.
package com.valdarex.stubs

import android.Manifest
import android.app.Application
import android.graphics.Bitmap
import android.location.Location
import android.location.LocationManager
import androidx.test.core.app.ApplicationProvider
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.core.view.drawToBitmap
import com.valdarex.app.MainActivity
import com.valdarex.stubs.google.GoogleSignInStandIn
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp", shadows = [GoogleSignInStandIn::class])
class AppLauncher {
    init {
        BackendStandIn.start()
        GoogleSignInStandIn.account = GoogleSignInStandIn.Account("google-noa", "noa@example.com", "Noa Levi")
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val position = Location(LocationManager.GPS_PROVIDER).apply { latitude = 32.0741; longitude = 34.7922 }
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(position)
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun launch() {
        rule.waitForIdle()
        val shot = File("target/valdarex-home.png")
        shot.outputStream().use {
            rule.activity.window.decorView.drawToBitmap().compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        println("Screenshot: ${shot.absolutePath}")
        rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes()
            .flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
            .forEach { println("Text: $it") }
    }
}
