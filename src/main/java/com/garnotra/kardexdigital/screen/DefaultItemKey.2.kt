package com.garnotra.kardexdigital.screen

object DefaultItemKey : (Any?) -> Any? {
    /**
     * Ignores the item, so every item, including null, gets a null key.
     */
    override fun invoke(item: Any?): Any? = null
}
