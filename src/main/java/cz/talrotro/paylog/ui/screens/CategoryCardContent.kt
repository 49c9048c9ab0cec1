/*
 * Draws the body of one category card: a header row with a colour dot, the category name and two
 * text buttons, and a dropdown menu below it. The row and the dropdown share the same `menu`
 * state, so the menu button and the dropdown's dismiss handler act on what the dropdown reads to
 * decide whether it shows.
 */
package cz.talrotro.paylog.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import cz.talrotro.paylog.data.CategoryEntity
import cz.talrotro.paylog.ui.CategoriesViewModel

@Composable
fun ColumnScope.CategoryCardContent(
    menu: MutableState<Boolean>,
    c: CategoryEntity,
    vm: CategoriesViewModel
) {
    // The row comes first and the dropdown after it, with 8dp spacing between them.
    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        CategoryRow(menu, c, vm)
        CategoryDropdown(menu, c, vm)
    }
}

@Composable
private fun CategoryRow(menu: MutableState<Boolean>, c: CategoryEntity, vm: CategoriesViewModel) {
    // SpaceBetween pushes the name group to the start and the buttons to the end.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
        Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // The colour value is read as packed ARGB.
            Box(Modifier.size(14.dp).background(Color(c.colorArgb), CircleShape))
            Text(c.name, style = MaterialTheme.typography.titleMedium)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // This gets the same state object that sets the dropdown's `expanded` flag.
            TextButton(onClick = { openMenu(menu) }) { menuLabel() }
            TextButton(onClick = { deleteCategory(vm, c) }) { deleteLabel() }
        }
    }
}

@Composable
private fun CategoryDropdown(menu: MutableState<Boolean>, c: CategoryEntity, vm: CategoriesViewModel) {
    // Reading `menu.value` here makes the menu recompose whenever that state changes. A tap
    // outside the menu or a back press calls `onDismissRequest`.
    DropdownMenu(
        expanded = menu.value,
        onDismissRequest = { dismissMenu(menu) }
    ) { CategoryMenuItems(vm, c, menu) }
}
