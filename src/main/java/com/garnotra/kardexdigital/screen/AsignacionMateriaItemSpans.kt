/*
 * Adapts a per-item span function to the index-based form a lazy grid requests, by looking each
 * index up in items.
 */
package com.garnotra.kardexdigital.screen

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/** span de cada elemento a partir de su índice */
class AsignacionMateriaItemSpans(
    private val span: (LazyGridItemSpanScope, Any?) -> GridItemSpan,
    private val items: List<Any?>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * i must be a valid index into items, or the list lookup throws.
     */
    override fun invoke(
        scope: LazyGridItemSpanScope,
        i: Int
    ): GridItemSpan = span(scope, items[i])
}
