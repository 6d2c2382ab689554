/*
 * Returns the key of the item at index by applying the given lambda; an out-of-range index throws.
 */
package com.garnotra.kardexdigital.screen

fun <T> mapToKey(
    key: (T) -> Any?,
    items: List<T>,
    index: Int
) = key(items[index])
