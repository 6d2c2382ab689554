package com.garnotra.kardexdigital.screen

// Default content type for every item: none.
internal object KardexEstudianteItemsDefaultContentType : (Any?) -> Nothing? {
  /**
   * A null type makes every item count as one compatible type.
   */
  public override fun invoke(item: Any?): Nothing? = null
}
