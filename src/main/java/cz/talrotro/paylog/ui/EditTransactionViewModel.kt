/*
 * Holds one transaction's header and category splits for the edit screen as a single EditTxState
 * flow. load fills the state from the repository. The dialog edits rewrite that state at once and
 * persist the whole transaction through store, with writes serialised by a mutex. save writes
 * values supplied by the caller, and delete removes the transaction. The edit methods read the
 * loaded detail, so they do nothing until load has produced one.
 */
package cz.talrotro.paylog.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import cz.talrotro.paylog.data.PaylogRepository
import cz.talrotro.paylog.data.SplitItem
import cz.talrotro.paylog.data.TransactionDetail
import java.time.LocalDate
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class EditTransactionViewModel(app: Application) : AndroidViewModel(app) {
    private val repo = PaylogRepository(app)

    private val _state = MutableStateFlow(EditTxState())
    val state: StateFlow<EditTxState> = _state

    fun load(txId: Long) {
        viewModelScope.launch {
            // Each branch replaces the whole state, so a previous error or older splits never
            // survive a reload.
            _state.value = EditTxState(loading = true)
            val pair = repo.getTransactionForEdit(txId)
            if (pair == null) {
                _state.value = EditTxState(error = "Transakci se nepodařilo načíst.")
            } else {
                _state.value = EditTxState(detail = pair.first, splits = pair.second)
            }
        }
    }

    fun save(
        txId: Long,
        date: LocalDate,
        note: String,
        splits: List<Pair<Long, Long>>,
        onDone: () -> Unit
    ) {
        viewModelScope.launch {
            try {
                repo.updateTransactionWithSplits(txId, date, note, splits)
                // onDone runs only after the write has returned; on failure the error message goes
                // into the state instead.
                onDone()
            } catch (e: Throwable) {
                _state.value = _state.value.copy(error = e.message ?: "Chyba při uložení.")
            }
        }
    }

    /**
     * Úpravy z dialogu mění načtený stav a hned ho ukládají celý (hlavička i splity); zámek drží
     * pořadí zápisů, takže poslední úprava vyhraje.
     */
    private val storeLock = Mutex()

    private fun store(detail: TransactionDetail, splits: List<SplitItem>) {
        // The state changes before the write starts, so the screen shows the edit even while the
        // repository call is still pending.
        _state.value = _state.value.copy(detail = detail, splits = splits)
        val date = LocalDate.ofEpochDay(detail.dateEpochDay)
        // The repository takes (categoryId, amountCents) pairs, the same form that save receives
        // from its caller.
        val pairs = splits.map { it.categoryId to it.amountCents }
        viewModelScope.launch { storeLock.withLock { repo.updateTransactionWithSplits(detail.id, date, detail.note, pairs) } }
    }

    fun setDateAndNote(txId: Long, epochDay: Long, note: String) {
        // Keeps the current splits; only the date and note change.
        val d = _state.value.detail ?: return
        store(d.copy(dateEpochDay = epochDay, note = note), _state.value.splits)
    }

    /** Všechno do jednoho splitu; bez kategorie zůstane kategorie splitu splitIndex. */
    fun updateSplit(splitIndex: Int, categoryId: Long?, amountIncome: Long, amountExpense: Long) {
        val s = _state.value
        val d = s.detail ?: return
        // Returns without storing if there is neither a category argument nor a split at
        // splitIndex.
        val cat = categoryId ?: s.splits.getOrNull(splitIndex)?.categoryId ?: return
        // For an expense with amountExpense 1250, the result is one split of 1250 cents, and
        // amountIncome is ignored.
        val amount = if (d.isIncome) amountIncome else amountExpense
        store(d, listOf(SplitItem(null, cat, null, null, amount)))
    }

    /** Split splitIndex si nechá primaryAmount, moveAmount přejde do kategorie moveToCategoryId. */
    fun splitWithAmount(splitIndex: Int, restrictAmount: Boolean, primaryAmount: Long, moveAmount: Long, moveToCategoryId: Long) {
        val s = _state.value
        val d = s.detail ?: return
        val primary = s.splits.getOrNull(splitIndex) ?: return
        // Any splits other than the one at splitIndex are dropped. A split of 10000 with
        // primaryAmount 7000 and moveAmount 3000 becomes exactly two splits, 7000 and 3000.
        store(d, listOf(primary.copy(amountCents = primaryAmount), SplitItem(null, moveToCategoryId, null, null, moveAmount)))
    }

    fun delete(txId: Long, onDone: () -> Unit) {
        viewModelScope.launch {
            repo.deleteTransactionCascade(txId)
            onDone()
        }
    }
}
