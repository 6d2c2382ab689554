/*
 * Adapts a per-observation content-type function into an index-based one by applying it to
 * items[index].
 */
package com.garnotra.kardexdigital.screen

import com.garnotra.kardexdigital.model.ObservacionEstudianteResponse

internal class KardexEstudianteItemsContentType public constructor(
  private val contentType: (ObservacionEstudianteResponse) -> Any?,
  private val items: List<ObservacionEstudianteResponse>,
) : (Int) -> Any? {
  public override fun invoke(index: Int): Any? = contentType(items[index])
}
