package com.garnotra.kardexdigital.screen

// Default item key: no key for any item.
object NullItemKey : (Any?) -> Nothing? {
  /**
   * A null key for every item makes the lazy layout key items by position.
   */
  override fun invoke(item: Any?): Nothing? = null
}
