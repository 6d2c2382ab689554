// Backend stand-in for Kardex Digital: a small HTTP server (JDK HttpServer) that takes the place of
// the school's server, which cannot be had. It answers every call of
// src/main/java/com/garnotra/kardexdigital/network/ApiService.kt at its path and method, doing the
// work on an in-memory store (Store.kt) loaded from stubs/backend/seed.json at start and on reset().
// Nothing is written back to disk. Calls that return Response<String> answer plain text; the others
// answer JSON built from the app's model classes, so the field names are the app's.
// Start it with `fun main` (port 8080, see there) or, from tests, BackendServer.start() on a free port.
package stubs.backend

import com.garnotra.kardexdigital.model.*
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.UUID

/**
 * Every request goes through handle, which picks among the routes registered in init by method,
 * segment count and literal segments, binds the {placeholder} segments to names, reads the body,
 * and then runs the handler while holding lock, so handlers, start and reset never touch the store
 * at the same time. A handler rejects a call by throwing HttpError, which handle sends back as
 * plain text with that status, and any other exception becomes a 400 whose text includes the
 * exception. The store field is replaced as a whole by start and reset, so handlers read it
 * through that field on each call. A second start while serving only returns the bound port.
 */
object BackendServer {
    private val gson: Gson = GsonBuilder().serializeNulls().create()
    private var server: HttpServer? = null
    private val lock = Any()
    private var store = Store()

    /** Loads the seed and starts serving on [port] (0: a free one). Returns the bound port. */
    fun start(port: Int = 0): Int = synchronized(lock) {
        server?.let { return it.address.port }
        store = Store.load(gson)
        val s = HttpServer.create(InetSocketAddress(port), 0)
        s.createContext("/") { handle(it) }
        s.start()
        server = s
        s.address.port
    }

    /** Stops serving. (Outside the lock: HttpServer.stop waits for a handler that may want it.) */
    fun stop() {
        val s = synchronized(lock) { server.also { server = null } }
        s?.stop(0)
    }

    /** Throws away everything stored since the start and reloads the seed. */
    fun reset() = synchronized(lock) { store = Store.load(gson) }

    // ---------------------------------------------------------------- plumbing

    private class Reply(val status: Int, val type: String, val body: String)
    private class HttpError(val status: Int, message: String) : Exception(message)
    private class Call(val params: Map<String, String>, val body: String) {
        fun int(name: String): Int = params[name]?.toIntOrNull() ?: throw HttpError(400, "Parámetro inválido: $name")
    }
    private class Route(val method: String, val parts: List<String>, val handler: (Call) -> Reply)

    private val routes = mutableListOf<Route>()
    private fun route(method: String, path: String, handler: (Call) -> Reply) {
        routes += Route(method, path.split("/"), handler)
    }
    private fun get(path: String, h: (Call) -> Reply) = route("GET", path, h)
    private fun post(path: String, h: (Call) -> Reply) = route("POST", path, h)
    private fun delete(path: String, h: (Call) -> Reply) = route("DELETE", path, h)

    private fun text(s: String, status: Int = 200) = Reply(status, "text/plain; charset=utf-8", s)
    private fun json(o: Any?) = Reply(200, "application/json; charset=utf-8", gson.toJson(o))
    private fun notFound(what: String): Nothing = throw HttpError(404, "No encontrado: $what")
    private fun conflict(msg: String): Nothing = throw HttpError(409, msg)
    private inline fun <reified T> Call.body(): T =
        gson.fromJson(body, T::class.java) ?: throw HttpError(400, "Falta el cuerpo de la petición")

    /** Null-safe view of a field Gson may have left null although Kotlin declares it non-null. */
    private fun s(x: String?): String = x ?: ""

