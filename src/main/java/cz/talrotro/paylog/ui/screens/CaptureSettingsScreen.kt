/*
 * Builds the capture settings screen from state flows on CaptureSettingsViewModel and
 * CategoriesViewModel, so each flow update recomposes it. The app list is filtered locally by a
 * search query and an "only selected" toggle before display. LazyColumn shows fixed section items
 * first, then one row per filtered app. AppIcon turns an installed app's icon into a bitmap and
 * caches it per package name.
 */
package cz.talrotro.paylog.ui.screens

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import cz.talrotro.paylog.ui.AppChoice
import cz.talrotro.paylog.ui.CaptureSettingsViewModel
import cz.talrotro.paylog.ui.CategoriesViewModel

@Composable
fun CaptureSettingsScreen(vm: CaptureSettingsViewModel = viewModel()) {
    val ctx = LocalContext.current
    val apps by vm.apps.collectAsState()
    val expenseWords by vm.expenseWords.collectAsState()
    val incomeWords by vm.incomeWords.collectAsState()
    val autoAdd by vm.autoAdd.collectAsState()

    var query by remember { mutableStateOf("") }
    var onlySelected by remember { mutableStateOf(true) } // default ON

    val catVm: CategoriesViewModel = viewModel()
    val expenseCats by catVm.categories.collectAsState()
    val rules by vm.rules.collectAsState()



    // Sequence+toList avoids intermediate lists
    val filtered = apps.asSequence()
        .filter { if (onlySelected) it.isSelected else true }
        .filter {
            // A blank query keeps every app; otherwise the label or package name must contain it
            // case-insensitively, e.g. "MAIL" matches the label "Email".
            query.isBlank() ||
                    it.label.contains(query, ignoreCase = true) ||
                    it.packageName.contains(query, ignoreCase = true)
        }
        .toList()


    LazyColumn(
        Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item { captureHeader() }
        item { permissionSection(ctx) }
        item { autoAddSection(autoAdd, vm) }

        item { wordsSection(expenseWords, vm, incomeWords) }
        item { categoriesSection(expenseCats, vm, rules)}
        item { appsHeader(filtered, query, { query = it }, onlySelected, { onlySelected = it }, apps) }

        // Package names key the rows so they keep identity as the filter changes; duplicate keys
        // would make LazyColumn throw.
        items(
            items = filtered,
            key = { app: AppChoice -> app.packageName }
        ) { app -> appRow(app, vm) }
    }

}

@Composable
fun AppIcon(packageName: String, modifier: Modifier = Modifier) {
    val pm = LocalContext.current.packageManager
    // Rebuilt only when packageName changes; runCatching turns any failure, such as a missing
    // package, into null.
    val bmp = remember(packageName) {
        runCatching {
            val d = pm.getApplicationIcon(packageName)
            // Drawables without intrinsic size report -1, and createBitmap rejects non-positive
            // sizes, so -1 becomes 1.
            val b = Bitmap.createBitmap(
                d.intrinsicWidth.coerceAtLeast(1),
                d.intrinsicHeight.coerceAtLeast(1),
                Bitmap.Config.ARGB_8888
            )
            val c = Canvas(b)
            d.setBounds(0, 0, c.width, c.height)
            d.draw(c)
            b
        }.getOrNull()
    }
    // A null bitmap draws nothing, with no placeholder.
    if (bmp != null) {
        Image(
            bitmap = bmp.asImageBitmap(),
            contentDescription = null,                // decorative
            modifier = modifier                        // use passed size/mods
        )
    }
}
