package com.garnotra.kardexdigital.screen

import kotlin.jvm.internal.Lambda

class ItemKeyLambda(private val key: (Any?) -> Any?, private val items: List<Any?>) :
    Lambda<Any?>(1), (Int) -> Any? {
    /**
     * Maps an index to key(items[index]). An index outside items throws.
     */
    override fun invoke(p1: Int): Any? = key(items[p1])
}
