/*
 * Builds a form for adding one income or expense entry and hands the result to
 * AddEntryViewModel.save. The form keeps its values in remembered Compose state and recomputes the
 * cents value and save eligibility on every recomposition. The category list comes from the view
 * model's state flow. A category is needed only for expenses, and the first category is picked
 * automatically whenever expense mode has none. Typed amounts go through sanitizeAmount before
 * parseAmountToCents, and the date is changed only through a platform DatePickerDialog.
 */
package cz.talrotro.paylog.ui.screens

import android.app.DatePickerDialog
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import cz.talrotro.paylog.data.CategoryEntity
import cz.talrotro.paylog.ui.AddEntryViewModel
import cz.talrotro.paylog.ui.util.parseAmountToCents
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/**
 * initialIsIncome only seeds the toggle on first composition, because remember ignores later
 * changes to the parameter.
 */
@Composable
fun AddEntryScreen(
    initialIsIncome: Boolean,
    onDone: () -> Unit,
    vm: AddEntryViewModel = viewModel()
) {
    // The context is captured here because DatePickerDialog needs one and the click lambda cannot
    // read composition locals.
    val ctx = LocalContext.current
    // Each new category list triggers a recomposition, which lets the default-category check below
    // react to categories that load after the screen first appears.
    val cats by vm.categories.collectAsState()

    var isIncome by remember { mutableStateOf(initialIsIncome) }
    var amount by remember { mutableStateOf("") }
    var note by remember { mutableStateOf("") }
    var date by remember { mutableStateOf<LocalDate>(LocalDate.now()) }

    var category by remember { mutableStateOf<CategoryEntity?>(null) }
    // This runs during composition, not in a click handler, so an expense form opened before
    // categories arrive still selects the first one once the list is non-empty.
    if (!isIncome && category == null && cats.isNotEmpty()) category = cats.first()
    var catMenu by remember { mutableStateOf(false) }

    val cents = parseAmountToCents(amount)
    // Saving needs a strictly positive amount, so an empty field, an unparsable amount or zero all
    // disable the button; expenses also need a category, income does not.
    val canSave = (cents != null && cents > 0L) && (isIncome || category != null)

    val expenseColor = Color(0xFFD32F2F)
    val incomeColor = Color(0xFF2E7D32)

    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(if (isIncome) "PŘIDAT PŘÍJEM" else "PŘIDAT VÝDAJ", style = MaterialTheme.typography.headlineSmall)

        Card(modifier = Modifier.fillMaxWidth()) {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // toggle VÝDAJ/PŘÍJEM
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Switching to expense mode picks a default category the same way as the
                    // composition check above, so the category is already set on the click.
                    Button(
                        onClick = {
                            isIncome = false
                            if (category == null && cats.isNotEmpty()) category = cats.first()
                        },
                        modifier = Modifier.weight(1f),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = if (!isIncome) expenseColor else MaterialTheme.colorScheme.surfaceVariant
                        )
                    ) { Text("VÝDAJ") }
                    // The menu flag is cleared here because the dropdown is hidden in income mode;
                    // otherwise it would pop open again on returning to expense mode.
                    Button(
                        onClick = {
                            isIncome = true
                            catMenu = false
                        },
                        modifier = Modifier.weight(1f),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = if (isIncome) incomeColor else MaterialTheme.colorScheme.surfaceVariant
                        )
                    ) { Text("PŘÍJEM") }
                }

                // dnešek + datepicker
                OutlinedTextField(
                    value = date.format(fmt),
                    onValueChange = {},
                    modifier = Modifier.fillMaxWidth(),
                    readOnly = true,
                    enabled = false,
                    label = { Text("Dnešek") }
                )
                // DatePickerDialog counts months from 0 while LocalDate counts from 1, so March
                // arrives as 2 and becomes LocalDate.of(y, 3, dd), and the initial month is
                // shifted back by one.
                TextButton(onClick = {
                    DatePickerDialog(ctx, { _, y, m, dd -> date = LocalDate.of(y, m+1, dd) },
                        date.year, date.monthValue - 1, date.dayOfMonth).show()
                }) { Text("Změnit datum") }

                // částka
                OutlinedTextField(
                    value = amount,
                    onValueChange = { amount = sanitizeAmount(it) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Částka (Kč)") },
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Number,
                        imeAction = ImeAction.Done
                    ),
                    singleLine = true
                )

                // poznámka
                OutlinedTextField(
                    value = note,
                    onValueChange = { note = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Poznámka (volitelně)") }
                )

                // kategorie (jen pro výdaj)
                if (!isIncome) {
                    Text("Kategorie")
                    // The button shows the selected category's name, or a prompt while none is
                    // selected.
                    TextButton(onClick = { catMenu = true }) { Text(category?.name ?: "Vyber kategorii") }
                    DropdownMenu(expanded = catMenu, onDismissRequest = { catMenu = false }) {
                        cats.forEach { c ->
                            DropdownMenuItem(
                                text = { Text(c.name) },
                                onClick = { category = c; catMenu = false }
                            )
                        }
                    }
                }

                Button(
                    onClick = {
                        vm.save(date, isIncome, cents ?: 0L, category?.id ?: 0L, note, onDone)
                    },
                    enabled = canSave,
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = if (isIncome) incomeColor else expenseColor
                    )
                ) {
                    Text("ULOŽIT")
                }
            }
        }
    }
}

/**
 * The day and month have no leading zeros, so day 5 of month 3 renders as "5. 3." followed by the
 * four-digit year.
 */
private val fmt = DateTimeFormatter.ofPattern("d. M. yyyy")

// keeps only digits, decimal separators and spaces
private fun sanitizeAmount(s: String): String =
    s.filter { ch -> ch.isDigit() || ch == ',' || ch == '.' || ch == ' ' }
