/*
 * Renders one captured notification inside a card: a header with time and source package, the
 * message text, and a set of buttons chosen by whether an amount was parsed and by the detected
 * income flag. The caller owns the selected category and the menu's open flag as MutableState, and
 * this content both reads and writes them. Expense categories are read from a State at composition
 * time and again when clicked. Each button hands the item or its id to a CapturedViewModel save
 * method; this content persists nothing itself.
 */
package cz.talrotro.paylog.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cz.talrotro.paylog.data.CapturedEventListItem
import cz.talrotro.paylog.data.CategoryEntity
import cz.talrotro.paylog.ui.CapturedViewModel
import cz.talrotro.paylog.ui.util.centsToCzk

/**
 * Called from a card's content with its ColumnScope. The scope is unused, and the content lays
 * itself out in its own padded Column.
 */
internal class CapturedScreenCardContent(
    private val model: CapturedViewModel,
    private val item: CapturedEventListItem,
    private val selected: MutableState<CategoryEntity?>,
    private val catMenu: MutableState<Boolean>,
    private val expenseCats: State<List<CategoryEntity>>
) {

    /**
     * Branches first on amountCents and then on detectedIsIncome. Every branch ends with an
     * Ignorovat button that calls saveIgnoredNoAmount with the item id.
     */
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "${model.formatTime(item.createdAt)} • ${item.packageName}",
                style = MaterialTheme.typography.labelMedium
            )

            // Null parts are dropped before joining. The placeholder appears only when the joined
            // string is blank, for example when both parts are null. Two empty strings still join
            // to " • " and are shown as they are.
            val msg = listOfNotNull(item.title, item.text)
                .joinToString(" • ")
                .ifBlank { "(bez textu)" }

            Text(msg)

            val amt = item.amountCents
            // Every save path except ignoring needs an amount, so a missing amount offers only
            // Ignorovat.
            if (amt == null) {
                Text("Částku se nepodařilo vyčíst.")
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    TextButton(onClick = { model.saveIgnoredNoAmount(item.id) }) { Text("Ignorovat") }
                }
            } else {
                Text("Částka: ${centsToCzk(amt)}")

                // This is a nullable Boolean: true means income, false means expense, and null
                // means undetected. It picks both the label and the button set below.
                val detected = item.detectedIsIncome
                Text(
                    text = "Typ: " + when (detected) {
                        true -> "Příjem"
                        false -> "Výdaj"
                        else -> "Neznámé"
                    },
                    style = MaterialTheme.typography.labelMedium
                )

                when (detected) {
                    true -> {
                        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                            // amt is the smart-cast non-null value taken from this composition.
                            TextButton(onClick = { model.saveIncomeOnce(item.id, amt, allowMilestones = false) }) {
                                Text("Uložit (příjem)")
                            }
                        }
                        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                            TextButton(onClick = { model.saveIgnoredNoAmount(item.id) }) { Text("Ignorovat") }
                        }
                    }

                    false -> {
                        // The user's pick overrides the suggestion. If the suggestion is 5 and the
                        // user picks a category with id 9, the result is 9. With no pick and no
                        // suggestion it is null. The value is computed during composition, so the
                        // Výdaj click uses the value from the most recent recomposition.
                        val entity = selected.value
                        val chosenCategoryId = if (entity != null) entity.id else item.suggestedCategoryId
                        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                            // Toggles the caller-owned flag that drives the menu's expanded state.
                            TextButton(onClick = { catMenu.value = !catMenu.value }) {
                                Text(selected.value?.name ?: "Vybrat kategorii")
                            }
                            DropdownMenu(expanded = catMenu.value, onDismissRequest = { catMenu.value = false }) {
                                // Choosing an item writes selected and closes the menu. Because
                                // selected.value is read above, the change recomposes and
                                // recomputes chosenCategoryId.
                                expenseCats.value.forEach { c ->
                                    DropdownMenuItem(
                                        text = { Text(c.name) },
                                        onClick = {
                                            selected.value = c
                                            catMenu.value = false
                                        }
                                    )
                                }
                            }
                            // chosenCategoryId may be null here. The hint below is shown only in
                            // that case.
                            TextButton(onClick = { model.saveExpenseByCategory(item, amt, chosenCategoryId) }) {
                                Text("Výdaj")
                            }
                        }

                        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                            TextButton(onClick = { model.saveIgnoredNoAmount(item.id) }) { Text("Ignorovat") }
                        }
                        if (chosenCategoryId == null) {
                            Text("Chybí kategorie – vyber ji.", style = MaterialTheme.typography.labelSmall)
                        }
                    }

                    // No category picker is offered here, and selected is neither read nor
                    // written.
                    null -> {
                        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                            // Saves with the DONATION_PAYMENT subtype and isIncome = false,
                            // regardless of any category.
                            TextButton(
                                onClick = { model.saveDoNotShowPayment(item.id, CaptureSubtype.DONATION_PAYMENT, amt, isIncome = false) }
                            ) { Text("Uložit (platba/dar)") }

                            // The fallback is resolved at click time: first the suggestion, then
                            // the first expense category, otherwise null. With no suggestion and
                            // categories [4, 7], id 4 is used. This local is separate from the one
                            // in the expense branch.
                            TextButton(
                                onClick = {
                                    val chosenCategoryId = item.suggestedCategoryId ?: expenseCats.value.firstOrNull()?.id
                                    model.saveUnknownAsExpenseNoSplit(item, amt, chosenCategoryId)
                                }
                            ) { Text("Uložit (výdaj)") }
                        }

                        // Ignoring is the same as in the other branches and does not use the
                        // amount.
                        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                            TextButton(onClick = { model.saveIgnoredNoAmount(item.id) }) { Text("Ignorovat") }
                        }
                    }
                }
            }
        }
    }
}
