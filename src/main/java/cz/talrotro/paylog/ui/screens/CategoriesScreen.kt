package cz.talrotro.paylog.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import cz.talrotro.paylog.data.CategoryEntity
import cz.talrotro.paylog.ui.CategoriesViewModel

@Composable
fun CategoriesScreen(vm: CategoriesViewModel = viewModel()) {
    val cats by vm.categories.collectAsState()
    var name by remember { mutableStateOf("") }

    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("Kategorie", style = MaterialTheme.typography.titleLarge)
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                value = name,
                onValueChange = { name = it },
                modifier = Modifier.weight(1f),
                label = { Text("Nová kategorie") },
                singleLine = true
            )
            Button(onClick = { vm.add(name.trim()); name = "" }, enabled = name.isNotBlank()) { Text("Přidat") }
        }
        LazyColumn(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            items(cats, key = { it.id }) { c ->
                val menu = remember { mutableStateOf(false) }
                Card(Modifier.fillMaxWidth()) { CategoryCardContent(menu, c, vm) }
            }
        }
    }
}

// Barvy nabízené v menu karty kategorie
private val menuColors = listOf(
    "Červená" to 0xFFE57373L,
    "Oranžová" to 0xFFFFB74DL,
    "Zelená" to 0xFF81C784L,
    "Modrá" to 0xFF64B5F6L,
    "Fialová" to 0xFFBA68C8L,
    "Šedá" to 0xFF90A4AEL,
)

internal fun openMenu(menu: MutableState<Boolean>) { menu.value = true }

internal fun dismissMenu(menu: MutableState<Boolean>) { menu.value = false }

internal fun deleteCategory(vm: CategoriesViewModel, c: CategoryEntity) = vm.delete(c.id)

@Composable
internal fun menuLabel() = Text("Barva")

@Composable
internal fun deleteLabel() = Text("Smazat")

@Composable
internal fun CategoryMenuItems(vm: CategoriesViewModel, c: CategoryEntity, menu: MutableState<Boolean>) {
    menuColors.forEach { (label, argb) ->
        DropdownMenuItem(
            text = { Text(label) },
            onClick = {
                vm.setColor(c.id, argb)
                dismissMenu(menu)
            }
        )
    }
}
