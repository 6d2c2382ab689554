/*
 * Adapts a per-observation key function into an index-based one by applying it to items[index];
 * every key is non-null.
 */
package com.garnotra.kardexdigital.screen

import com.garnotra.kardexdigital.model.ObservacionEstudianteResponse

internal class KardexEstudianteItemsKey public constructor(
  private val key: (ObservacionEstudianteResponse) -> Any,
  private val items: List<ObservacionEstudianteResponse>,
) : (Int) -> Any {
  public override fun invoke(index: Int): Any = key(items[index])
}
