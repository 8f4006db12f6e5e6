/*
 * Entry activity of the app: when it is created, it sets its Compose content to ValdarexTheme
 * wrapping rootContent.
 */
package com.valdarex.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.valdarex.app.ui.theme.ValdarexTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { ValdarexTheme(content = rootContent) }
    }
}
