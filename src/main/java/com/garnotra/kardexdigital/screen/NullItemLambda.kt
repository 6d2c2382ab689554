package com.garnotra.kardexdigital.screen

// Default item mapper that yields no value for any item.
private object NullItemLambda : (Any?) -> Nothing? {
    /**
     * Typed Nothing?, so one instance fits any mapper whose result may be null.
     */
    override fun invoke(item: Any?) = null
}
