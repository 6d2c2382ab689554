/*
 * Defines a closed set of navigation destinations as singleton objects of a sealed class, each
 * holding only the string passed to its constructor as route. itemHome reads route from these
 * objects instead of repeating the literals.
 */
package com.garnotra.kardexdigital.navigation

/**
 * route is the only value each destination carries, so two objects given the same string could not
 * be told apart by code that looks destinations up by that string.
 */
sealed class Routes(val route:String) {

    object login: Routes("login")
    object home: Routes("home")
    object adminHome: Routes("admin_home")
    object cursoAdmin: Routes("curso_admin")

    object gestion: Routes("lista_gstion")
    object cerrar: Routes("cerrar")
    object cambiar_password: Routes("cambiar passowrd")

    object materiaRiesgo: Routes("lista_materia_riesgo")
    object registroEstudianteRiesgo: Routes("registro_estudiante_riesgo")
    object listaEstudianteRiesgo: Routes("lista_estudiante_riesgo")
    object registroNotas: Routes("registro_nota_estudiante")
    object notaFinalEstudiante: Routes("nota_final_estudiante")
    object estudiante: Routes("estudiante")
    object RegistroPermiso: Routes("registro_permiso")
    object RegistroObservacion: Routes("registro_observacion")
    object VerPermiso: Routes("ver_permiso")
    object Kardex: Routes("kardex")
    object Diagnostico: Routes("diagnostico")
    object crudDirector: Routes("crud_director")
    object crudCurso: Routes("crud_curso")
    object crudMateria: Routes("crud_materia")
    object crudAsignacionMateria: Routes("crud_asignacion_materia")
    object crudEstudiante: Routes("crud_estudiante")
    object crudTrimestre: Routes("crud_trimestre")
    object crudProfesor: Routes("crud_profesor")
    object crudSecretario: Routes("crud_secretario")
    object crudAsignacionAsesor: Routes("crud_asignacion_asesor")

    object inicio: Routes("inicio")


}
