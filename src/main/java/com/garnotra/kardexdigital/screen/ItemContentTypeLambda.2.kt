package com.garnotra.kardexdigital.screen

import kotlin.jvm.internal.Lambda

class ItemContentTypeLambda(private val contentType: (Any?) -> Any?, private val items: List<Any?>) :
    Lambda<Any?>(1), (Int) -> Any? {
    /**
     * Maps an index to contentType(items[index]). An index outside items throws.
     */
    override fun invoke(p1: Int): Any? = contentType(items[p1])
}
