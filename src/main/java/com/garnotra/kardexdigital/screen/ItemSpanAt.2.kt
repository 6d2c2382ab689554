package com.garnotra.kardexdigital.screen

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

// Maps a list index to the grid span of the item at that index.
private class ItemSpanAt(
    private val spanFactory: LazyGridItemSpanScope.(item: Any?) -> GridItemSpan,
    private val items: List<Any?>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * The grid scope becomes the factory's receiver, and an index outside items throws.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        spanFactory(scope, items[index])
}
