/*
 * Shows the pending items from one view model, with the expense categories from another, both
 * collected as Compose state. Each item gets a card whose content comes from
 * CapturedScreenCardContent, which receives the view model, the item, that item's picker state and
 * the category state.
 */
package cz.talrotro.paylog.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import cz.talrotro.paylog.data.CategoryEntity
import cz.talrotro.paylog.ui.CapturedViewModel
import cz.talrotro.paylog.ui.CategoriesViewModel

@Composable
fun CapturedScreen(
    vm: CapturedViewModel = viewModel(),
    catVm: CategoriesViewModel = viewModel()
) {
    // Delegated with by, so items is read as a plain list, while expenseCats stays a State object
    // handed on unread.
    val items by vm.pending.collectAsState()
    val expenseCats = catVm.categories.collectAsState()

    Column(
        Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text("Zachycené", style = MaterialTheme.typography.titleLarge)
        if (items.isEmpty()) {
            Text("Nic k potvrzení.")
            // Returning early leaves only the title and the empty-list message inside the column.
            return
        }

        LazyColumn(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // Keying by id keeps each item's remembered picker state with that item when others
            // are removed or reordered.
            items(items, key = { it.id }) { item ->
                // Per-item category picker state
                val catMenu = remember { mutableStateOf(false) }
                val selected = remember { mutableStateOf<CategoryEntity?>(null) }

                // CapturedScreenCardContent returns a function, which is invoked here with the
                // card's ColumnScope receiver.
                Card(Modifier.fillMaxWidth()) { CapturedScreenCardContent(vm, item, selected, catMenu, expenseCats)(this) }
            }
        }
    }
}
