package cz.talrotro.paylog.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import cz.talrotro.paylog.data.CaptureRuleEntity
import cz.talrotro.paylog.data.CategoryEntity
import cz.talrotro.paylog.ui.CaptureSettingsViewModel

// Obsah karty s pravidly; ColumnScope.() -> Unit z něj dělá rozšíření
// nad kontextem sloupce karty.
@Composable
fun ColumnScope.CaptureSettingsColumnContent(
    expenseCats: State<List<CategoryEntity>>,
    viewModel: CaptureSettingsViewModel,
    rules: State<List<CaptureRuleEntity>>,
) {
    // Hlavní Column čte svisle: nadpis, hint, výběr, tlačítka, seznam.
    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text("Kategorie podle klíčových slov", style = MaterialTheme.typography.titleMedium)
        Text("Např. „penny“ → Jídlo. Platí pro výdaje.")

        // Stav formuláře: rozepsané klíčové slovo a konkrétní id vybrané kategorie.
        val keyword = remember { mutableStateOf("") }
        // These states use remember, not rememberSaveable. The typed keyword, the open menu and
        // the selection are therefore lost when the activity is recreated, for example on
        // rotation.
        val menuOpen = remember { mutableStateOf(false) }
        // The initial id is taken only on first composition. If the category list is empty then,
        // the id stays null until a category is picked from the menu, and a later-loaded list does
        // not change it. With that null the rule is not saved.
        val selectedCatId = remember { mutableStateOf(expenseCats.value.firstOrNull()?.id) }
        // This is recomputed on every recomposition. If the selected id is no longer in the list,
        // or is still null, the button shows the placeholder instead of a stale name.
        val selectedCatName = expenseCats.value
            .firstOrNull { it.id == selectedCatId.value }?.name
            ?: "Vyber kategorii"

        // Pole pro klíčové slovo.
        OutlinedTextField(
            value = keyword.value,
            onValueChange = { keyword.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Klíčové slovo") },
            singleLine = true,
        )

        // Tlačítko s názvem vybrané kategorie otevírá rozbalovací nabídku
        // ze seznamu výdajových kategorií.
        TextButton(
            onClick = { menuOpen.value = true },
            content = {
                Text(selectedCatName)
            },
        )

        // Výběr položky uloží id kategorie do lokálního stavu a menu zavře.
        DropdownMenu(
            expanded = menuOpen.value,
            onDismissRequest = { menuOpen.value = false },
            content = {
                expenseCats.value.forEach { cat ->
                    DropdownMenuItem(
                        text = { Text(cat.name) },
                        onClick = {
                            selectedCatId.value = cat.id
                            menuOpen.value = false
                        },
                    )
                }
            },
        )

        // ViewModel převádí dvojici (klíčové slovo, id kategorie) na pravidlo.
        TextButton(
            onClick = {
                selectedCatId.value?.let { viewModel.addKeywordRule(keyword.value, it) }
                keyword.value = ""
            },
            content = {
                Text("Uložit pravidlo")
            },
        )

        // UI se pouze větví: žádná pravidla, nebo výpis všech položek.
        if (rules.value.isEmpty()) {
            // This appears only when the rule list is empty. It does not depend on the category
            // list, so rules stay listed even with no expense categories.
            Text("Zatím žádná pravidla.")
        } else {
            // Pro každé uložené pravidlo vykreslí text a tlačítko pro smazání.
            rules.value.forEach { p ->
                val catName = expenseCats.value.firstOrNull { it.id == p.categoryId }?.name ?: "(kategorie?)"
                // Položka seznamu: text vlevo, tlačítko vpravo.
                Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
                    // Vzor: klíčové slovo + název kategorie.
                    Text("„${p.pattern}“ → $catName", modifier = Modifier.weight(1f))
                    // Only the rule's id is passed for removal, not its pattern. A rule
                    // whose category is missing from the list still shows, with "(kategorie?)",
                    // and can be deleted.
                    TextButton(onClick = { viewModel.deleteRule(p.id) }) { Text("Smazat") } }
            }
        }
    }
}
