/*
 * Singleton function object that ignores its argument and always returns null.
 */
package com.garnotra.kardexdigital.screen

import kotlin.jvm.internal.Lambda

object DefaultContentTypeLambda : Lambda<Nothing?>(1), (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
