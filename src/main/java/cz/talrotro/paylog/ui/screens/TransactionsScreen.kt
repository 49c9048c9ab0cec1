/*
 * Shows recent transactions filtered to one calendar month, and an edit dialog for the transaction
 * the user taps. TransactionsScreen collects transactions and categories, works out the available
 * months, and holds the selected-month and editing-id state. Tapping a TxRow sets that id, which
 * composes EditTxDialog. The dialog asks EditTransactionViewModel to load the transaction and
 * shows a placeholder until the matching detail arrives; after that, the form fields live in
 * saveable state keyed by the id. Saving writes the date and note first, rewrites the primary
 * split only if the amount changed, and for an expense can move part of the amount into another
 * category.
 */
package cz.talrotro.paylog.ui.screens

import android.app.DatePickerDialog
import android.widget.DatePicker
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import cz.talrotro.paylog.data.CategoryEntity
import cz.talrotro.paylog.data.TransactionListItem
import cz.talrotro.paylog.ui.CategoriesViewModel
import cz.talrotro.paylog.ui.EditTransactionViewModel
import cz.talrotro.paylog.ui.TransactionsViewModel
import cz.talrotro.paylog.ui.util.centsToCzk
import cz.talrotro.paylog.ui.util.parseAmountToCents
import java.math.BigDecimal
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import kotlin.math.abs

/**
 * Shared by the list rows and the dialog's date field: day and month without leading zeros,
 * separated by dots, then a four-digit year.
 */
private val fmt = DateTimeFormatter.ofPattern("d. M. yyyy")

@Composable
fun TransactionsScreen(
    vm: TransactionsViewModel = viewModel(),
    catVm: CategoriesViewModel = viewModel(),
    editVm: EditTransactionViewModel = viewModel(),
) {
    val txs by vm.recent.collectAsState()
    val expenseCats by catVm.categories.collectAsState()

    // Turns each transaction's epoch day into its year-month, drops duplicates and sorts newest
    // first. The first entry is therefore the default selection and the top of the dropdown.
    val months = txs
        .map { YearMonth.from(LocalDate.ofEpochDay(it.dateEpochDay)) }
        .distinct()
        .sortedDescending()

    var monthMenuOpen by remember { mutableStateOf(false) }
    var selectedMonth by remember { mutableStateOf<YearMonth?>(null) }
    // This runs during composition, so the newest month is picked as soon as data appears. After
    // that, selectedMonth only changes through the dropdown, so "Vše" is shown only while there
    // are no transactions at all.
    if (selectedMonth == null && months.isNotEmpty()) selectedMonth = months.first()

    // Without a selection the whole list is shown; otherwise only transactions whose date falls in
    // the chosen year-month.
    val filtered =
        if (selectedMonth == null) txs
        else txs.filter { YearMonth.from(LocalDate.ofEpochDay(it.dateEpochDay)) == selectedMonth }

    // A non-null id composes the edit dialog for that transaction. onClose sets it back to null,
    // which removes the dialog from composition.
    var editingId by remember { mutableStateOf<Long?>(null) }
    editingId?.let { id ->
        EditTxDialog(
            txId = id,
            expenseCats = expenseCats,
            onClose = { editingId = null },
            editVm = editVm,
        )
    }

    Column(
        Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Text("Transakce", style = MaterialTheme.typography.titleLarge)

        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            Text("Zobrazeno: ${filtered.size}", style = MaterialTheme.typography.bodyMedium)

            TextButton(onClick = { monthMenuOpen = true }) {
                Text(selectedMonth?.toString() ?: "Vše")
            }
            DropdownMenu(expanded = monthMenuOpen, onDismissRequest = { monthMenuOpen = false }) {
                months.forEach { m ->
                    DropdownMenuItem(
                        text = { Text(m.toString()) },
                        onClick = {
                            selectedMonth = m
                            monthMenuOpen = false
                        }
                    )
                }
            }
        }

        // Column is inline, so this return leaves TransactionsScreen itself and the LazyColumn is
        // never composed for an empty month.
        if (filtered.isEmpty()) {
            Text("Zatím žádné záznamy pro vybraný měsíc.")
            return
        }

        LazyColumn(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // Keying rows by transaction id keeps each row's identity stable when the month filter
            // changes or the list updates.
            items(
                items = filtered,
                key = { it.id }
            ) { t ->
                TxRow(t) { editingId = t.id }
            }
        }
    }
}

