/*
 * Declares the HTTP endpoints the app calls as a Retrofit interface whose implementation Retrofit
 * generates at runtime, with each relative path resolved against the base URL of the Retrofit
 * instance that creates the service. Every call is a suspend function, so it runs inside a
 * coroutine while Retrofit performs the request asynchronously. Methods returning a model or list
 * hand back the decoded body and throw on a non-2xx status. Methods returning Response<String> let
 * the caller check the status and read the body as text. Path values bind by the name in @Path,
 * not by the Kotlin parameter name.
 */
package com.garnotra.kardexdigital.network

import com.garnotra.kardexdigital.model.AsignacionAsesorProfesorEliminarRequest
import com.garnotra.kardexdigital.model.AsignacionAsesorProfesorRequest
import com.garnotra.kardexdigital.model.AsignacionAsesorProfesorResponse
import com.garnotra.kardexdigital.model.AsignacionMateriaEliminarRequest
import com.garnotra.kardexdigital.model.AsignacionMateriaRequest
import com.garnotra.kardexdigital.model.AsignacionMateriaResponse
import com.garnotra.kardexdigital.model.CambiarPasswordRequest
import com.garnotra.kardexdigital.model.CursoCrearRequest
import com.garnotra.kardexdigital.model.CursoModificarRequest
import com.garnotra.kardexdigital.model.CursoResponse
import com.garnotra.kardexdigital.model.DirectorCrearRequest
import com.garnotra.kardexdigital.model.DirectorModificarRequest
import com.garnotra.kardexdigital.model.DirectorResponse
import com.garnotra.kardexdigital.model.Estudiante2Response
import com.garnotra.kardexdigital.model.EstudianteCrearRequest
import com.garnotra.kardexdigital.model.EstudianteEspecialidadTecnicaRequest
import com.garnotra.kardexdigital.model.EstudianteModificarRequest
import com.garnotra.kardexdigital.model.EstudianteNotaResponse
import com.garnotra.kardexdigital.model.EstudianteResponse
import com.garnotra.kardexdigital.model.EstudianteRiesgoResponse
import com.garnotra.kardexdigital.model.FichaPedagogicaRequest
import com.garnotra.kardexdigital.model.GestionCrearRequest
import com.garnotra.kardexdigital.model.GestionModificarRequest
import com.garnotra.kardexdigital.model.GestionResponse
import com.garnotra.kardexdigital.model.HabilitarAppResponse
import com.garnotra.kardexdigital.model.HomeRequest
import com.garnotra.kardexdigital.model.HomeResponse
import com.garnotra.kardexdigital.model.ListaEstudianteNotaResponse
import com.garnotra.kardexdigital.model.ListaEstudianteRiesgoResponse
import com.garnotra.kardexdigital.model.LoginRequest
import com.garnotra.kardexdigital.model.LoginResponse
import com.garnotra.kardexdigital.model.MateriaRequest
import com.garnotra.kardexdigital.model.MateriaResponse
import com.garnotra.kardexdigital.model.MateriaRiesgoEstudianteResponse
import com.garnotra.kardexdigital.model.NotaFinalEstudianteResponse
import com.garnotra.kardexdigital.model.ObservacionEstudianteResponse
import com.garnotra.kardexdigital.model.PermisoEstudianteResponse
import com.garnotra.kardexdigital.model.PreguntaFichaResponse
import com.garnotra.kardexdigital.model.ProfesorCrearRequest
import com.garnotra.kardexdigital.model.ProfesorModificarRequest
import com.garnotra.kardexdigital.model.ProfesorResponse
import com.garnotra.kardexdigital.model.RegistroEstudianteNotaRequest
import com.garnotra.kardexdigital.model.RegistroEstudianteRiesgoRequest
import com.garnotra.kardexdigital.model.RegistroObservacionNotificacionRequest
import com.garnotra.kardexdigital.model.RegistroObservacionRequest
import com.garnotra.kardexdigital.model.RegistroObservacionResponse
import com.garnotra.kardexdigital.model.RegistroPermisoRequest
import com.garnotra.kardexdigital.model.ResetearPasswordRequest
import com.garnotra.kardexdigital.model.SeccionFicha
import com.garnotra.kardexdigital.model.SecretarioCrearRequest
import com.garnotra.kardexdigital.model.SecretarioModificarRequest
import com.garnotra.kardexdigital.model.SecretarioResponse
import com.garnotra.kardexdigital.model.TokenRequest
import com.garnotra.kardexdigital.model.TrimestreCrearRequest
import com.garnotra.kardexdigital.model.TrimestreModificarRequest
import com.garnotra.kardexdigital.model.TrimestreResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Some paths are shared between methods and told apart only by HTTP verb. For example,
 * profesor/{id} is read by obtenerCursoAsesor with GET and written by modificarProfesor with POST,
 * and gestion/{id} is modified with POST but removed with DELETE. The verb annotation is therefore
 * part of what selects the endpoint.
 */
