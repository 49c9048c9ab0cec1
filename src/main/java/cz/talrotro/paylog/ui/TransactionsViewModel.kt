/*
 * Exposes the repository's stream of recent transactions as a StateFlow for the list screen. It
 * starts as an empty list and keeps collecting upstream for 5 seconds after the last subscriber
 * stops, so a brief gap in collection does not restart the query.
 */
package cz.talrotro.paylog.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import cz.talrotro.paylog.data.PaylogRepository
import cz.talrotro.paylog.data.TransactionListItem
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

class TransactionsViewModel(app: Application) : AndroidViewModel(app) {
    private val repo = PaylogRepository(app)

    val recent: StateFlow<List<TransactionListItem>> = repo.observeRecentTransactions()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
}
