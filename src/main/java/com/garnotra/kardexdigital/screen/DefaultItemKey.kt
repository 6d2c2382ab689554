package com.garnotra.kardexdigital.screen

// Default per-item lambda that always yields null.
internal object DefaultItemKey : (Any?) -> Nothing? {
    /**
     * A single shared instance; null gives the item no key of its own.
     */
    override operator fun invoke(item: Any?) = null
}
