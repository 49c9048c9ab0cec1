package cz.talrotro.paylog.ui.screens

import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cz.talrotro.paylog.data.CaptureRuleEntity
import cz.talrotro.paylog.data.CategoryEntity
import cz.talrotro.paylog.ui.AppChoice
import cz.talrotro.paylog.ui.CaptureSettingsViewModel

// Části obrazovky CaptureSettingsScreen, každá je jedna položka seznamu.

@Composable
internal fun captureHeader() {
    Text("Zachytávání plateb", style = MaterialTheme.typography.titleLarge)
}

// Bez přístupu k notifikacím nic nezachytíme; tlačítko vede do systémového nastavení.
@Composable
internal fun permissionSection(ctx: Context) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("Přístup k notifikacím", style = MaterialTheme.typography.titleMedium)
            Text("Aplikace čte notifikace jen z vybraných aplikací.")
            Button(onClick = { ctx.startActivity(Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)) }) {
                Text("Otevřít nastavení")
            }
        }
    }
}

@Composable
internal fun autoAddSection(autoAdd: Boolean, vm: CaptureSettingsViewModel) {
    Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
        Text("Automaticky přidávat", modifier = Modifier.weight(1f))
        Switch(checked = autoAdd, onCheckedChange = { vm.setAutoAdd(it) })
    }
}

@Composable
internal fun wordsSection(expenseWords: String, vm: CaptureSettingsViewModel, incomeWords: String) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedTextField(
            value = expenseWords,
            onValueChange = { vm.setExpenseWords(it) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Klíčová slova výdaje (oddělená čárkou)") }
        )
        OutlinedTextField(
            value = incomeWords,
            onValueChange = { vm.setIncomeWords(it) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Klíčová slova příjmu (oddělená čárkou)") }
        )
    }
}

@Composable
internal fun categoriesSection(expenseCats: List<CategoryEntity>, vm: CaptureSettingsViewModel, rules: List<CaptureRuleEntity>) {
    val cats = rememberUpdatedState(expenseCats)
    val ruleList = rememberUpdatedState(rules)
    Card(Modifier.fillMaxWidth()) { CaptureSettingsColumnContent(cats, vm, ruleList) }
}

@Composable
internal fun appsHeader(
    filtered: List<AppChoice>,
    query: String,
    onQueryChange: (String) -> Unit,
    onlySelected: Boolean,
    onOnlySelectedChange: (Boolean) -> Unit,
    apps: List<AppChoice>,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Aplikace (${filtered.size} z ${apps.size})", style = MaterialTheme.typography.titleMedium)
        OutlinedTextField(
            value = query,
            onValueChange = onQueryChange,
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Hledat aplikaci") },
            singleLine = true
        )
        Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
            Text("Jen vybrané")
            Switch(checked = onlySelected, onCheckedChange = onOnlySelectedChange)
        }
    }
}

@Composable
internal fun appRow(app: AppChoice, vm: CaptureSettingsViewModel) {
    Row(Modifier.fillMaxWidth(), Arrangement.spacedBy(10.dp), Alignment.CenterVertically) {
        AppIcon(app.packageName, Modifier.size(32.dp))
        Column(Modifier.weight(1f)) {
            Text(app.label)
            Text(app.packageName, style = MaterialTheme.typography.labelSmall)
        }
        Checkbox(checked = app.isSelected, onCheckedChange = { vm.togglePackage(app.packageName, it) })
    }
}
