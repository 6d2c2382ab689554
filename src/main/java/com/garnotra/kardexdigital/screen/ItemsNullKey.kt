/*
 * Holds a key function that ignores its argument and always returns null.
 */
package com.garnotra.kardexdigital.screen

val ItemsNullKey = { _: Any? -> null }
