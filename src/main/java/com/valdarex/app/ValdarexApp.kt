/*
 * Builds the session store and API client once at startup, the client after the store it depends
 * on, and keeps an in-memory cache of recommendation results keyed by id.
 */
package com.valdarex.app

import android.app.Application
import com.valdarex.app.data.ApiClient
import com.valdarex.app.data.RecommendationResultDto
import com.valdarex.app.data.SessionStore
import java.util.concurrent.ConcurrentHashMap

class ValdarexApp : Application() {
    lateinit var sessionStore: SessionStore
        private set

    lateinit var api: ApiClient
        private set

    /**
     * A concurrent map, so it can be read and written from several threads.
     */
    val resultCache: MutableMap<String, RecommendationResultDto> = ConcurrentHashMap()

    override fun onCreate() {
        super.onCreate()
        sessionStore = SessionStore(this)
        api = ApiClient(sessionStore, getString(R.string.api_base_url))
    }

    /**
     * Clears the cache first, so only this list remains; if an id repeats, the later result is
     * kept.
     */
    fun replaceResults(results: List<RecommendationResultDto>) {
        resultCache.clear()
        results.forEach { result ->
            resultCache[result.id] = result
        }
    }

    companion object {
        /**
         * The cast throws unless this Application instance is a ValdarexApp.
         */
        fun from(application: Application): ValdarexApp = application as ValdarexApp
    }
}
