package com.garnotra.kardexdigital.screen

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.garnotra.kardexdigital.model.EstudianteResponse
import com.garnotra.kardexdigital.model.LoginResponse
import com.garnotra.kardexdigital.model.ObservacionEstudianteResponse
import com.garnotra.kardexdigital.viewmodel.KardexEstudianteViewModel
import kotlin.jvm.internal.Ref

/**
 * Everything captured here is passed unchanged to kardexEstudianteScreenItems, with the list scope
 * last. Because administrador is a Ref, the list reads its current element each time it is built.
 */
internal class KardexEstudianteScreenExternalLambda9 public constructor(
  private val titulo: String,
  private val observaciones: List<ObservacionEstudianteResponse>,
  private val estudiante: EstudianteResponse,
  private val filtradas: List<Any?>,
  private val mostrarDialogo: MutableState<*>,
  private val filtro: MutableState<*>,
  private val opciones: List<Any?>,
  private val administrador: Ref.ObjectRef<LoginResponse?>,
  private val kardexViewModel: KardexEstudianteViewModel,
  private val exportLauncher: ManagedActivityResultLauncher<*, *>,
) : (LazyListScope) -> Unit {
  public override fun invoke(scope: LazyListScope) {
    kardexEstudianteScreenItems(titulo, observaciones, estudiante, filtradas, mostrarDialogo,
        filtro, opciones, administrador, kardexViewModel, exportLauncher, scope)
  }
}
