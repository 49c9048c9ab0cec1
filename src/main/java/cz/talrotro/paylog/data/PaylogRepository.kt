/*
 * Wraps the Room DAO for the paylog database, turning LocalDate arguments into epoch-day numbers
 * and otherwise passing queries and writes straight through. A transaction is stored as a header
 * row plus split rows; the header's amount is the sum of the splits and its category is the first
 * split's. Captured events are confirmed by recording a transaction dated today and then setting
 * the event's status to 1. Editing and deleting a transaction run inside db.withTransaction, so
 * the header and its splits change together or not at all.
 */
package cz.talrotro.paylog.data

import android.content.Context
import androidx.room.withTransaction
import java.time.LocalDate
import kotlinx.coroutines.flow.Flow

class PaylogRepository(context: Context) {
    /**
     * db is used only to open withTransaction blocks; every query and write goes through dao.
     */
    private val db = AppDatabase.get(context)
    private val dao = AppDatabase.get(context).dao()

    // ---------- Categories ----------
    fun observeCategories(kind: Int): Flow<List<CategoryEntity>> = dao.observeCategories(kind)
    fun observeAllCategories(): Flow<List<CategoryEntity>> = dao.observeAllCategories()

    // ---------- Transactions list ----------
    fun observeRecentTransactions(): Flow<List<TransactionListItem>> =
        dao.observeRecentTransactions()

    // ---------- Totals ----------
    fun observeDayTotals(day: LocalDate): Flow<DayTotals> =
        dao.observeDayTotals(day.toEpochDay())

    fun observeRangeTotals(from: LocalDate, to: LocalDate): Flow<DayTotals> =
        dao.observeRangeTotals(from.toEpochDay(), to.toEpochDay())

    // ---------- Analytics ----------
    fun observeAvailableMonths(): Flow<List<String>> = dao.observeAvailableMonths()

    /**
     * Both bounds are inclusive, so a whole month is its first day through its last day.
     */
    fun observeExpenseByCategory(
        from: LocalDate,
        to: LocalDate
    ): Flow<List<CategoryTotal>> = dao.observeExpenseByCategory(
        fromDay = from.toEpochDay(),
        toDay = to.toEpochDay()
    )

    // ---------- Category CRUD ----------
    suspend fun addCategory(name: String, kind: Int = 0) {
        // kind defaults to 0, while the income helper below looks up and creates categories with
        // kind 1.
        dao.insertCategory(CategoryEntity(name = name, kind = kind))
    }

    suspend fun deleteCategory(id: Long) = dao.deleteCategory(id)

    suspend fun updateCategoryColor(id: Long, colorArgb: Long) =
        dao.updateCategoryColor(id, colorArgb)

    // ---------- Income helper ----------
    /**
     * Ensure there is an income category (kind = 1) and return its id.
     */
    suspend fun ensureIncomeCategoryId(): Long {
        // Reuses the existing category with this fixed name and kind 1 if there is one; otherwise
        // the id that insertCategory returns for the new row is the result.
        dao.findCategoryIdByNameAndKind("Příjem", kind = 1)?.let { return it }
        return dao.insertCategory(CategoryEntity(name = "Příjem", kind = 1))
    }

    // ---------- Transaction + splits ----------
    suspend fun addTransaction(
        date: LocalDate,
        isIncome: Boolean,
        note: String?,
        splits: List<Pair<Long, Long>>
    ) {
        // Header fields come from the splits: for splits [(3, 1200), (7, 800)], amountCents is
        // 2000 and categoryId is 3. With no splits, the amount is 0 and the category is null. A
        // null note is stored as an empty string.
        val txId = dao.insertTransaction(
            TransactionEntity(
                dateEpochDay = date.toEpochDay(),
                note = note.orEmpty(),
                isIncome = isIncome,
                amountCents = splits.sumOf { it.second },
                categoryId = splits.firstOrNull()?.first
            )
        )
        // Each split row points at txId, the value returned by the header insert, so the header
        // must be inserted first.
        dao.insertSplits(
            splits.map { (categoryId, amountCents) ->
                TransactionSplitEntity(
                    transactionId = txId,
                    categoryId = categoryId,
                    amountCents = amountCents
                )
            }
        )
    }

