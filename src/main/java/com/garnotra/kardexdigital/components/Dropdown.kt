package com.garnotra.kardexdigital.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/**
 * Selector de solo lectura: muestra el elemento elegido y despliega la lista al tocarlo.
 *
 * @param items Elementos que se pueden elegir.
 * @param selectedItem Elemento elegido, o null si todavía no hay ninguno.
 * @param onItemSelected Recibe el elemento que el usuario elige.
 * @param label Etiqueta del campo.
 * @param itemToString Texto con que se muestra cada elemento.
 * @param isError Marca el campo como erróneo.
 * @param supportingText Texto de ayuda o de error bajo el campo.
 */
@Composable
fun <T> Dropdown(
    items: List<T>,
    selectedItem: T?,
    onItemSelected: (T) -> Unit,
    label: String,
    itemToString: (T) -> String,
    isError: Boolean = false,
    supportingText: (@Composable () -> Unit)? = null
) {
    var expanded by remember { mutableStateOf(false) }
    ExposedDropdownMenuBox(expanded = expanded, onExpandedChange = { expanded = it }) {
        OutlinedTextField(
            value = selectedItem?.let(itemToString) ?: "",
            onValueChange = {},
            readOnly = true,
            label = { Text(label) },
            isError = isError,
            supportingText = supportingText,
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
            modifier = Modifier.menuAnchor(MenuAnchorType.PrimaryNotEditable).fillMaxWidth()
        )
        ExposedDropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            items.forEach { item ->
                DropdownMenuItem(
                    text = { Text(itemToString(item)) },
                    onClick = {
                        onItemSelected(item)
                        expanded = false
                    }
                )
            }
        }
    }
}

/**
 * Selector de varios elementos con casillas. Cada cambio entrega la lista completa de los
 * elegidos; los elementos se comparan por su clave, no por instancia.
 */
@Composable
fun <T> DropdownCheckbox(
    items: List<T>,
    selectedItems: List<T>,
    onItemToggled: (List<T>) -> Unit,
    label: String,
    itemLabel: (T) -> String,
    itemKey: (T) -> Any,
    isError: Boolean = false,
    supportingText: (@Composable () -> Unit)? = null
) {
    var expanded by remember { mutableStateOf(false) }
    val clavesElegidas = selectedItems.map(itemKey).toSet()
    ExposedDropdownMenuBox(expanded = expanded, onExpandedChange = { expanded = it }) {
        OutlinedTextField(
            value = selectedItems.joinToString(", ", transform = itemLabel),
            onValueChange = {},
            readOnly = true,
            label = { Text(label) },
            isError = isError,
            supportingText = supportingText,
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
            modifier = Modifier.menuAnchor(MenuAnchorType.PrimaryNotEditable).fillMaxWidth()
        )
        ExposedDropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            items.forEach { item ->
                val elegido = itemKey(item) in clavesElegidas
                val alternar = {
                    onItemToggled(
                        if (elegido) selectedItems.filter { itemKey(it) != itemKey(item) }
                        else selectedItems + item
                    )
                }
                DropdownMenuItem(
                    text = {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Checkbox(checked = elegido, onCheckedChange = { alternar() })
                            Text(itemLabel(item))
                        }
                    },
                    onClick = alternar
                )
            }
        }
    }
}
