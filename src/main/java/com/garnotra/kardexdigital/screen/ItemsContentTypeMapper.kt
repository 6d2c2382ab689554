/*
 * Returns the content type of the item at index by applying the given lambda; an out-of-range
 * index throws.
 */
package com.garnotra.kardexdigital.screen

fun <T> mapToType(
    contentType: (T) -> Any?,
    items: List<T>,
    index: Int
) = contentType(items[index])
