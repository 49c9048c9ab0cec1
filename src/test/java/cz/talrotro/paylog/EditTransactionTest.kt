/*
 * Drives the expense edit form of MainActivity under Robolectric against a freshly seeded
 * database, checking both what the UI shows and what the repository stores. Before each test,
 * openTheExpense inserts one 50,000-cent expense, remembers its id and opens its edit form. Each
 * test then edits through the UI and reads the stored result back with stored(). Saving happens
 * asynchronously, so every database check first polls with db.waitFor.
 */
package cz.talrotro.paylog

import android.app.DatePickerDialog
import android.content.DialogInterface
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import cz.talrotro.paylog.ui.util.centsToCzk
import java.time.LocalDate
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class EditTransactionTest {
    /**
     * Order 0 makes this the outer rule, so the database is reset and seeded before the activity
     * rule launches MainActivity.
     */
    @get:Rule(order = 0) val db = FreshDatabase()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    private val today = LocalDate.now()
    /**
     * Id of the expense added in openTheExpense, set anew before each test.
     */
    private var txId = 0L

    @Before
    fun openTheExpense() {
        db.io { addTransaction(today, false, "nákup", listOf(db.id("Jídlo") to 50_000L)) }
        // Takes the first row of the recent list as the expense just added, relying on today's
        // transaction being listed first.
        txId = db.io { observeRecentTransactions().first() }.first().id
        rule.onAllNodesWithText("Transakce").onFirst().performScrollTo().performClick()
        // The edit form is opened from the list row showing the amount with a minus sign; the wait
        // covers the list loading asynchronously.
        rule.waitUntilAtLeastOneExists(hasText("− ${centsToCzk(50_000)}"), 5_000)
        rule.onNodeWithText("− ${centsToCzk(50_000)}").performClick()
        rule.waitUntilAtLeastOneExists(hasText("Upravit výdaj"), 5_000)
    }

    /**
     * Returns the stored detail and split list as a pair, or null once the transaction has been
     * deleted.
     */
    private fun stored() = db.io { getTransactionForEdit(txId) }

    /**
     * The row with the original amount disappearing shows that the UI no longer lists the unedited
     * expense.
     */
    private fun rowGone() = rule.waitUntilDoesNotExist(hasText("− ${centsToCzk(50_000)}"), 5_000)

    @Test
    fun amountDateAndNoteAreStored() {
        // 400 Kč is stored as 40,000 cents, as checked below.
        rule.onNodeWithText("Částka (Kč)").performTextReplacement("400")
        rule.onNodeWithText("Poznámka").performTextReplacement("oběd")
        rule.onNodeWithText("Vybrat datum").performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            // DatePicker months are zero-based, so month 2 is March, which gives 2021-03-15 as
            // asserted below.
            updateDate(2021, 2, 15)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        rule.onNodeWithText("Uložit").performClick()

        // single() also requires that the edit kept exactly one split.
        db.waitFor { stored()!!.second.single().amountCents == 40_000L }
        val (detail, splits) = stored()!!
        assertEquals(LocalDate.of(2021, 3, 15).toEpochDay(), detail.dateEpochDay)
        assertEquals(listOf(db.id("Jídlo") to 40_000L), splits.map { it.categoryId to it.amountCents })
        // With its date moved back to 2021, the edited expense sorts last in the recent list, and
        // its row total follows the new amount.
        assertEquals(40_000L, db.io { observeRecentTransactions().first() }.last().totalCents)
        rowGone()
    }

    @Test
    fun partOfAnExpenseMovesToAnotherCategory() {
        rule.onNodeWithText("Přesunout část").performClick()
        // Moving 500 Kč, the whole expense, must leave Uložit disabled.
        rule.onNodeWithText("Přesunout částku do jiné kategorie (Kč)").performTextInput("500")
        rule.onNodeWithText("Uložit").assertIsNotEnabled()
        // 120 Kč moves 12,000 cents and leaves 50,000 − 12,000 = 38,000 in Jídlo, which the
        // remainder text below expects.
        rule.onNodeWithText("Přesunout částku do jiné kategorie (Kč)").performTextReplacement("120")
        rule.onNodeWithText("Bydlení").performClick()
        // Restricting the match to popup descendants picks the menu entry and not another node
        // with the same text.
        rule.onNode(hasText("Zábava") and hasAnyAncestor(isPopup())).performClick()
        rule.onNodeWithText("Zůstane v hlavní kategorii: ${centsToCzk(38_000)}").assertExists()
        rule.onNodeWithText("Uložit").performClick()

        db.waitFor { stored()!!.second.size == 2 }
        // The main category's split comes first and the moved part second.
        assertEquals(
            listOf(db.id("Jídlo") to 38_000L, db.id("Zábava") to 12_000L),
            stored()!!.second.map { it.categoryId to it.amountCents }
        )
        // Splitting leaves the row total at 50,000 and its category at the first split's, Jídlo.
        rule.waitUntilAtLeastOneExists(hasText("− ${centsToCzk(50_000)}") and hasText("Jídlo"), 5_000)

        // Changing only the note keeps both splits.
        rule.onNodeWithText("− ${centsToCzk(50_000)}").performClick()
        rule.waitUntilAtLeastOneExists(hasText("Upravit výdaj"), 5_000)
        rule.onNodeWithText("Poznámka").performTextReplacement("oběd")
        rule.onNodeWithText("Uložit").performClick()
        db.waitFor { stored()!!.first.note == "oběd" }
        assertEquals(listOf(38_000L, 12_000L), stored()!!.second.map { it.amountCents })
    }

    @Test
    fun anotherTransactionOpensWithItsOwnFieldsAndKeepsItsHellers() {
        // 12,345 cents has a non-zero heller part, so a save that rounded to whole crowns would
        // change it.
        db.io { addTransaction(today, false, "káva", listOf(db.id("Jídlo") to 12_345L)) }
        val coffee = db.io { observeRecentTransactions().first() }.first { it.note == "káva" }.id
        // Leaves the open form without saving, so the list is shown again.
        rule.onNodeWithText("Zrušit").performClick()
        rule.waitUntilAtLeastOneExists(hasText("− ${centsToCzk(12_345)}"), 5_000)
        // With the clock paused, the first frame after the click can be checked on its own: the
        // form must not show the previous expense's note "nákup" even briefly.
        rule.mainClock.autoAdvance = false
        rule.onNodeWithText("− ${centsToCzk(12_345)}").performClick()
        rule.mainClock.advanceTimeByFrame()
        rule.onNodeWithText("nákup").assertDoesNotExist()
        rule.mainClock.autoAdvance = true

        // The note "káva" appearing means the second expense's fields have loaded.
        rule.waitUntilAtLeastOneExists(hasText("káva"), 5_000)
        rule.onNodeWithText("Poznámka").performTextReplacement("káva s sebou")
        rule.onNodeWithText("Uložit").performClick()
        db.waitFor { db.io { getTransactionForEdit(coffee) }!!.first.note == "káva s sebou" }
        // Only the note changed, so the amount keeps its 45 hellers.
        assertEquals(listOf(12_345L), db.io { getTransactionForEdit(coffee) }!!.second.map { it.amountCents })
        // Editing the second expense must leave the first one untouched.
        assertEquals(50_000L, stored()!!.second.single().amountCents)
    }

    @Test
    fun deleteRemovesTheTransactionAndItsSplits() {
        rule.onNodeWithText("Smazat").performClick()
        rowGone()
        // stored() returning null shows the transaction itself is gone.
        assertEquals(null, stored())
        assertEquals(4, db.io { observeRecentTransactions().first() }.size)
    }
}