@Composable
private fun TxRow(t: TransactionListItem, onClick: () -> Unit) {
    val date = LocalDate.ofEpochDay(t.dateEpochDay).format(fmt)

    // Transactions with no primary category get a fixed grey ARGB dot, so every row still has an
    // indicator.
    val indicatorColor =
        t.primaryCategoryColorArgb?.toInt() ?: 0xFF90A4AE.toInt()
    val primaryName =
        t.primaryCategoryName ?: "—"

    // The sign comes only from isIncome, and totalCents is formatted as it is. An expense of 12345
    // cents shows as "− " followed by centsToCzk(12345).
    val amount =
        if (t.isIncome) "+ ${centsToCzk(t.totalCents)}"
        else "− ${centsToCzk(t.totalCents)}"


    Card(Modifier.fillMaxWidth()) {
        TextButton(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Box(
                    Modifier
                        .size(12.dp)
                        .clip(CircleShape)
                        .background(Color(indicatorColor))
                )

                Column(Modifier.weight(1f)) {
                    Text(primaryName)
                    Text(date)
                }

                Text(amount)
            }
        }
    }
}

@Composable
private fun EditTxDialog(
    txId: Long,
    expenseCats: List<CategoryEntity>,
    onClose: () -> Unit,
    editVm: EditTransactionViewModel,
) {
    val context = LocalContext.current

    val ui by editVm.state.collectAsState()

    // Keyed on txId, so a different transaction triggers a new load. Until this transaction's
    // detail is present, the placeholder dialog below is shown.
    LaunchedEffect(txId) { editVm.load(txId) }

    // The view model's state can still hold the previously edited transaction. Accepting only a
    // detail whose id matches txId keeps its values from prefilling this form.
    val d = ui.detail?.takeIf { it.id == txId }
    if (d == null) {
        AlertDialog(
            onDismissRequest = onClose,
            confirmButton = { TextButton(onClick = onClose) { Text("Zavřít") } },
            title = { Text("Úprava transakce") },
            text = { Text(ui.error ?: "Načítám…") }
        )
        return
    }

    val isIncome = d.isIncome
    val splits = ui.splits
    // The first split counts as the primary category. Its category is what a move takes money
    // from, and what an expense needs before it can be saved.
    val primarySplit = splits.firstOrNull()
    val primaryCatId = primarySplit?.categoryId

    // Keying on txId resets the field when a different transaction is opened. The initial value is
    // read from d only the first time this state is created after the detail arrives.
    var date by rememberSaveable(txId) { mutableStateOf(LocalDate.ofEpochDay(d.dateEpochDay)) }
    var note by rememberSaveable(txId) { mutableStateOf(d.note) }

    // The stored total is the absolute split sum; abs makes it positive whatever sign the stored
    // amounts carry. The prefill keeps its hellers: -12345 or 12345 cents gives "123.45", 50000
    // gives "500".
    val storedCents = abs(splits.sumOf { it.amountCents })
    var primaryAmountText by rememberSaveable(txId) { mutableStateOf(BigDecimal.valueOf(storedCents, 2).stripTrailingZeros().toPlainString()) }

    var moveEnabled by rememberSaveable(txId) { mutableStateOf(false) }
    var moveAmountText by rememberSaveable(txId) { mutableStateOf("") }
    // Plain remember without a key, so the menu's open flag lives only for this composition.
    var moveMenuOpen by remember { mutableStateOf(false) }
    // Defaults to the first expense category. It is not saveable, so after recreation it goes back
    // to that default.
    var moveToCategory by remember(txId) { mutableStateOf<CategoryEntity?>(expenseCats.firstOrNull()) }

    // parse částek (používá se v UI i v Save)
    val totalCents = parseAmountToCents(primaryAmountText)
    // Both parsed values are nullable: unparsable text gives null, which canSave treats as
    // invalid.
    val moveCents = parseAmountToCents(moveAmountText)

    // uložit lze jen kladnou částku; u výdaje s hlavní kategorií a platným přesunem do jiné kategorie
    fun canSave(): Boolean {
        // Example: total 50000 and move 20000 passes, leaving 30000. A move of 50000 or more
        // fails, because at least one heller must stay in the primary category.
        if (totalCents == null || totalCents <= 0L) return false
        if (!isIncome) {
            if (primaryCatId == null) return false
            if (moveEnabled) {
                if (moveCents == null || moveCents <= 0L) return false
                if (moveCents >= totalCents) return false
                if (moveToCategory?.id == null) return false
                // Moving into the primary category itself is rejected, since that would leave the
                // split unchanged.
                if (moveToCategory!!.id == primaryCatId) return false
            }
        }
        return true
    }

    AlertDialog(
        onDismissRequest = onClose,
        confirmButton = {
            Button(
                onClick = {
                    editVm.setDateAndNote(txId, date.toEpochDay(), note)

                    if (totalCents != null && totalCents > 0 && totalCents != storedCents) {
                        // všechno do 1 splitu
                        editVm.updateSplit(
                            splitIndex = 0,
                            categoryId = if (isIncome) null else primaryCatId,
                            amountIncome = totalCents,
                            amountExpense = totalCents
                        )
                    }

                    if (!isIncome) {
                        // Without a move, the expense keeps its splits unless the amount changed;
                        // then the call above already put the whole total under the primary
                        // category.
                        if (!moveEnabled) {
                            // Without a move, an expense is finished here. Date, note and any
                            // changed amount have already been sent above.
                            onClose()
                            return@Button
                        }


                        // Repeats the canSave move checks inside the click handler. The remainder
                        // is therefore always positive when splitWithAmount is called.
                        if (moveCents != null && totalCents != null && moveCents > 0 && moveCents < totalCents && moveToCategory != null && moveToCategory!!.id != primaryCatId) {
                            // The primary split keeps what is left. Example: 50000 total minus
                            // 20000 moved gives 30000.
                            val primaryRemainder = totalCents - moveCents


                            editVm.splitWithAmount(
                                splitIndex = 0,
                                restrictAmount = true,
                                primaryAmount = primaryRemainder,
                                moveAmount = moveCents,
                                moveToCategoryId = moveToCategory!!.id,
                            )
                        }
                    }

                    onClose()
                },
                enabled = canSave()
            ) { Text("Uložit") }
        },
        dismissButton = {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Cancel discards the local form state without calling the view model.
                TextButton(onClick = onClose) { Text("Zrušit") }
                // onClose is handed to delete instead of being called here, so closing the dialog
                // is left to that call.
                TextButton(
                    onClick = { editVm.delete(txId, onClose) },
                    colors = ButtonDefaults.textButtonColors(contentColor = Color(0xFFD32F2F)) // Material Red 700
                ) { Text("Smazat") }
            }
        },
        title = { Text(if (isIncome) "Upravit příjem" else "Upravit výdaj") },
        text = {
            Column(
                Modifier
                    .verticalScroll(rememberScrollState())
                    .padding(top = 4.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // datum (readOnly + picker)
                OutlinedTextField(
                    value = date.format(fmt),
                    onValueChange = { },
                    modifier = Modifier.fillMaxWidth(),
                    readOnly = true,
                    enabled = false,
                    label = { Text("Datum") }
                )
                // The Android picker counts months from 0 and LocalDate from 1. That is why
                // monthValue - 1 goes in and m + 1 comes back, so March is 2 in the picker and 3
                // in LocalDate. The read-only, disabled field above means this picker is the only
                // way to change the date.
                TextButton(onClick = {
                    DatePickerDialog(
                        context,
                        { _: DatePicker, y: Int, m: Int, dd: Int -> date = LocalDate.of(y, m + 1, dd) },
                        date.year, date.monthValue - 1, date.dayOfMonth
                    ).show()
                }) { Text("Vybrat datum") }

                // celková částka (editovatelná)
                OutlinedTextField(
                    value = primaryAmountText,
                    onValueChange = { primaryAmountText = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Částka (Kč)") },
                    singleLine = true
                )

                // poznámka
                OutlinedTextField(
                    value = note,
                    onValueChange = { note = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Poznámka") }
                )

                // rozpad / přesun (jen u výdaje)
                if (!isIncome) {
                    Text("Kategorie (rozpad)", style = MaterialTheme.typography.titleSmall)
                    // Shows the category name of the first split, or a dash when the transaction
                    // has no splits.
                    Text("Hlavní: ${primarySplit?.categoryName ?: "—"}")

                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                        // Toggling only flips the flag. Any move amount already typed is kept and
                        // counts again when the move is re-enabled.
                        TextButton(onClick = { moveEnabled = !moveEnabled }) {
                            Text(if (moveEnabled) "✓ Přesunout část" else "Přesunout část")
                        }
                    }

                    if (moveEnabled) {
                        OutlinedTextField(
                            value = moveAmountText,
                            onValueChange = { moveAmountText = it },
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text("Přesunout částku do jiné kategorie (Kč)") },
                            singleLine = true
                        )
                        // The label shows the chosen target, falling back to a prompt when the
                        // category list was empty.
                        TextButton(onClick = { moveMenuOpen = true }) { Text(moveToCategory?.name ?: "Do kategorie…") }
                        DropdownMenu(expanded = moveMenuOpen, onDismissRequest = { moveMenuOpen = false }) {
                            expenseCats.forEach { c ->
                                DropdownMenuItem(text = { Text(c.name) }, onClick = { moveToCategory = c; moveMenuOpen = false })
                            }
                        }
                        // The preview appears as soon as both amounts parse, even if the remainder
                        // is zero or negative; canSave still keeps the save button disabled in
                        // that case.
                        if (totalCents != null && moveCents != null) {
                            val remainder = totalCents - moveCents
                            Text("Zůstane v hlavní kategorii: ${centsToCzk(remainder)}")
                        }
                    }
                }
            }
        }
    )
}
