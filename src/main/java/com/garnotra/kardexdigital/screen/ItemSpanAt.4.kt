package com.garnotra.kardexdigital.screen

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

// Maps an item index to the grid span of the item at that index.
class ItemSpanAt(
  private val span: (LazyGridItemSpanScope, Any?) -> GridItemSpan,
  private val items: List<Any?>
) :
  (LazyGridItemSpanScope, Int) -> GridItemSpan {
  /**
   * The scope is passed on so the span can use its line sizes. An out-of-range index throws.
   */
  override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
    return span(scope, items[index])
  }
}