    // ---------- Captured events / rules (workflow) ----------
    fun observeCapturedPending(): Flow<List<CapturedEventListItem>> =
        dao.observeCapturedByStatus(0)

    suspend fun insertCapturedEvent(e: CapturedEventEntity): Long =
        dao.insertCapturedEvent(e)

    suspend fun setCapturedStatus(id: Long, status: Int) =
        dao.updateCapturedStatus(id, status)

    suspend fun getEnabledRules(): List<CaptureRuleEntity> =
        dao.getEnabledRules()

    fun observeRules(): Flow<List<CaptureRuleEntity>> = dao.observeRules()

    suspend fun upsertRule(r: CaptureRuleEntity): Long = dao.upsertRule(r)

    suspend fun deleteRule(id: Long) = dao.deleteRule(id)

    // ---------- Actions for Captured: confirm as expense / income ----------
    suspend fun confirmCapturedAsExpense(
        capturedId: Long,
        amountCents: Long,
        categoryId: Long,
        note: String?
    ) {
        // LocalDate.now() uses the system default time zone, so the transaction gets the device's
        // current date, not the time the event was captured.
        val today = LocalDate.now()
        addTransaction(
            date = today,
            isIncome = false,
            note = note,
            splits = listOf(categoryId to amountCents)
        )
        // Status 1 takes the event out of observeCapturedPending, which lists only status 0. The
        // status is set only after addTransaction returns, so if the insert throws, the event
        // stays pending.
        setCapturedStatus(capturedId, 1)
    }

    suspend fun confirmCapturedAsIncome(
        capturedId: Long,
        amountCents: Long,
        note: String?
    ) {
        // Income is recorded as a single split in the income category, which is created on first
        // use.
        val incomeCat = ensureIncomeCategoryId()
        val today = LocalDate.now()
        addTransaction(
            date = today,
            isIncome = true,
            note = note,
            splits = listOf(incomeCat to amountCents)
        )
        setCapturedStatus(capturedId, 1)
    }

    /**
     * Načte transakci (header) + její splity pro editaci.
     * Vrací null, pokud transakce neexistuje.
     */
    suspend fun getTransactionForEdit(
        txId: Long
    ): Pair<TransactionDetail, List<SplitItem>>? {
        // Splits are read only once the header exists, so a missing transaction returns null
        // without querying its splits.
        val t = dao.getTransactionDetail(txId) ?: return null
        val splits = dao.getTransactionSplits(txId)
        return t to splits
    }

    /**
     * Aktualizuje existující transakci.
     * V jedné transakci databáze:
     * - update hlavičky (datum, poznámka)
     * - smaže staré splity
     * - vloží nové splity ze seznamu splits
     */
    suspend fun updateTransactionWithSplits(
        txId: Long,
        date: LocalDate,
        note: String?,
        splits: List<Pair<Long, Long>>
    ) {
        // If any step inside this block throws, every change in it is rolled back, so a header
        // never keeps a total that does not match its splits.
        db.withTransaction {
            // 1) update hlavičky
            dao.updateTransaction(
                txId = txId,
                dateEpochDay = date.toEpochDay(),
                note = note.orEmpty()
            )
            // Total and primary category are recomputed with the same rule as addTransaction, so
            // an empty list leaves the header at 0 with a null category.
            dao.updateTransactionAmount(txId, splits.sumOf { it.second }, splits.firstOrNull()?.first)

            // 2) mažeme staré splity
            dao.deleteSplitsForTransaction(txId)

            // 3) vložíme nové splity
            dao.insertSplits(
                splits.map { (categoryId, amountCents) ->
                    TransactionSplitEntity(
                        transactionId = txId,
                        categoryId = categoryId,
                        amountCents = amountCents
                    )
                }
            )
        }
    }

    /**
     * Smaže transakci a všechny její splity v jedné DB transakci.
     */
    suspend fun deleteTransactionCascade(txId: Long) {
        db.withTransaction {
            // Splits are removed before the header, so no split ever refers to a deleted header,
            // even inside the transaction.
            dao.deleteSplitsForTransaction(txId)
            dao.deleteTransaction(txId)
        }
    }
}
