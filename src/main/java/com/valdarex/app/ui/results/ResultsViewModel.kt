package com.valdarex.app.ui.results

/**
 * Maps a user-facing Quick Pick key to the tag the backend recommender knows: UI key "burger"
 * must be queried as "burgers"; every other key is passed through unchanged.
 */
private fun String.toBackendCuisineTag(): String = if (this == "burger") "burgers" else this
