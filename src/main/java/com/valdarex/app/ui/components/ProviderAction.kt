/*
 * Enumerates three action kinds, Price, OpenMenu and Search, in that ordinal order.
 */
package com.valdarex.app.ui.components

enum class ProviderAction { Price, OpenMenu, Search }