interface ApiService {

    /**
     * Returns the decoded LoginResponse directly, so any non-2xx status surfaces as an
     * HttpException rather than as a value, and callers need a try/catch around it.
     */
    @POST("login")
    suspend fun login(@Body request: LoginRequest):LoginResponse

    @POST("update/datos/{id}")
    suspend fun cambiarPassword(@Path("id") id: Int, @Body request: CambiarPasswordRequest): Response<String>

    @POST("update/datos/usuario/{id}")
    suspend fun resetearPassword(@Path("id") id: Int, @Body request: ResetearPasswordRequest): Response<String>

    /**
     * Together with resetearNumIntentos below, this shares the update/datos/usuario prefix with
     * resetearPassword but adds a fixed literal segment before {id}. With id 7 they request
     * update/datos/usuario/3/7 and update/datos/usuario/2/7 rather than update/datos/usuario/7.
     */
    @POST("update/datos/usuario/3/{id}")
    suspend fun actualizarToken(@Path("id") id: Int, @Body request: TokenRequest): Response<String>

    @POST("update/datos/usuario/2/{id}")
    suspend fun resetearNumIntentos(@Path("id") id: Int): Response<String>

    /**
     * Fetches data with POST because the query is sent as a HomeRequest body rather than as path
     * segments. The result is the decoded list, not a Response wrapper.
     */
    @POST("curso/materia")
    suspend fun cursos(@Body request: HomeRequest):List<HomeResponse>

    /**
     * Path values are positional in the URL and all three are Int, so swapping arguments compiles
     * but sends other values. materiaRiesgoEstudiante(5, 2, 1) requests
     * listar/materia/riesgo/estudiante/trimestre/5/2/1 with est 5, tri 2 and id_gestion 1.
     */
    @GET("listar/materia/riesgo/estudiante/trimestre/{est}/{tri}/{id_gestion}")
    suspend fun materiaRiesgoEstudiante(@Path("est") est:Int, @Path("tri") tri:Int, @Path("id_gestion") id_gestion: Int):List<MateriaRiesgoEstudianteResponse>

    @POST("registro/estudiante/riesgo")
    suspend fun registrarRiesgo(@Body request: RegistroEstudianteRiesgoRequest): Response<String>

    @GET("estudiante/{id}")
    suspend fun estudiante(@Path("id") id: Int): List<EstudianteResponse>

    /**
     * Shares the estudiantes/curso prefix with estudiantes() but inserts a fixed segment 2 and
     * decodes into Estudiante2Response instead of EstudianteResponse, so the two calls are not
     * interchangeable.
     */
    @GET("estudiantes/curso/2/{id}")
    suspend fun obtenerEstudiantes(@Path("id") id: Int):List<Estudiante2Response>

    @POST("registro/estudiante/nota")
    suspend fun registrarNota(@Body request: RegistroEstudianteNotaRequest): Response<String>

    @GET("listar/nota/materia/estudiante/trimestre/{est}/{tri}/{id_gestion}")
    suspend fun notaFinalEstudiante(@Path("est") est:Int, @Path("tri") tri:Int, @Path("id_gestion") id_gestion: Int):List<NotaFinalEstudianteResponse>

    @GET("estudiantes/curso/{id}")
    suspend fun estudiantes(@Path("id") id: Int): List<EstudianteResponse>

    @GET("permiso/estudiante/{id}/{id_gestion}")
    suspend fun permisoEstudiante(@Path("id") id: Int, @Path("id_gestion") id_gestion: Int):List<PermisoEstudianteResponse>

    @POST("permiso/estudiante")
    suspend fun registrarPermisoEstudiante(@Body request: RegistroPermisoRequest): Response<String>

    /**
     * Unlike the other registration calls, this one returns a decoded RegistroObservacionResponse,
     * so an error status throws instead of being returned. The body must also match that type for
     * the converter to fill it.
     */
    @POST("registro/observacion")
    suspend fun registroObservacion(@Body request: RegistroObservacionRequest): RegistroObservacionResponse

    @DELETE("observacion/{id}")
    suspend fun eliminarObservacion(@Path("id") id: Int): Response<String>

