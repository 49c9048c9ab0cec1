/*
 * Exposes the captured events still pending as UI state and settles each one by setting its
 * captured status, recording a transaction first when it is confirmed as an expense or income.
 * Every action runs as a fire-and-forget coroutine in viewModelScope, so callers get no result and
 * see changes only through the pending flow. The save methods are thin adapters that route onto
 * ignore and the two confirm methods.
 */
package cz.talrotro.paylog.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import cz.talrotro.paylog.data.CapturedEventListItem
import cz.talrotro.paylog.data.PaylogRepository
import cz.talrotro.paylog.ui.screens.CaptureSubtype
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class CapturedViewModel(app: Application) : AndroidViewModel(app) {
    private val repo = PaylogRepository(app)

    /**
     * Stays collected for 5 seconds after the last subscriber leaves, so a short configuration
     * change does not restart the repository query; emits an empty list until the first result
     * arrives.
     */
    val pending: StateFlow<List<CapturedEventListItem>> = repo.observeCapturedPending()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    // Captured status codes: 1 = confirmed, 2 = ignored
    fun ignore(id: Long) {
        viewModelScope.launch { repo.setCapturedStatus(id, 2) }
    }

    /**
     * The transaction is dated with today's date when the coroutine runs, not the capture time,
     * and holds a single split of the whole amount; if addTransaction throws, the status line
     * never runs and the event stays pending.
     */
    fun confirmAsExpense(id: Long, amountCents: Long, categoryId: Long, note: String) {
        viewModelScope.launch {
            val date = LocalDate.now()
            repo.addTransaction(date, false, note, listOf(categoryId to amountCents))
            repo.setCapturedStatus(id, 1)
        }
    }

    fun confirmAsIncome(id: Long, amountCents: Long, note: String) {
        viewModelScope.launch {
            // The income category id is fetched before the split is built, so the transaction
            // always lands in that category.
            val incomeCat = repo.ensureIncomeCategoryId()
            val date = LocalDate.now()
            repo.addTransaction(date, true, note, listOf(incomeCat to amountCents))
            repo.setCapturedStatus(id, 1)
        }
    }

    fun saveIgnoredNoAmount(id: Long) = ignore(id)

    /**
     * The note is always empty here.
     */
    fun saveIncomeOnce(id: Long, amountCents: Long, allowMilestones: Boolean) = confirmAsIncome(id, amountCents, "")

    // Výdaj bez kategorie zůstává mezi zachycenými.
    fun saveExpenseByCategory(item: CapturedEventListItem, amountCents: Long, categoryId: Long?) {
        // The note falls back from title to text to an empty string, so a null title with text
        // "Coffee" gives the note "Coffee".
        if (categoryId != null) confirmAsExpense(item.id, amountCents, categoryId, item.title ?: item.text.orEmpty())
    }

    fun saveUnknownAsExpenseNoSplit(item: CapturedEventListItem, amountCents: Long, categoryId: Long?) =
        saveExpenseByCategory(item, amountCents, categoryId)

    // Platba/dar se nezapočítá mezi výdaje ani příjmy: položka se jen označí jako potvrzená.
    fun saveDoNotShowPayment(id: Long, subtype: CaptureSubtype, amountCents: Long, isIncome: Boolean) {
        viewModelScope.launch { repo.setCapturedStatus(id, 1) }
    }

    fun formatTime(ms: Long): String {
        val dt = Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).toLocalDateTime()
        // Uses the device's default time zone and omits the year, so a local time of 5 March 09:07
        // gives "05.03. 09:07".
        return "%02d.%02d. %02d:%02d".format(dt.dayOfMonth, dt.monthValue, dt.hour, dt.minute)
    }
}
