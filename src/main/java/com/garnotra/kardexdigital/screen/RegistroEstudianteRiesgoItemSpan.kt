/*
 * Adapts a per-item grid span function into one taking an index into items.
 */
package com.garnotra.kardexdigital.screen

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

private class RegistroEstudianteRiesgoItemSpan(
    private val span: (LazyGridItemSpanScope, Any?) -> GridItemSpan,
    private val items: List<Any?>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * Reads items[i] directly, so i must be within the list's bounds.
     */
    override fun invoke(scope: LazyGridItemSpanScope, i: Int) = span(scope, items[i])
}