    /**
     * Posts to registro/observacion/{id}, which differs from registroObservacion's path only by
     * the trailing id, and sends a RegistroObservacionNotificacionRequest body for that id.
     */
    @POST("registro/observacion/{id}")
    suspend fun actualizarNotificacion(@Path("id") id: Int, @Body request: RegistroObservacionNotificacionRequest): Response<String>

    @GET("observaciones/estudiante/{id}")
    suspend fun obsEstudiante(@Path("id") id: Int):List<ObservacionEstudianteResponse>

    @GET("gestiones")
    suspend fun obtenerGestiones(): List<GestionResponse>

    @GET("gestiones2")
    suspend fun obtenerGestiones2(): List<GestionResponse>

    @POST("gestion")
    suspend fun crearGestion(@Body request: GestionCrearRequest): Response<String>

    @POST("gestion/{id}")
    suspend fun modificarGestion(
        @Path("id") id: Int,
        @Body request: GestionModificarRequest
    ): Response<String>

    @DELETE("gestion/{id}")
    suspend fun eliminarGestion(@Path("id") id: Int): Response<String>

    /**
     * Returns Response<String> from a GET, so the body arrives as raw text for the caller to
     * interpret, and the status code is readable without an exception.
     */
    @GET("profesor/{id}")
    suspend fun obtenerCursoAsesor(@Path("id") id: Int): Response<String>

    @GET("ficha/pedagogica/estudiante/{id}")
    suspend fun obtenerFichaEstudiante(@Path("id") id: Int): List<SeccionFicha>

    @GET("materias")
    suspend fun obtenerMaterias(): List<MateriaResponse>

    @GET("directores")
    suspend fun obtenerDirectores(): List<DirectorResponse>

    @POST("director")
    suspend fun crearDirector(@Body request: DirectorCrearRequest): Response<String>

    @POST("director/{id}")
    suspend fun modificarDirector(
        @Path("id") id: Int,
        @Body request: DirectorModificarRequest
    ): Response<String>

    @GET("cursos")
    suspend fun obtenerCursos(): List<CursoResponse>

    @POST("curso")
    suspend fun crearCurso(@Body request: CursoCrearRequest): Response<String>

    @POST("curso/{id}")
    suspend fun modificarCurso(
        @Path("id") id: Int,
        @Body request: CursoModificarRequest
    ): Response<String>

    @DELETE("curso/{id}")
    suspend fun eliminarCurso(@Path("id") id: Int): Response<String>

    @POST("materia")
    suspend fun crearMateria(@Body request: MateriaRequest): Response<String>

    @POST("materia/{id}")
    suspend fun modificarMateria(
        @Path("id") id: Int,
        @Body request: MateriaRequest
    ): Response<String>

    @DELETE("materia/{id}")
    suspend fun eliminarMateria(@Path("id") id: Int): Response<String>

    @POST("secretario")
    suspend fun crearSecretario(@Body request: SecretarioCrearRequest): Response<String>

    @GET("secretarios")
    suspend fun obtenerSecretarios(): List<SecretarioResponse>

    @POST("secretario/{id}")
    suspend fun modificarSecretario(
        @Path("id") id: Int,
        @Body request: SecretarioModificarRequest
    ): Response<String>

    @POST("profesor")
    suspend fun crearProfesor(@Body request: ProfesorCrearRequest): Response<String>

    @POST("profesor/{id}")
    suspend fun modificarProfesor(
        @Path("id") id: Int,
        @Body request: ProfesorModificarRequest
    ): Response<String>

    @GET("profesores")
    suspend fun obtenerProfesores(): List<ProfesorResponse>

    @POST("estudiantes/especialidad/tecnica")
    suspend fun estudiantesEspecialidadTecnica(@Body request: EstudianteEspecialidadTecnicaRequest):List<EstudianteResponse>

    @POST("estudiante")
    suspend fun crearEstudiante(@Body request: EstudianteCrearRequest): Response<String>

    @POST("estudiante/{id}")
    suspend fun modificarEstudiante(
        @Path("id") id: Int,
        @Body request: EstudianteModificarRequest
    ): Response<String>

    /**
     * Decodes a single TrimestreResponse rather than a list, so the body must be one object;
     * obtenerTrimestres below returns the whole list.
     */
    @GET("trimestre/habilitado")
    suspend fun obtenerTrimestre(): TrimestreResponse

    @GET("trimestres")
    suspend fun obtenerTrimestres(): List<TrimestreResponse>

