/*
 * Ignores its argument and always returns null, whatever it receives.
 */
package com.garnotra.kardexdigital.screen

object TrimestreItemKeyNull : (Any?) -> Any? { override fun invoke(p1: Any?): Any? { return null } }
