/*
 * Supplies dashboard state with today's totals, the current month's totals and the month's
 * expenses per category, each read from a repository flow.
 */
package cz.talrotro.paylog.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import cz.talrotro.paylog.data.CategoryTotal
import cz.talrotro.paylog.data.DayTotals
import cz.talrotro.paylog.data.PaylogRepository
import java.time.LocalDate
import java.time.YearMonth
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

class DashboardViewModel(app: Application) : AndroidViewModel(app) {
    private val repo = PaylogRepository(app)

    /**
     * These dates are fixed when the ViewModel is created, so across midnight or a month change
     * the flows keep showing the old day and month until it is recreated.
     */
    private val today = LocalDate.now()
    private val ym = YearMonth.now()
    /**
     * For a 30-day month, from is day 1 and to is day 30, both inclusive bounds passed to the
     * range queries.
     */
    private val from = ym.atDay(1)
    private val to = ym.atEndOfMonth()

    /**
     * DayTotals(0, 0) is shown until the repository emits its first value.
     */
    val todayTotals: StateFlow<DayTotals> = repo.observeDayTotals(today)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), DayTotals(0, 0))

    val monthTotals: StateFlow<DayTotals> = repo.observeRangeTotals(from, to)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), DayTotals(0, 0))

    val monthExpenseByCategory: StateFlow<List<CategoryTotal>> = repo.observeExpenseByCategory(from, to)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
}
