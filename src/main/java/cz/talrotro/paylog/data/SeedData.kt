/*
 * Fills an empty database with demo categories, transactions with splits, capture rules and one
 * captured event, running on the IO dispatcher. The category count is the guard, so calling it
 * again once any category exists inserts nothing. Each category id returned by its insert is
 * reused by the later rows, so categories must be inserted first.
 */
package cz.talrotro.paylog.data

import android.content.Context
import java.time.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object SeedData {
    suspend fun seedIfEmpty(ctx: Context) = withContext(Dispatchers.IO) {
        val dao = AppDatabase.get(ctx).dao()
        // Returns from the withContext block only, so the database is left untouched even when it
        // has categories but no transactions.
        if (dao.countCategories() > 0) return@withContext

        // Kind 0 is used for the four expense categories and kind 1 for the income one, which is
        // the category of the only isIncome transaction below.
        val jidlo = dao.insertCategory(CategoryEntity(name = "Jídlo", colorArgb = 0xFFFF9800, kind = 0))
        val doprava = dao.insertCategory(CategoryEntity(name = "Doprava", colorArgb = 0xFF03A9F4, kind = 0))
        val byd = dao.insertCategory(CategoryEntity(name = "Bydlení", colorArgb = 0xFF9C27B0, kind = 0))
        val zabava = dao.insertCategory(CategoryEntity(name = "Zábava", colorArgb = 0xFF4CAF50, kind = 0))
        val prijemId = dao.insertCategory(CategoryEntity(name = "Příjem", colorArgb = 0xFF2E7D32, kind = 1))

        val today = LocalDate.now()

        // The transaction is inserted before its splits because its returned id links them. Its
        // total is the sum of the splits, and its category is the first split's. For example,
        // (jidlo, 12500) gives amountCents 12500 with categoryId jidlo.
        suspend fun insertTx(date: LocalDate, isIncome: Boolean, desc: String, splits: List<Pair<Long, Long>>) {
            val txId = dao.insertTransaction(TransactionEntity(dateEpochDay = date.toEpochDay(), note = desc, isIncome = isIncome, amountCents = splits.sumOf { it.second }, categoryId = splits.firstOrNull()?.first))
            dao.insertSplits(splits.map { (categoryId, amountCents) -> TransactionSplitEntity(transactionId = txId, categoryId = categoryId, amountCents = amountCents) })
        }

        // The dates are relative to today, so the sample rows fall within the last ten days.
        insertTx(today.minusDays(1), false, "Nákup Penny", listOf(jidlo to 12500))
        insertTx(today.minusDays(2), false, "Lístek MHD", listOf(doprava to 3000))
        insertTx(today.minusDays(5), false, "Netflix", listOf(zabava to 21900))
        insertTx(today.minusDays(10), true, "Výplata", listOf(prijemId to 4200000))

        // Basic rules
        dao.upsertRule(CaptureRuleEntity(kind = 0, pattern = "penny", isRegex = false, categoryId = jidlo))
        dao.upsertRule(CaptureRuleEntity(kind = 0, pattern = "uber", isRegex = false, categoryId = doprava))
        // Only this rule sets isRegex, so its alternation matches either word.
        dao.upsertRule(CaptureRuleEntity(kind = 1, pattern = "vyplata|mzda", isRegex = true, categoryId = prijemId))

        // Sample captured event
        dao.insertCapturedEvent(
            CapturedEventEntity(
                createdAt = System.currentTimeMillis(),
                packageName = "cz.bank.app",
                title = "Zaplaceno 200 Kč",
                text = "Penny Market",
                bigText = null,
                normalized = "zaplaceno 200 kč penny market",
                amountCents = 20000,
                detectedIsIncome = false,
                suggestedCategoryId = jidlo,
                status = 0
            )
        )
    }
}
