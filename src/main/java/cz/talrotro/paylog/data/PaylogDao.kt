/*
 * Room DAO over the txn, category, payment_rule, transaction_split and captured_event tables.
 * Suspend methods run one statement and return, while Flow methods re-run their query and emit
 * again whenever Room sees a write to a table they read. Dates in txn are epoch-day numbers, and
 * the range filters use BETWEEN, so both bounds are inclusive. insertSplits only adds rows, so
 * replacing a transaction's splits takes deleteSplitsForTransaction first.
 */
package cz.talrotro.paylog.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface PaylogDao {

    /**
     * Returns the new rowid; a key or unique conflict aborts and throws instead of overwriting.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertTransaction(t: TransactionEntity): Long

    @Insert
    suspend fun insertCapturedEvent(e: CapturedEventEntity): Long

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertCategory(c: CategoryEntity): Long

    /**
     * Matches both columns exactly and returns null when no row fits; with duplicates, LIMIT 1
     * without ORDER BY returns any one of them.
     */
    @Query("SELECT id FROM category WHERE name = :name AND kind = :kind LIMIT 1")
    suspend fun findCategoryIdByNameAndKind(name: String, kind: Int): Long?

    @Query("SELECT * FROM payment_rule WHERE enabled = 1 ORDER BY ABS(priority) DESC, id ASC")
    suspend fun getEnabledRules(): List<CaptureRuleEntity>

    /**
     * The inner join drops transactions whose category is missing, so only categories with an
     * expense in range appear; for example, amounts 300 and 200 in one category give totalCents
     * 500.
     */
    @Query("""
        SELECT
          c.id AS categoryId,
          c.name AS name,
          COALESCE(SUM(t.amount_cents), 0) AS totalCents,
          c.color_argb AS colorArgb
        FROM txn t
        JOIN category c ON c.id = t.category_id
        WHERE t.is_income = 0 AND t.date BETWEEN :fromDay AND :toDay
        GROUP BY c.id
        ORDER BY totalCents DESC
    """)
    fun observeExpenseByCategory(fromDay: Long, toDay: Long): Flow<List<CategoryTotal>>

    // --- Stats / Filtrování ---

    @Query("""
        SELECT DISTINCT strftime('%Y-%m', date * 86400, 'unixepoch') AS ym
        FROM txn
        ORDER BY ym DESC
        LIMIT 24
    """)
    /**
     * Multiplying by 86400 turns an epoch day into Unix seconds for strftime, so day 31 becomes
     * 2678400 and '1970-02'; months are UTC, distinct, newest first, at most 24.
     */
    fun observeAvailableMonths(): Flow<List<String>>

    /**
     * NOCASE folds only ASCII letters, so accented names sort by their raw code points.
     */
    @Query("SELECT id, name, color_argb, icon_name, kind FROM category ORDER BY name COLLATE NOCASE")
    fun observeAllCategories(): Flow<List<CategoryEntity>>

    /**
     * An aggregate without GROUP BY always yields one row, and when no rows match, SUM is NULL and
     * COALESCE turns it into 0; expenses 500 and 250 plus income 1000 give (750, 1000).
     */
    @Query("""
        SELECT
          COALESCE(SUM(CASE WHEN is_income = 0 THEN amount_cents ELSE 0 END), 0) AS expenseCents,
          COALESCE(SUM(CASE WHEN is_income = 1 THEN amount_cents ELSE 0 END), 0) AS incomeCents
        FROM txn
        WHERE date BETWEEN :fromDay AND :toDay
    """)
    fun observeRangeTotals(fromDay: Long, toDay: Long): Flow<DayTotals>
    /* ============================================================
     *  Kategorie
     * ============================================================ */

    /** má potřebné sloupce pro UI */
    @Query("SELECT id, name, color_argb, icon_name, kind FROM category WHERE (kind = :kind OR kind = 1) ORDER BY name COLLATE NOCASE")
    fun observeCategories(kind: Int): Flow<List<CategoryEntity>>

    /**
     * An id that matches nothing changes no row and raises no error.
     */
    @Query("UPDATE category SET color_argb = :colorArgb WHERE id = :id")
    suspend fun updateCategoryColor(id: Long, colorArgb: Long)

    @Query("DELETE FROM category WHERE id = :id")
    suspend fun deleteCategory(id: Long)

    @Query("SELECT COUNT(*) FROM category")
    suspend fun countCategories(): Int

    // === Rules (payment_rule) ===
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertRule(r: CaptureRuleEntity): Long

    /**
     * Sorts by raw priority, so -5 comes after 0, unlike getEnabledRules, which orders by
     * ABS(priority).
     */
    @Query("SELECT * FROM payment_rule ORDER BY priority DESC, id DESC")
    fun observeRules(): Flow<List<CaptureRuleEntity>>

    @Query("DELETE FROM payment_rule WHERE id = :id")
    suspend fun deleteRule(id: Long)

    // === Splits ===
    @Insert
    suspend fun insertSplits(s: List<TransactionSplitEntity>)

    @Query("DELETE FROM transaction_split WHERE transaction_id = :txId")
    suspend fun deleteSplitsForTransaction(txId: Long)

    /**
     * Rows come back in id order and map to SplitItem by column name; an unknown transaction gives
     * an empty list.
     */
    @Query("SELECT category_id, amount_cents FROM transaction_split WHERE transaction_id = :txId ORDER BY id")
    suspend fun getTransactionSplits(txId: Long): List<SplitItem>

    // === Captured Inbox ===
    @Query("""
        SELECT id, created_at AS createdAt, package_name AS packageName, title, text, amount_cents AS amountCents,
               detected_is_income AS detectedIsIncome, suggested_category_id AS suggestedCategoryId, status
        FROM captured_event
        WHERE status = :status
        ORDER BY created_at DESC
    """)
    /**
     * Status defaults to 0; newest captured events come first.
     */
    fun observeCapturedByStatus(status: Int = 0): Flow<List<CapturedEventListItem>>

    @Query("DELETE FROM captured_event WHERE id = :id")
    suspend fun deleteCaptured(id: Long)

    @Query("UPDATE captured_event SET status = :status WHERE id = :id")
    suspend fun updateCapturedStatus(id: Long, status: Int)

    // === Transactions UI ===
    @Query("""
        SELECT 
          t.id AS id,
          t.date AS date,
          t.amount_cents AS amountCents,
          t.is_income AS isIncome,
          t.note AS note,
          COALESCE(c.name, '') AS categoryName
        FROM txn t
        LEFT JOIN category c ON c.id = t.category_id
        ORDER BY t.date DESC, t.id DESC
        LIMIT 200
    """)
    /**
     * LEFT JOIN keeps uncategorized transactions with categoryName ''; only the newest 200 are
     * emitted, and ties on date go to the higher id.
     */
    fun observeRecentTransactions(): Flow<List<TransactionListItem>>

    @Query("""
        SELECT 
          t.id AS id,
          t.date AS date,
          t.amount_cents AS amountCents,
          t.is_income AS isIncome,
          t.note AS note,
          t.category_id AS categoryId,
          COALESCE(c.name, '') AS categoryName
        FROM txn t
        LEFT JOIN category c ON c.id = t.category_id
        WHERE t.id = :txId
        LIMIT 1
    """)
    /**
     * Null when no transaction has this id.
     */
    suspend fun getTransactionDetail(txId: Long): TransactionDetail?

    @Query("UPDATE txn SET date = :dateEpochDay, note = :note WHERE id = :txId")
    suspend fun updateTransaction(txId: Long, dateEpochDay: Long, note: String)

    /**
     * Passing null for categoryId stores NULL, so the row then shows an empty categoryName in the
     * list queries.
     */
    @Query("UPDATE txn SET amount_cents = :amountCents, category_id = :categoryId WHERE id = :txId")
    suspend fun updateTransactionAmount(txId: Long, amountCents: Long, categoryId: Long?)

    /**
     * Same sums as observeRangeTotals for a single epoch day, and it also always returns one row.
     */
    @Query("SELECT COALESCE(SUM(CASE WHEN is_income=0 THEN amount_cents ELSE 0 END),0) AS expenseCents, COALESCE(SUM(CASE WHEN is_income=1 THEN amount_cents ELSE 0 END),0) AS incomeCents FROM txn WHERE date=:epochDay")
    fun observeDayTotals(epochDay: Long): Flow<DayTotals>

    @Query("DELETE FROM txn WHERE id = :txId")
    suspend fun deleteTransaction(txId: Long)
}
