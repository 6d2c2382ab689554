/*
 * Keeps the current session's selections as Compose observable state: logged-in user, course,
 * student, trimester, citation data and the list of gestiones. Each setter builds a new model
 * object from its arguments and replaces the stored value. Replacing the value lets composables
 * that read it recompose. Other view models get this same instance through their factories and
 * read these fields. Fields start null, or empty for the list, until their setter runs, so readers
 * must handle that.
 */
package com.garnotra.kardexdigital.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel

import com.garnotra.kardexdigital.model.DatosCitacion
import com.garnotra.kardexdigital.model.EstudianteResponse
import com.garnotra.kardexdigital.model.GestionResponse
import com.garnotra.kardexdigital.model.HomeResponse
import com.garnotra.kardexdigital.model.LoginResponse
import com.garnotra.kardexdigital.model.TrimestreResponse

class SharedViewModel : ViewModel() {
    var usuario by mutableStateOf<LoginResponse?>(null)

    var curso by mutableStateOf<HomeResponse?>(null)

    var estudiante by mutableStateOf<EstudianteResponse?>(null)

    var trimestre by mutableStateOf<TrimestreResponse?>(null)

    var datosCitacion by mutableStateOf<DatosCitacion?>(null)

    /**
     * Only setGestiones can replace this list; VerPermisoEstudianteViewModel reads the id_gestion
     * of its first element.
     */
    var listaGestiones by mutableStateOf<List<GestionResponse>>(emptyList())
        private set

    /**
     * Replaces the whole usuario object rather than changing fields, so any composable reading
     * usuario sees the new values at once.
     */
    fun setUserData(id: Int, name: String, role: String, num_intentos: Int, token: String?, token_usuario: String?) {
        usuario = LoginResponse(id, name, role, num_intentos, token, token_usuario)
    }

    fun setCursoData(id_curso: Int, nombre_curso: String, id_materia: Int, descripcion: String, estado: String) {
        curso = HomeResponse(id_curso, nombre_curso, id_materia, descripcion, estado)
    }

    fun setEstudianteData(id_estudiante: Int, nombre_estudiante: String, contacto_papa: String?, contacto_mama: String?) {
        estudiante=EstudianteResponse(id_estudiante, nombre_estudiante, contacto_papa, contacto_mama)
    }

    fun setTrimestreData(id_trimestre: Int, nombre_trimestre: String, habilitar_llenado: String, habilitar_citacion: String) {
        trimestre=TrimestreResponse(id_trimestre, nombre_trimestre, habilitar_llenado, habilitar_citacion)
    }

    fun setCitacionData(numMaterias: String, fechaCitacion: String, horaCitacion: String) {
        datosCitacion=DatosCitacion(numMaterias, fechaCitacion, horaCitacion)
    }

    fun setGestiones(lista: List<GestionResponse>) {
        listaGestiones=lista
    }
}
