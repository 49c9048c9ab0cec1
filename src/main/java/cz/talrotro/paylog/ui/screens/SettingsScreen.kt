/*
 * Three composables each render a column of two fixed texts, a heading in the theme's titleLarge
 * style and one line of body text, and none takes parameters or holds state.
 */
package cz.talrotro.paylog.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Settings screen
@Composable
fun SettingsScreen() {
    // The 16dp padding goes on every side, and the column stacks its children top to bottom.
    Column(Modifier.padding(16.dp)) {
        Text("Nastavení", style = MaterialTheme.typography.titleLarge)
        Text("Placeholder: notifikace (výběr bank, klíčová slova), motiv, zálohy.")
    }
}

// Rozpočty: zatím jen popis obrazovky
@Composable
fun BudgetsScreen() {
    Column(Modifier.padding(16.dp)) {
        Text("Rozpočty", style = MaterialTheme.typography.titleLarge)
        Text("Placeholder: rozpočty zatím bez funkcí.")
    }
}

// Export: zatím jen popis obrazovky
@Composable
fun ExportScreen() {
    // The layout matches the two screens above.
    Column(Modifier.padding(16.dp)) {
        Text("Export", style = MaterialTheme.typography.titleLarge)
        Text("Placeholder: export zatím bez funkcí.")
    }
}