    private fun handle(ex: HttpExchange) {
        val reply = try {
            val path = ex.requestURI.path.trim('/').split("/")
            // Of the routes that match, the one with the fewest placeholders: POST curso/materia
            // before POST curso/{id}.
            val r = routes.filter { r ->
                r.method == ex.requestMethod && r.parts.size == path.size &&
                    r.parts.indices.all { i -> r.parts[i].startsWith("{") || r.parts[i] == path[i] }
            }.minByOrNull { r -> r.parts.count { it.startsWith("{") } }
            if (r == null) {
                text("No existe ${ex.requestMethod} /${path.joinToString("/")}", 404)
            } else {
                val params = r.parts.indices.filter { r.parts[it].startsWith("{") }
                    .associate { r.parts[it].trim('{', '}') to path[it] }
                val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
                synchronized(lock) { r.handler(Call(params, body)) }
            }
        } catch (e: HttpError) {
            text(e.message ?: "", e.status)
        } catch (e: Exception) {
            text("Petición inválida: $e", 400)
        }
        val bytes = reply.body.toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", reply.type)
        ex.sendResponseHeaders(reply.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) } else ex.close()
    }

    // ---------------------------------------------------------------- views of the store

    private fun cursoResp(c: Curso) = CursoResponse(c.id_curso, c.nombre_curso, c.estado_curso)
    private fun materiaResp(m: Materia) = MateriaResponse(m.id_materia, m.nombre_materia, m.area_materia)
    private fun nombreMateria(id: Int) = store.materia(id)?.nombre_materia ?: "GENERAL"

    /** The course the profesor advises in gestión [g], or null. */
    private fun cursoAsesor(idProfesor: Int, g: Int) =
        store.asesores.find { it.id_profesor == idProfesor && it.id_gestion == g }?.id_curso

    private fun profesorResp(u: Usuario) = ProfesorResponse(
        u.id_usuario, u.estado, u.area_profesor, u.usuario, u.nombre_usuario,
        u.ap_paterno_usuario ?: "", u.ap_materno_usuario ?: "", cursoAsesor(u.id_usuario, store.gestionActual()) ?: 0
    )

    /** Students' names as lists show them: surnames first, then the name. */
    private fun nombreLista(e: Estudiante) =
        listOfNotNull(e.ap_paterno_estudiante, e.ap_materno_estudiante, e.nombre_estudiante)
            .filter { it.isNotBlank() }.joinToString(" ")

    private fun estudiantesDeCurso(idCurso: Int) =
        store.estudiantes.filter { it.id_curso == idCurso }.sortedBy { nombreLista(it) }

    private fun estudianteResp(e: Estudiante) =
        EstudianteResponse(e.id_estudiante, nombreLista(e), e.celular_papa, e.celular_mama)

    private fun usuariosDeRol(rol: String) = store.usuarios.filter { it.rol == rol }

    private fun nuevoUsuario(ci: String, rol: String, nombre: String, paterno: String?, materno: String?,
                             tipo: String = "", area: String = ""): Usuario {
        if (ci.isBlank()) throw HttpError(400, "Falta el CI")
        if (store.usuarios.any { it.usuario == ci }) conflict("Ya existe una cuenta con el CI $ci")
        val u = Usuario(store.usuarios.nextId { it.id_usuario }, ci, ci, rol, nombre, paterno, materno,
            tipo = tipo, area_profesor = area)
        store.usuarios += u
        return u
    }

    private fun cuenta(id: Int, rol: (String) -> Boolean): Usuario =
        store.usuario(id)?.takeIf { rol(it.rol) } ?: notFound("Usuario $id")

    private fun esProfesor(rol: String) = rol.startsWith("PROFESOR-AREA:")

    private fun hoy() = LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))

    /** Names of the materias in which the student has a risk flag in trimestre [tri], gestión [g]. */
    private fun materiasEnRiesgo(idEst: Int, tri: Int, g: Int) = store.riesgos
        .filter { it.id_estudiante == idEst && it.id_trimestre == tri && it.id_gestion == g && it.enRiesgo() }
        .map { nombreMateria(it.id_materia) }.distinct()

    /** Names of the materias with a failing mark (below 51 of 100) in trimestre [tri], gestión [g]. */
    private fun materiasReprobadas(idEst: Int, tri: Int, g: Int) = store.notas
        .filter { it.id_estudiante == idEst && it.id_trimestre == tri && it.id_gestion == g && (it.nota_final ?: 100) < 51 }
        .map { nombreMateria(it.id_materia) }.distinct()

    // ---------------------------------------------------------------- the calls of ApiService

    init {
        // ----- session and accounts
        post("login") { c ->
            val r = c.body<LoginRequest>()
            val u = store.usuarios.find { it.usuario == s(r.usuario) }
                ?: return@post json(LoginResponse(0, "", "ERROR", 0, null, null))
            // The count sent is the one before this attempt: the app blocks when it is above 3, so
            // four failures are reported as wrong passwords and the fifth try shows "blocked".
            val previos = u.num_intentos
            when {
                u.password != s(r.password) -> {
                    u.num_intentos++
                    json(LoginResponse(u.id_usuario, u.nombreCompleto(), "ERROR", previos, null, null))
                }
                u.estado != "1" -> json(LoginResponse(u.id_usuario, u.nombreCompleto(), "ERROR", previos, null, null))
                previos > 3 -> json(LoginResponse(u.id_usuario, u.nombreCompleto(), u.rol, previos, null, u.token_usuario))
                else -> {
                    u.num_intentos = 0
                    json(LoginResponse(u.id_usuario, u.nombreCompleto(), u.rol, 0, UUID.randomUUID().toString(), u.token_usuario))
                }
            }
        }
        post("update/datos/{id}") { c ->
            val u = store.usuario(c.int("id")) ?: notFound("Usuario")
            val p = s(c.body<CambiarPasswordRequest>().password)
            if (p.isBlank()) throw HttpError(400, "Falta la contraseña")
            u.password = p
            text("Contraseña actualizada")
        }
        post("update/datos/usuario/{id}") { c ->
            val u = store.usuario(c.int("id")) ?: notFound("Usuario")
            // The new password is the person's CI, as for an account the app creates.
            u.password = s(c.body<ResetearPasswordRequest>().ci_usuario).ifBlank { u.usuario }
            text("Contraseña restablecida")
        }
        post("update/datos/usuario/3/{id}") { c ->
            val u = store.usuario(c.int("id")) ?: notFound("Usuario")
            u.token_usuario = c.body<TokenRequest>().token_usuario
            text("Token actualizado")
        }
        post("update/datos/usuario/2/{id}") { c ->
            val u = store.usuario(c.int("id")) ?: notFound("Usuario")
            u.num_intentos = 0
            text("Usuario desbloqueado")
        }
        get("habilitaciones") { json(store.habilitacion) }

        // ----- home: the courses of a user
        post("curso/materia") { c ->
            val r = c.body<HomeRequest>()
            val u = store.usuario(r.id_usuario) ?: notFound("Usuario")
            val lista = when {
                esProfesor(u.rol) -> store.asignaciones
                    .filter { it.id_profesor == u.id_usuario && it.id_gestion == r.id_gestion }
                    .mapNotNull { a ->
                        val cu = store.curso(a.id_curso) ?: return@mapNotNull null
                        HomeResponse(cu.id_curso, cu.nombre_curso, a.id_materia, nombreMateria(a.id_materia), cu.estado_curso)
                    }.sortedWith(compareBy({ it.id_curso }, { it.id_materia }))
                // A parent gets one entry per child: id_curso holds the student's id.
                u.rol == "PADRE_FAMILIA" -> store.estudiantes
                    .filter { it.id_padre_familia == u.id_usuario && it.id_gestion == r.id_gestion }
                    .map { e ->
                        val cu = store.curso(e.id_curso)
                        HomeResponse(e.id_estudiante, e.nombreCompleto(), 0, cu?.nombre_curso ?: "", cu?.estado_curso ?: "0")
                    }
                u.rol in listOf("SECRETARIO", "DIRECTOR", "ADMINISTRADOR") -> store.cursos.map { cu ->
                    HomeResponse(cu.id_curso, cu.nombre_curso, 0,
                        "${store.estudiantes.count { it.id_curso == cu.id_curso }} estudiantes", cu.estado_curso)
                }
                else -> emptyList()
            }
            json(lista)
        }

        // ----- students
        get("estudiante/{id}") { c -> json(listOfNotNull(store.estudiante(c.int("id"))).map { estudianteResp(it) }) }
        get("estudiantes/curso/{id}") { c -> json(estudiantesDeCurso(c.int("id")).map { estudianteResp(it) }) }
        get("estudiantes/curso/2/{id}") { c ->
            json(estudiantesDeCurso(c.int("id")).map { e ->
                val p = store.usuario(e.id_padre_familia)
                Estudiante2Response(e.id_estudiante, e.nombre_estudiante, e.ap_paterno_estudiante, e.ap_materno_estudiante,
                    e.celular_papa, e.celular_mama, e.id_curso, e.id_especialidad_materia, e.id_padre_familia,
                    p?.usuario ?: "", p?.nombre_usuario ?: "", p?.ap_paterno_usuario ?: "", p?.ap_materno_usuario ?: "")
            })
        }
        post("estudiantes/especialidad/tecnica") { c ->
            val r = c.body<EstudianteEspecialidadTecnicaRequest>()
            // The app sends the course's name and, in id_especialidad_materia, the course's id.
            val cursos = store.cursos.filter { it.nombre_curso == s(r.nombre_curso) }.map { it.id_curso }
            json(store.estudiantes.filter { it.id_curso in cursos && it.id_curso == r.id_especialidad_materia }
                .sortedBy { nombreLista(it) }.map { estudianteResp(it) })
        }
        post("estudiante") { c ->
            val r = c.body<EstudianteCrearRequest>()
            if (s(r.nombre_estudiante).isBlank()) throw HttpError(400, "Falta el nombre")
            store.curso(r.id_curso) ?: notFound("Curso")
            // The tutor's account is found by CI, or created with the CI as user and password.
            val ci = s(r.ci_tutor)
            val padre = store.usuarios.find { it.usuario == ci }
                ?.also { if (it.rol != "PADRE_FAMILIA") conflict("El CI $ci pertenece a otra cuenta") }
                ?: nuevoUsuario(ci, "PADRE_FAMILIA", s(r.nombre_tutor), r.ap_paterno_tutor, r.ap_materno_tutor)
            store.estudiantes += Estudiante(store.estudiantes.nextId { it.id_estudiante }, r.nombre_estudiante,
                r.ap_paterno_estudiante, r.ap_materno_estudiante, r.celular_papa, r.celular_mama, r.id_curso,
                r.id_especialidad_materia, padre.id_usuario, r.id_gestion)
            text("Estudiante registrado")
        }
        post("estudiante/{id}") { c ->
            val e = store.estudiante(c.int("id")) ?: notFound("Estudiante")
            val r = c.body<EstudianteModificarRequest>()
            store.curso(r.id_curso) ?: notFound("Curso")
            e.nombre_estudiante = s(r.nombre_estudiante).ifBlank { e.nombre_estudiante }
            e.ap_paterno_estudiante = r.ap_paterno_estudiante; e.ap_materno_estudiante = r.ap_materno_estudiante
            e.celular_papa = r.celular_papa; e.celular_mama = r.celular_mama
            e.id_curso = r.id_curso; e.id_especialidad_materia = r.id_especialidad_materia; e.id_gestion = r.id_gestion
            text("Estudiante actualizado")
        }

        // ----- risk flags and marks
        post("registro/estudiante/riesgo") { c ->
            val r = c.body<RegistroEstudianteRiesgoRequest>()
            for (e in r.estudiantes) {
                store.riesgos.removeAll { it.id_profesor == r.id_profesor && it.id_trimestre == r.id_trimestre &&
                    it.id_materia == r.id_materia && it.id_gestion == r.id_gestion && it.id_estudiante == e.id_estudiante }
                store.riesgos += Riesgo(r.id_profesor, r.id_trimestre, r.id_materia, r.id_gestion, e.id_estudiante,
                    e.no_asiste_regularmente, e.incumple_tareas, e.notas_bajas, e.nota_preliminar)
            }
            text("Registro de riesgo guardado")
        }
        post("registro/estudiante/nota") { c ->
            val r = c.body<RegistroEstudianteNotaRequest>()
            for (e in r.estudiantes) {
                store.notas.removeAll { it.id_profesor == r.id_profesor && it.id_trimestre == r.id_trimestre &&
                    it.id_materia == r.id_materia && it.id_gestion == r.id_gestion && it.id_estudiante == e.id_estudiante }
                store.notas += Nota(r.id_profesor, r.id_trimestre, r.id_materia, r.id_gestion, e.id_estudiante, e.nota_final)
            }
            text("Notas guardadas")
        }
        get("listar/estudiante/riesgo/trimestre/curso/{tri}/{us}/{curso}/{materia}/{id_gestion}") { c ->
            val enCurso = store.estudiantes.filter { it.id_curso == c.int("curso") }.associateBy { it.id_estudiante }
            json(store.riesgos.filter { it.id_trimestre == c.int("tri") && it.id_profesor == c.int("us") &&
                    it.id_materia == c.int("materia") && it.id_gestion == c.int("id_gestion") && it.id_estudiante in enCurso }
                .map { r -> EstudianteRiesgoResponse(r.id_estudiante, nombreLista(enCurso.getValue(r.id_estudiante)),
                    if (r.no_asiste_regularmente) 1 else 0, if (r.incumple_tareas) 1 else 0, if (r.notas_bajas) 1 else 0,
                    r.nota_preliminar) })
        }
        get("listar/estudiante/nota/trimestre/curso/{tri}/{us}/{curso}/{materia}/{id_gestion}") { c ->
            val enCurso = store.estudiantes.filter { it.id_curso == c.int("curso") }.associateBy { it.id_estudiante }
            json(store.notas.filter { it.id_trimestre == c.int("tri") && it.id_profesor == c.int("us") &&
                    it.id_materia == c.int("materia") && it.id_gestion == c.int("id_gestion") && it.id_estudiante in enCurso }
                .map { n -> EstudianteNotaResponse(n.id_estudiante, nombreLista(enCurso.getValue(n.id_estudiante)), n.nota_final) })
        }
        get("listar/materia/riesgo/estudiante/trimestre/{est}/{tri}/{id_gestion}") { c ->
            json(store.riesgos.filter { it.id_estudiante == c.int("est") && it.id_trimestre == c.int("tri") &&
                    it.id_gestion == c.int("id_gestion") && it.enRiesgo() }
                .map { r -> MateriaRiesgoEstudianteResponse(nombreMateria(r.id_materia), if (r.no_asiste_regularmente) 1 else 0,
                    if (r.incumple_tareas) 1 else 0, if (r.notas_bajas) 1 else 0, r.nota_preliminar) })
        }
        get("listar/nota/materia/estudiante/trimestre/{est}/{tri}/{id_gestion}") { c ->
            json(store.notas.filter { it.id_estudiante == c.int("est") && it.id_trimestre == c.int("tri") &&
                    it.id_gestion == c.int("id_gestion") }
                .map { NotaFinalEstudianteResponse(nombreMateria(it.id_materia), it.nota_final) })
        }
        get("listar/estudiante/riesgo/trimestre/materia/{id}/{num}/{curso}/{id_gestion}") { c ->
            json(estudiantesDeCurso(c.int("curso")).mapNotNull { e ->
                val m = materiasEnRiesgo(e.id_estudiante, c.int("id"), c.int("id_gestion"))
                if (m.isEmpty() || m.size < c.int("num")) null
                else ListaEstudianteRiesgoResponse(e.id_estudiante, e.nombre_estudiante, e.ap_paterno_estudiante,
                    e.ap_materno_estudiante, e.celular_papa, e.celular_mama, m.joinToString(", "), m.size.toString())
            })
        }
        get("listar/estudiante/nota/trimestre/materia/{id}/{num}/{curso}") { c ->
            json(estudiantesDeCurso(c.int("curso")).mapNotNull { e ->
                val m = materiasReprobadas(e.id_estudiante, c.int("id"), store.gestionActual())
                if (m.isEmpty() || m.size < c.int("num")) null
                else ListaEstudianteNotaResponse(e.id_estudiante, e.nombre_estudiante, e.ap_paterno_estudiante,
                    e.ap_materno_estudiante, e.celular_papa, e.celular_mama, m.joinToString(", "), m.size.toString())
            })
        }

        // ----- observations and permissions
        post("registro/observacion") { c ->
            val r = c.body<RegistroObservacionRequest>()
            store.estudiante(r.id_estudiante) ?: notFound("Estudiante")
            val o = Observacion(store.observaciones.nextId { it.id_observacion }, r.id_profesor, r.id_estudiante,
                r.id_materia, s(r.descripcion_observacion), s(r.estado_notificacion), r.id_gestion, hoy())
            store.observaciones += o
            json(RegistroObservacionResponse(o.id_observacion))
        }
        post("registro/observacion/{id}") { c ->
            val o = store.observaciones.find { it.id_observacion == c.int("id") } ?: notFound("Observación")
            o.estado_notificacion = s(c.body<RegistroObservacionNotificacionRequest>().estado_notificacion)
            text("Notificación actualizada")
        }
        get("observaciones/estudiante/{id}") { c ->
            json(store.observaciones.filter { it.id_estudiante == c.int("id") }.map { o ->
                ObservacionEstudianteResponse(o.id_observacion, o.fecha_observacion,
                    store.usuario(o.id_profesor)?.nombreCompleto() ?: "", nombreMateria(o.id_materia),
                    o.descripcion_observacion, o.estado_notificacion)
            })
        }
        delete("observacion/{id}") { c ->
            if (!store.observaciones.removeAll { it.id_observacion == c.int("id") }) notFound("Observación")
            text("Observación eliminada")
        }
        post("permiso/estudiante") { c ->
            val r = c.body<RegistroPermisoRequest>()
            store.estudiante(r.id_estudiante) ?: notFound("Estudiante")
            store.permisos += Permiso(store.permisos.nextId { it.id_permiso }, s(r.nombre_familiar), s(r.area_permiso),
                s(r.num_dias), s(r.fecha_inicio_permiso), s(r.fecha_final_permiso), s(r.motivo), r.id_secretario,
                r.id_estudiante, r.id_gestion)
            text("Permiso registrado")
        }
        get("permiso/estudiante/{id}/{id_gestion}") { c ->
            json(store.permisos.filter { it.id_estudiante == c.int("id") && it.id_gestion == c.int("id_gestion") }.map { p ->
                val fechas = if (p.fecha_final_permiso.isBlank() || p.fecha_final_permiso == p.fecha_inicio_permiso)
                    p.fecha_inicio_permiso else "${p.fecha_inicio_permiso} al ${p.fecha_final_permiso}"
                PermisoEstudianteResponse(p.area_permiso, p.num_dias, fechas, p.motivo, p.nombre_familiar)
            })
        }

        // ----- ficha pedagógica
        get("preguntas") {
            json(store.preguntas.map { sec ->
                PreguntaFichaResponse(sec.id_seccion, sec.nombre_seccion,
                    sec.preguntas.map { Pregunta(it.id_pregunta, it.enunciado, it.tipo_control, it.opciones) })
            })
        }
        get("ficha/pedagogica/estudiante/{id}") { c ->
            val respuestas = store.fichas.find { it.id_estudiante == c.int("id") }?.preguntas
                ?.associate { it.id_pregunta to it.respuesta } ?: emptyMap()
            json(store.preguntas.mapNotNull { sec ->
                val ps = sec.preguntas.filter { it.id_pregunta in respuestas }
                    .map { PreguntaFicha(it.id_pregunta, it.enunciado, it.tipo_control, it.opciones, respuestas[it.id_pregunta]) }
                if (ps.isEmpty()) null else SeccionFicha(sec.id_seccion, sec.nombre_seccion, ps)
            })
        }
        post("ficha/pedagogica/estudiante") { c ->
            val r = c.body<FichaPedagogicaRequest>()
            store.estudiante(r.id_estudiante) ?: notFound("Estudiante")
            store.fichas.removeAll { it.id_estudiante == r.id_estudiante }
            store.fichas += FichaPedagogicaRequest(r.id_estudiante, r.preguntas.map { RespuestaFichaRequest(it.id_pregunta, s(it.respuesta)) })
            text("Ficha registrada")
        }

        // ----- gestiones and trimestres
        get("gestiones") { json(store.gestiones.sortedByDescending { it.nombre_gestion ?: 0 }
            .map { GestionResponse(it.id_gestion, it.nombre_gestion, it.estado_gestion) }) }
        get("gestiones2") { json(store.gestionesActuales().map { GestionResponse(it.id_gestion, it.nombre_gestion, it.estado_gestion) }) }
        post("gestion") { c ->
            val n = c.body<GestionCrearRequest>().nombre_gestion ?: throw HttpError(400, "Falta el año de la gestión")
            if (store.gestiones.any { it.nombre_gestion == n }) conflict("La gestión $n ya existe")
            store.gestiones += Gestion(store.gestiones.nextId { it.id_gestion }, n, 0)
            text("Gestión registrada")
        }
        post("gestion/{id}") { c ->
            val g = store.gestiones.find { it.id_gestion == c.int("id") } ?: notFound("Gestión")
            val r = c.body<GestionModificarRequest>()
            r.nombre_gestion?.let { g.nombre_gestion = it }
            r.estado_gestion?.let { g.estado_gestion = it }
            text("Gestión actualizada")
        }
        delete("gestion/{id}") { c ->
            if (!store.gestiones.removeAll { it.id_gestion == c.int("id") }) notFound("Gestión")
            text("Gestión eliminada")
        }
        get("trimestre/habilitado") {
            // The latest trimestre with a flag on; with none on, the last one (both flags off).
            val t = store.trimestres.lastOrNull { it.habilitar_llenado == "1" || it.habilitar_citacion == "1" }
                ?: store.trimestres.lastOrNull() ?: notFound("Trimestre")
            json(TrimestreResponse(t.id_trimestre, t.nombre_trimestre, t.habilitar_llenado, t.habilitar_citacion))
        }
        get("trimestres") { json(store.trimestres.map { TrimestreResponse(it.id_trimestre, it.nombre_trimestre, it.habilitar_llenado, it.habilitar_citacion) }) }
        post("trimestre") { c ->
            val n = s(c.body<TrimestreCrearRequest>().nombre_trimestre)
            if (n.isBlank()) throw HttpError(400, "Falta el nombre")
            store.trimestres += Trimestre(store.trimestres.nextId { it.id_trimestre }, n)
            text("Trimestre registrado")
        }
        post("trimestre/{id}") { c ->
            val t = store.trimestres.find { it.id_trimestre == c.int("id") } ?: notFound("Trimestre")
            val r = c.body<TrimestreModificarRequest>()
            t.nombre_trimestre = s(r.nombre_trimestre).ifBlank { t.nombre_trimestre }
            r.habilitar_llenado?.let { t.habilitar_llenado = it.toString() }
            r.habilitar_citacion?.let { t.habilitar_citacion = it.toString() }
            text("Trimestre actualizado")
        }
        delete("trimestre/{id}") { c ->
            if (!store.trimestres.removeAll { it.id_trimestre == c.int("id") }) notFound("Trimestre")
            text("Trimestre eliminado")
        }

        // ----- cursos and materias
        get("cursos") { json(store.cursos.map { cursoResp(it) }) }
        post("curso") { c ->
            val n = s(c.body<CursoCrearRequest>().nombre_curso)
            if (n.isBlank()) throw HttpError(400, "Falta el nombre")
            store.cursos += Curso(store.cursos.nextId { it.id_curso }, n, "1")
            text("Curso registrado")
        }
        post("curso/{id}") { c ->
            val cu = store.curso(c.int("id")) ?: notFound("Curso")
            val r = c.body<CursoModificarRequest>()
            cu.nombre_curso = s(r.nombre_curso).ifBlank { cu.nombre_curso }
            r.estado_curso?.let { cu.estado_curso = it.toString() }
            text("Curso actualizado")
        }
        delete("curso/{id}") { c ->
            val id = c.int("id")
            if (!store.cursos.removeAll { it.id_curso == id }) notFound("Curso")
            store.asignaciones.removeAll { it.id_curso == id }
            store.asesores.removeAll { it.id_curso == id }
            text("Curso eliminado")
        }
        get("materias") { json(store.materias.map { materiaResp(it) }) }
        post("materia") { c ->
            val r = c.body<MateriaRequest>()
            if (s(r.nombre_materia).isBlank()) throw HttpError(400, "Falta el nombre")
            store.materias += Materia(store.materias.nextId { it.id_materia }, r.nombre_materia, s(r.area_materia))
            text("Materia registrada")
        }
        post("materia/{id}") { c ->
            val m = store.materia(c.int("id")) ?: notFound("Materia")
            val r = c.body<MateriaRequest>()
            m.nombre_materia = s(r.nombre_materia).ifBlank { m.nombre_materia }
            m.area_materia = s(r.area_materia).ifBlank { m.area_materia }
            text("Materia actualizada")
        }
        delete("materia/{id}") { c ->
            val id = c.int("id")
            if (!store.materias.removeAll { it.id_materia == id }) notFound("Materia")
            store.asignaciones.removeAll { it.id_materia == id }
            text("Materia eliminada")
        }

        // ----- directores, secretarios, profesores
        get("directores") {
            json(usuariosDeRol("DIRECTOR").map { DirectorResponse(it.id_usuario, it.estado, it.usuario, it.nombre_usuario,
                it.ap_paterno_usuario, it.ap_materno_usuario, it.tipo) })
        }
        post("director") { c ->
            val r = c.body<DirectorCrearRequest>()
            nuevoUsuario(s(r.ci_director), "DIRECTOR", s(r.nombre_usuario), r.ap_paterno_usuario, r.ap_materno_usuario, tipo = s(r.tipo_director))
            text("Director registrado")
        }
        post("director/{id}") { c ->
            val u = cuenta(c.int("id")) { it == "DIRECTOR" }
            val r = c.body<DirectorModificarRequest>()
            modificarCuenta(u, r.estado, s(r.ci_director), s(r.nombre_usuario), r.ap_paterno_usuario, r.ap_materno_usuario)
            u.tipo = s(r.tipo_director).ifBlank { u.tipo }
            text("Director actualizado")
        }
        get("secretarios") {
            json(usuariosDeRol("SECRETARIO").map { SecretarioResponse(it.id_usuario, it.estado, it.tipo, it.usuario,
                it.nombre_usuario, it.ap_paterno_usuario ?: "", it.ap_materno_usuario ?: "") })
        }
        post("secretario") { c ->
            val r = c.body<SecretarioCrearRequest>()
            nuevoUsuario(s(r.ci_secretario), "SECRETARIO", s(r.nombre_usuario), r.ap_paterno_usuario, r.ap_materno_usuario, tipo = s(r.tipo_secretario))
            text("Secretario registrado")
        }
        post("secretario/{id}") { c ->
            val u = cuenta(c.int("id")) { it == "SECRETARIO" }
            val r = c.body<SecretarioModificarRequest>()
            modificarCuenta(u, r.estado, s(r.ci_secretario), s(r.nombre_usuario), r.ap_paterno_usuario, r.ap_materno_usuario)
            u.tipo = s(r.tipo_secretario).ifBlank { u.tipo }
            text("Secretario actualizado")
        }
        get("profesores") { json(store.usuarios.filter { esProfesor(it.rol) }.map { profesorResp(it) }) }
        post("profesor") { c ->
            val r = c.body<ProfesorCrearRequest>()
            val area = s(r.area_profesor)
            if (area.isBlank()) throw HttpError(400, "Falta el área")
            nuevoUsuario(s(r.ci_profesor), "PROFESOR-AREA:$area", s(r.nombre_usuario), r.ap_paterno_usuario, r.ap_materno_usuario, area = area)
            text("Profesor registrado")
        }
        post("profesor/{id}") { c ->
            val u = cuenta(c.int("id")) { esProfesor(it) }
            val r = c.body<ProfesorModificarRequest>()
            modificarCuenta(u, r.estado, s(r.ci_profesor), s(r.nombre_usuario), r.ap_paterno_usuario, r.ap_materno_usuario)
            s(r.area_profesor).takeIf { it.isNotBlank() }?.let { u.area_profesor = it; u.rol = "PROFESOR-AREA:$it" }
            text("Profesor actualizado")
        }
        // The id of the course this teacher advises in the current gestión, as text; "0" for none.
        get("profesor/{id}") { c -> text((cursoAsesor(c.int("id"), store.gestionActual()) ?: 0).toString()) }

        // ----- asignaciones
        get("asignaciones/{id_gestion}") { c ->
            json(store.asignaciones.filter { it.id_gestion == c.int("id_gestion") }
                .sortedWith(compareBy({ it.id_profesor }, { it.id_materia }, { it.id_curso }))
                .groupBy { it.id_profesor to it.id_materia }
                .mapNotNull { (k, filas) ->
                    val p = store.usuario(k.first) ?: return@mapNotNull null
                    val m = store.materia(k.second) ?: return@mapNotNull null
                    AsignacionMateriaResponse(profesorResp(p), materiaResp(m),
                        filas.mapNotNull { store.curso(it.id_curso) }.map { cursoResp(it) })
                })
        }
        post("asignacion/materia/curso") { c ->
            val r = c.body<AsignacionMateriaRequest>()
            validarAsignacion(r)
            for (id in r.id_curso) if (store.asignaciones.none { it.id_profesor == r.id_profesor &&
                    it.id_materia == r.id_materia && it.id_curso == id && it.id_gestion == r.id_gestion })
                store.asignaciones += AsignacionMateria(r.id_profesor, r.id_materia, id, r.id_gestion)
            text("Asignación registrada")
        }
        post("asignacion/materia/cursoU") { c ->
            val r = c.body<AsignacionMateriaRequest>()
            validarAsignacion(r)
            // The request does not name the materia being edited: when the teacher has no rows for
            // the materia sent but exactly one other materia in the gestión, that one is replaced.
            val delProfesor = store.asignaciones.filter { it.id_profesor == r.id_profesor && it.id_gestion == r.id_gestion }
            val otras = delProfesor.map { it.id_materia }.distinct()
            val reemplazada = if (r.id_materia in otras || otras.size != 1) r.id_materia else otras.single()
            store.asignaciones.removeAll { it.id_profesor == r.id_profesor && it.id_gestion == r.id_gestion && it.id_materia == reemplazada }
            r.id_curso.distinct().forEach { store.asignaciones += AsignacionMateria(r.id_profesor, r.id_materia, it, r.id_gestion) }
            text("Asignación actualizada")
        }
        post("asignacion/materia/cursoD") { c ->
            val r = c.body<AsignacionMateriaEliminarRequest>()
            if (!store.asignaciones.removeAll { it.id_profesor == r.id_profesor && it.id_materia == r.id_materia && it.id_gestion == r.id_gestion })
                notFound("Asignación")
            text("Asignación eliminada")
        }
        get("asignaciones/asesor/{id_gestion}") { c ->
            json(store.asesores.filter { it.id_gestion == c.int("id_gestion") }.mapNotNull { a ->
                val p = store.usuario(a.id_profesor) ?: return@mapNotNull null
                val cu = store.curso(a.id_curso) ?: return@mapNotNull null
                AsignacionAsesorProfesorResponse(profesorResp(p), cursoResp(cu))
            })
        }
        post("asignacion/asesor2") { c ->
            val r = c.body<AsignacionAsesorProfesorRequest>()
            cuenta(r.id_profesor) { esProfesor(it) }
            store.curso(r.id_curso) ?: notFound("Curso")
            if (cursoAsesor(r.id_profesor, r.id_gestion) != null) conflict("El profesor ya es asesor de un curso")
            if (store.asesores.any { it.id_curso == r.id_curso && it.id_gestion == r.id_gestion }) conflict("El curso ya tiene asesor")
            store.asesores += AsignacionAsesor(r.id_profesor, r.id_curso, r.id_gestion)
            text("Asesor asignado")
        }
        post("asignacion/asesor3") { c ->
            val r = c.body<AsignacionAsesorProfesorRequest>()
            val a = store.asesores.find { it.id_profesor == r.id_profesor && it.id_gestion == r.id_gestion } ?: notFound("Asignación")
            store.curso(r.id_curso) ?: notFound("Curso")
            if (store.asesores.any { it !== a && it.id_curso == r.id_curso && it.id_gestion == r.id_gestion }) conflict("El curso ya tiene asesor")
            a.id_curso = r.id_curso
            text("Asesor actualizado")
        }
        post("asignacion/asesor4") { c ->
            val r = c.body<AsignacionAsesorProfesorEliminarRequest>()
            if (!store.asesores.removeAll { it.id_profesor == r.id_profesor && it.id_gestion == r.id_gestion }) notFound("Asignación")
            text("Asesor eliminado")
        }
    }

    private fun validarAsignacion(r: AsignacionMateriaRequest) {
        cuenta(r.id_profesor) { esProfesor(it) }
        store.materia(r.id_materia) ?: notFound("Materia")
        if (r.id_curso.isEmpty()) throw HttpError(400, "Sin cursos")
        r.id_curso.forEach { store.curso(it) ?: notFound("Curso $it") }
    }

    private fun modificarCuenta(u: Usuario, estado: Int?, ci: String, nombre: String, paterno: String?, materno: String?) {
        if (ci.isNotBlank() && ci != u.usuario) {
            if (store.usuarios.any { it.usuario == ci }) conflict("Ya existe una cuenta con el CI $ci")
            u.usuario = ci
        }
        estado?.let { u.estado = it.toString() }
        u.nombre_usuario = nombre.ifBlank { u.nombre_usuario }
        u.ap_paterno_usuario = paterno; u.ap_materno_usuario = materno
    }
}

/**
 * Starts the stand-in and serves until the process ends, on the port given as first argument, or
 * by -Dkardex.port (exec:java cannot take -Dexec.args here: the pom's android-prepare step reads
 * it too), or 8080.
 */
fun main(args: Array<String>) {
    val port = BackendServer.start((args.getOrNull(0) ?: System.getProperty("kardex.port"))?.toInt() ?: 8080)
    println("Kardex Digital backend stand-in on http://localhost:$port/ (seed: ${Store.seedFile().absolutePath})")
    Thread.currentThread().join()
}
