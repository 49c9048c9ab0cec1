/*
 * Feeds the statistics screen with the list of months, plus day totals and expenses per category
 * for one selected month. Changing selectedYm restarts both month queries. Each flow stays shared
 * for 5 seconds after its last collector leaves.
 */
package cz.talrotro.paylog.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import cz.talrotro.paylog.data.CategoryTotal
import cz.talrotro.paylog.data.DayTotals
import cz.talrotro.paylog.data.PaylogRepository
import java.time.YearMonth
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.stateIn

class StatsViewModel(app: Application) : AndroidViewModel(app) {
    private val repo = PaylogRepository(app)

    val months = repo.observeAvailableMonths()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * Starts at the current month as of construction.
     */
    private val _selectedYm = MutableStateFlow(YearMonth.now())
    val selectedYm: StateFlow<YearMonth> = _selectedYm

    /**
     * flatMapLatest cancels the previous month's query as soon as a new month is selected;
     * DayTotals(0,0) shows until the first result arrives.
     */
    val totals = _selectedYm.flatMapLatest { ym ->
        val start = ym.atDay(1)
        // The range includes both ends, so a 30-day month runs from day 1 to day 30.
        val end = ym.atEndOfMonth()
        repo.observeRangeTotals(start, end)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), DayTotals(0,0))

    val expenseByCategory: StateFlow<List<CategoryTotal>> = _selectedYm.flatMapLatest { ym ->
        val start = ym.atDay(1)
        val end = ym.atEndOfMonth()
        repo.observeExpenseByCategory(start, end)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    fun selectYm(ym: YearMonth) { _selectedYm.value = ym }
}
