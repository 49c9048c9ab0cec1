/*
 * Exercises PaylogRepository directly on a fresh seeded database, using bookings in and just
 * around March 2021. The tests cover day and range totals split into expense and income,
 * per-category expense sums, list rows built from splits, replacing and cascading deletion of
 * splits, and reuse of the single income category.
 */
package cz.talrotro.paylog

import cz.talrotro.paylog.data.AppDatabase
import cz.talrotro.paylog.data.DayTotals
import java.time.LocalDate
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RepositoryTest {
    @get:Rule val db = FreshDatabase()

    private val march1 = LocalDate.of(2021, 3, 1)
    private val march31 = LocalDate.of(2021, 3, 31)

    @Test
    fun totalsSplitByIncomeAndExpenseOverAnInclusiveMonth() {
        val cat = db.id("Bydlení")
        db.io {
            // Two splits in one category add up to 12,000 cents.
            addTransaction(march1, false, "a", listOf(cat to 10_000L, cat to 2_000L))
            addTransaction(march31, false, null, listOf(cat to 500L))
            addTransaction(march31, true, "výplata", listOf(ensureIncomeCategoryId() to 70_000L))
            // The April and February rows sit one day outside the month and must not count.
            addTransaction(march31.plusDays(1), false, "duben", listOf(cat to 999L))
            addTransaction(march1.minusDays(1), true, "únor", listOf(cat to 999L))
        }
        // DayTotals holds expense, then income: on March 31 that is 500 of expense and 70,000 of
        // income.
        assertEquals(DayTotals(500, 70_000), db.io { observeDayTotals(march31).first() })
        assertEquals(DayTotals(0, 0), db.io { observeDayTotals(march1.plusDays(1)).first() })
        // Both bounds are inclusive, giving 12,000 + 500 = 12,500 of expense and only the March
        // income of 70,000; the February income is left out.
        assertEquals(DayTotals(12_500, 70_000), db.io { observeRangeTotals(march1, march31).first() })

        val byCat = db.io { observeExpenseByCategory(march1, march31).first() }
        // The income split is not an expense, so Bydlení is the only category listed.
        assertEquals(listOf("Bydlení" to 12_500L), byCat.map { it.name to it.totalCents })
    }

    @Test
    fun listRowCarriesTotalAndFirstSplitCategory() {
        val food = db.id("Jídlo")
        db.io { addTransaction(march1, false, "nákup", listOf(food to 300L, db.id("Doprava") to 200L)) }
        // The March row is older than the other rows, so it comes last in the recent list.
        val row = db.io { observeRecentTransactions().first() }.last()
        assertEquals(500L, row.totalCents)
        // The row's category comes from its first split.
        assertEquals("Jídlo", row.primaryCategoryName)
        assertEquals("nákup", row.note)
        assertEquals(march1.toEpochDay(), row.dateEpochDay)
    }

    @Test
    fun editReplacesSplitsAndKeepsRowInStep_deleteCascades() {
        val food = db.id("Jídlo")
        val transport = db.id("Doprava")
        db.io { addTransaction(march1, false, "původní", listOf(transport to 1_000L)) }
        val id = db.io { observeRecentTransactions().first() }.last().id

        // Passing null as the note stores an empty string, as checked below.
        db.io { updateTransactionWithSplits(id, march31, null, listOf(food to 700L, transport to 100L)) }
        val (detail, splits) = db.io { getTransactionForEdit(id) }!!
        assertEquals(march31.toEpochDay(), detail.dateEpochDay)
        assertEquals("", detail.note)
        assertEquals(listOf(food to 700L, transport to 100L), splits.map { it.categoryId to it.amountCents })
        val row = db.io { observeRecentTransactions().first() }.last()
        // The row follows the new splits: 700 + 100 = 800, with Jídlo now first.
        assertEquals(800L to "Jídlo", row.totalCents to row.primaryCategoryName)

        db.io { deleteTransactionCascade(id) }
        assertNull(db.io { getTransactionForEdit(id) })
        // The splits are read through the DAO, because the repository no longer returns the
        // transaction.
        assertEquals(emptyList<Any>(), db.io { AppDatabase.get(db.ctx).dao().getTransactionSplits(id) })
    }

    @Test
    fun incomeCategoryIsCreatedOnceAndReused() {
        // Deleting the category first forces the next call to create it.
        db.io { deleteCategory(ensureIncomeCategoryId()) }
        val first = db.io { ensureIncomeCategoryId() }
        assertEquals(first, db.io { ensureIncomeCategoryId() })
        // Repeated calls must not add a second "Příjem".
        assertEquals(1, db.io { observeAllCategories().first() }.count { it.name == "Příjem" })
    }
}
