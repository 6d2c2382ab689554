// The in-memory store of the backend stand-in: the tables of the school's server as plain Kotlin
// lists, read whole from seed.json by Gson (the JSON keys are these field names) and changed only
// by the handlers in BackendServer.kt.
package stubs.backend

import com.garnotra.kardexdigital.model.FichaPedagogicaRequest
import com.garnotra.kardexdigital.model.HabilitarAppResponse
import com.garnotra.kardexdigital.model.PreguntaFichaResponse
import com.google.gson.Gson
import java.io.File

class Gestion(var id_gestion: Int = 0, var nombre_gestion: Int? = null, var estado_gestion: Int? = 0)

class Trimestre(
    var id_trimestre: Int = 0, var nombre_trimestre: String = "",
    var habilitar_llenado: String = "0", var habilitar_citacion: String = "0"
)

class Curso(var id_curso: Int = 0, var nombre_curso: String = "", var estado_curso: String = "1")

class Materia(var id_materia: Int = 0, var nombre_materia: String = "", var area_materia: String = "")

/** Every account; usuario is the login name (the CI for accounts the app creates). */
class Usuario(
    var id_usuario: Int = 0, var usuario: String = "", var password: String = "", var rol: String = "",
    var nombre_usuario: String = "", var ap_paterno_usuario: String? = null, var ap_materno_usuario: String? = null,
    var estado: String = "1", var num_intentos: Int = 0, var token_usuario: String? = null,
    /** tipo_director or tipo_secretario. */
    var tipo: String = "",
    /** HUMANIDADES or TECNICA, for teachers. */
    var area_profesor: String = ""
) {
    fun nombreCompleto() = listOfNotNull(nombre_usuario, ap_paterno_usuario, ap_materno_usuario)
        .filter { it.isNotBlank() }.joinToString(" ")
}

class Estudiante(
    var id_estudiante: Int = 0, var nombre_estudiante: String = "",
    var ap_paterno_estudiante: String? = null, var ap_materno_estudiante: String? = null,
    var celular_papa: String? = null, var celular_mama: String? = null,
    var id_curso: Int = 0, var id_especialidad_materia: Int = 0, var id_padre_familia: Int = 0, var id_gestion: Int = 0
) {
    fun nombreCompleto() = listOfNotNull(nombre_estudiante, ap_paterno_estudiante, ap_materno_estudiante)
        .filter { it.isNotBlank() }.joinToString(" ")
}

/** One row per profesor, materia, curso and gestión. */
class AsignacionMateria(var id_profesor: Int = 0, var id_materia: Int = 0, var id_curso: Int = 0, var id_gestion: Int = 0)

/** The adviser of a course: at most one per profesor and gestión. */
class AsignacionAsesor(var id_profesor: Int = 0, var id_curso: Int = 0, var id_gestion: Int = 0)

/** Risk flags of one student in one materia, trimestre and gestión, as a teacher recorded them. */
class Riesgo(
    var id_profesor: Int = 0, var id_trimestre: Int = 0, var id_materia: Int = 0, var id_gestion: Int = 0,
    var id_estudiante: Int = 0, var no_asiste_regularmente: Boolean = false, var incumple_tareas: Boolean = false,
    var notas_bajas: Boolean = false, var nota_preliminar: Int? = null
) {
    fun enRiesgo() = no_asiste_regularmente || incumple_tareas || notas_bajas
}

class Nota(
    var id_profesor: Int = 0, var id_trimestre: Int = 0, var id_materia: Int = 0, var id_gestion: Int = 0,
    var id_estudiante: Int = 0, var nota_final: Int? = null
)

class Observacion(
    var id_observacion: Int = 0, var id_profesor: Int = 0, var id_estudiante: Int = 0, var id_materia: Int = 0,
    var descripcion_observacion: String = "", var estado_notificacion: String = "", var id_gestion: Int = 0,
    /** dd/MM/yyyy, the layout KardexEstudianteScreen cuts the year and month from. */
    var fecha_observacion: String = ""
)

class Permiso(
    var id_permiso: Int = 0, var nombre_familiar: String = "", var area_permiso: String = "", var num_dias: String = "",
    var fecha_inicio_permiso: String = "", var fecha_final_permiso: String = "", var motivo: String = "",
    var id_secretario: Int = 0, var id_estudiante: Int = 0, var id_gestion: Int = 0
)

/** The whole store. seed.json has exactly this shape; lists it leaves out start empty. */
class Store(
    var gestiones: MutableList<Gestion> = mutableListOf(),
    var trimestres: MutableList<Trimestre> = mutableListOf(),
    var cursos: MutableList<Curso> = mutableListOf(),
    var materias: MutableList<Materia> = mutableListOf(),
    var usuarios: MutableList<Usuario> = mutableListOf(),
    var estudiantes: MutableList<Estudiante> = mutableListOf(),
    var asignaciones: MutableList<AsignacionMateria> = mutableListOf(),
    var asesores: MutableList<AsignacionAsesor> = mutableListOf(),
    /** The ficha's sections with their questions (respuesta is not used here). */
    var preguntas: MutableList<PreguntaFichaResponse> = mutableListOf(),
    /** Saved fichas: one entry per student, the answers by id_pregunta. */
    var fichas: MutableList<FichaPedagogicaRequest> = mutableListOf(),
    var habilitacion: HabilitarAppResponse = HabilitarAppResponse(1, "KARDEX DIGITAL", 1),
    var riesgos: MutableList<Riesgo> = mutableListOf(),
    var notas: MutableList<Nota> = mutableListOf(),
    var observaciones: MutableList<Observacion> = mutableListOf(),
    var permisos: MutableList<Permiso> = mutableListOf()
) {
    fun usuario(id: Int) = usuarios.find { it.id_usuario == id }
    fun curso(id: Int) = cursos.find { it.id_curso == id }
    fun materia(id: Int) = materias.find { it.id_materia == id }
    fun estudiante(id: Int) = estudiantes.find { it.id_estudiante == id }

    /** The current gestiones: those enabled, the newest first (the app takes the first). */
    fun gestionesActuales() = gestiones.filter { it.estado_gestion == 1 }
        .sortedByDescending { it.nombre_gestion ?: 0 }

    fun gestionActual(): Int = gestionesActuales().firstOrNull()?.id_gestion ?: 0

    companion object {
        /** seed.json relative to the working directory (the project root), or -Dkardex.seed. */
        fun seedFile() = File(System.getProperty("kardex.seed", "stubs/backend/seed.json"))

        fun load(gson: Gson): Store = seedFile().reader(Charsets.UTF_8).use { gson.fromJson(it, Store::class.java) }
    }
}

fun <T> List<T>.nextId(id: (T) -> Int) = (maxOfOrNull(id) ?: 0) + 1
