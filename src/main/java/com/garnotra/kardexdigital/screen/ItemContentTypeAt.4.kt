package com.garnotra.kardexdigital.screen

// Maps an item index to the content type of the item at that index.
class ItemContentTypeAt(private val contentType: (Any?) -> Any?, private val items: List<Any?>) :
  (Int) -> Any? {
  /**
   * The index must lie within items, or the list lookup throws.
   */
  override fun invoke(index: Int): Any? = contentType(items[index])
}
