package com.valdarex.app.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.valdarex.app.ui.components.buildProviderSearchUrl

/** Opens a provider's order page in the browser or the provider's app. */
object LinkoutHelper {
    /** A null or blank [url] opens the provider's search page instead. */
    fun open(context: Context, provider: String, url: String?) {
        val target = url?.takeIf { it.isNotBlank() }
            ?: buildProviderSearchUrl(provider.uppercase(), "", null, languageIsHebrew = false)
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(target))
        // Starting an activity from a non-Activity context needs a new task.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
