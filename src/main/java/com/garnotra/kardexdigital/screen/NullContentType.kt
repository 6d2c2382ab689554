package com.garnotra.kardexdigital.screen

// Default content type for grid items: none.
object NullContentType : (Any?) -> Nothing? {
    /**
     * Returning null gives every item the same content type, so the grid may reuse any item's
     * composition for any other.
     */
    override fun invoke(item: Any?) = null
}
