package com.valdarex.app.ui.results

/** Default items contentType — always null. */
private object NullContentType : (Any?) -> Any? {
    /**
     * Every item gets the same null content type, so all items share one type.
     */
    override fun invoke(@Suppress("UNUSED_PARAMETER") it: Any?): Any? = null
}