    @POST("trimestre")
    suspend fun crearTrimestre(@Body request: TrimestreCrearRequest): Response<String>

    @POST("trimestre/{id}")
    suspend fun modificarTrimestre(
        @Path("id") id: Int,
        @Body request: TrimestreModificarRequest
    ): Response<String>

    @DELETE("trimestre/{id}")
    suspend fun eliminarTrimestre(@Path("id") id: Int): Response<String>

    /**
     * Each assignment change below is sent as POST with a request body and no path parameter, so
     * the path suffix alone selects the operation. The adviser ones use asesor4, asesor3 and
     * asesor2, and the subject ones use cursoD, cursoU and curso. modificarAsignacion and
     * crearAsignacion take the same AsignacionMateriaRequest type and differ only by that suffix.
     */
    @POST("asignacion/asesor4")
    suspend fun eliminarAsignacionAsesor(@Body request: AsignacionAsesorProfesorEliminarRequest): Response<String>

    @POST("asignacion/materia/cursoD")
    suspend fun eliminarAsignacion(@Body request: AsignacionMateriaEliminarRequest): Response<String>

    @POST("asignacion/materia/cursoU")
    suspend fun modificarAsignacion(@Body request: AsignacionMateriaRequest): Response<String>

    @POST("asignacion/materia/curso")
    suspend fun crearAsignacion(@Body request: AsignacionMateriaRequest): Response<String>

    @GET("asignaciones/{id_gestion}")
    suspend fun obtenerAsignaciones(@Path("id_gestion") id: Int): List<AsignacionMateriaResponse>

    @GET("asignaciones/asesor/{id_gestion}")
    suspend fun obtenerAsignacionesAsesor(@Path("id_gestion") id: Int): List<AsignacionAsesorProfesorResponse>

    @POST("asignacion/asesor3")
    suspend fun modificarAsignacionAsesor(@Body request: AsignacionAsesorProfesorRequest): Response<String>

    @POST("asignacion/asesor2")
    suspend fun crearAsignacionAsesor(@Body request: AsignacionAsesorProfesorRequest): Response<String>

    @GET("preguntas")
    suspend fun obtenerPreguntas(): List<PreguntaFichaResponse>

    @POST("ficha/pedagogica/estudiante")
    suspend fun registrarFicha(@Body request: FichaPedagogicaRequest): Response<String>

    /**
     * Decodes one HabilitarAppResponse object from habilitaciones, not a list, so an error status
     * throws.
     */
    @GET("habilitaciones")
    suspend fun obtenerHabilitacion(): HabilitarAppResponse

    /**
     * Takes five Int path values in the order tri, us, curso, materia, id_gestion. For example,
     * tri 1, us 9, curso 3, materia 12 and id_gestion 2 give
     * listar/estudiante/riesgo/trimestre/curso/1/9/3/12/2. notaEstudianteExistentes below takes
     * the same five values in the same order.
     */
    @GET("listar/estudiante/riesgo/trimestre/curso/{tri}/{us}/{curso}/{materia}/{id_gestion}")
    suspend fun riesgoEstudianteExistentes(@Path("tri") tri:Int, @Path("us") us:Int, @Path("curso") curso:Int, @Path("materia") materia:Int, @Path("id_gestion") id_gestion: Int):List<EstudianteRiesgoResponse>

    @GET("listar/estudiante/nota/trimestre/curso/{tri}/{us}/{curso}/{materia}/{id_gestion}")
    suspend fun notaEstudianteExistentes(@Path("tri") tri:Int, @Path("us") us:Int, @Path("curso") curso:Int, @Path("materia") materia:Int, @Path("id_gestion") id_gestion: Int):List<EstudianteNotaResponse>

    /**
     * Path order here is id, num, curso, id_gestion. obtenerEstudianteNota below has the same
     * first three segments but no id_gestion, so it takes only three arguments.
     */
    @GET("listar/estudiante/riesgo/trimestre/materia/{id}/{num}/{curso}/{id_gestion}")
    suspend fun obtenerEstudianteRiesgo(@Path("id") id: Int, @Path("num") num: Int, @Path("curso") curso: Int, @Path("id_gestion") id_gestion: Int): List<ListaEstudianteRiesgoResponse>

    @GET("listar/estudiante/nota/trimestre/materia/{id}/{num}/{curso}")
    suspend fun obtenerEstudianteNota(@Path("id") id: Int, @Path("num") num: Int, @Path("curso") curso: Int): List<ListaEstudianteNotaResponse>

}
