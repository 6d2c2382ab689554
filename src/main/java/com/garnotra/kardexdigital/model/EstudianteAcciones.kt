/*
 * Groups fixed string keys in one object, each value spelled exactly like its constant name, so
 * code can compare a key by the constant rather than by retyped text.
 */
package com.garnotra.kardexdigital.model

object EstudianteAcciones {

    const val ASISTENTE = "ASISTENTE"
    const val ASESOR = "ASESOR"
    const val CERRAR_SESION = "CERRAR_SESION"

    /**
     * A blank line separates the three keys above from this second group.
     */
    const val ESTUDIANTES = "ESTUDIANTES"
    const val FICHA_ESTUDIANTE = "FICHA_ESTUDIANTE"
    const val NOTA_FINAL_ESTUDIANTE = "NOTA_FINAL_ESTUDIANTE"
    const val LLENADO_NOTAS = "LLENADO_NOTAS"
    const val VER_OBSERVACION = "VER_OBSERVACION"
    const val REG_OBSERVACION = "REG_OBSERVACION"
    const val REG_PERMISO = "REG_PERMISO"
    const val VER_PERMISO = "VER_PERMISO"
    const val LLENADO_RIESGO = "LLENADO_RIESGO"
    const val MATERIA_RIESGO = "MATERIA_RIESGO"
}
