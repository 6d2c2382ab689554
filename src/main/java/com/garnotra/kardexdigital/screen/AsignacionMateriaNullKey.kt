package com.garnotra.kardexdigital.screen

/** devuelve null para cualquier elemento */
val AsignacionMateriaNullKey: (Any?) -> Nothing? = { null }
