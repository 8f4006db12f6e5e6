/*
 * Ignores any item it is given and always returns null.
 */
package com.valdarex.app.ui.results

object ResultsItemNullDefault : Function1<Any?, Void?> {
  override fun invoke(item: Any?): Void? = null
}
