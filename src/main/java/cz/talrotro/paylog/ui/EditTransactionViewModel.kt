package cz.talrotro.paylog.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import cz.talrotro.paylog.data.PaylogRepository
import cz.talrotro.paylog.data.TransactionDetail
import java.time.LocalDate
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class EditTransactionViewModel(app: Application) : AndroidViewModel(app) {
    private val repo = PaylogRepository(app)

    private val _state = MutableStateFlow(EditTxState())
    val state: StateFlow<EditTxState> = _state

    fun load(txId: Long) {
        viewModelScope.launch {
            // Each load first replaces the whole state, so an error or detail left by an earlier
            // load is dropped before the new query runs.
            _state.value = EditTxState(loading = true)
            val pair = repo.getTransactionForEdit(txId)
            // A null pair means the transaction could not be read; the screen gets only the error,
            // with detail null and splits empty.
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
        // onDone runs only after the update returns without throwing, so the caller never closes
        // the screen on a failed save.
        viewModelScope.launch {
            try {
                repo.updateTransactionWithSplits(txId, date, note, splits)
                onDone()
            } catch (e: Throwable) {
                // A failed save keeps the loaded detail and splits and only sets the error,
                // falling back to a fixed message when the exception has none.
                _state.value = _state.value.copy(error = e.message ?: "Chyba při uložení.")
            }
        }
    }

    fun delete(txId: Long, onDone: () -> Unit) {
        viewModelScope.launch {
            // No try here: if the cascade delete throws, onDone is skipped and no error reaches
            // the state.
            repo.deleteTransactionCascade(txId)
            onDone()
        }
    }
}
