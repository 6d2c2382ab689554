/*
 * Works out a grid cell's span by running the span lambda on the item at index, with this span
 * scope as its receiver.
 */
package com.garnotra.kardexdigital.screen

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

fun <T> LazyGridItemSpanScope.mapToSpan(
    span: LazyGridItemSpanScope.(T) -> GridItemSpan,
    items: List<T>,
    index: Int,
): GridItemSpan = span(this, items[index])
