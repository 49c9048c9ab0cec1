/*
 * Backs an entry-adding screen by exposing repository categories as a StateFlow and writing one
 * transaction per save call, launched in viewModelScope so pending work is cancelled when the view
 * model is cleared.
 */
package cz.talrotro.paylog.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import cz.talrotro.paylog.data.CategoryEntity
import cz.talrotro.paylog.data.PaylogRepository
import java.time.LocalDate
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class AddEntryViewModel(app: Application) : AndroidViewModel(app) {

  private val repo = PaylogRepository(app)

  val categories: StateFlow<List<CategoryEntity>> =
    repo.observeCategories(0)
      .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

  fun save(
    date: LocalDate,
    isIncome: Boolean,
    amountCents: Long,
    categoryId: Long,
    note: String,
    onDone: () -> Unit
  ) {
    viewModelScope.launch {
      // Income entries always go to the dedicated income category.
      val finalCategoryId = if (isIncome) repo.ensureIncomeCategoryId() else categoryId
      repo.addTransaction(
        date = date,
        isIncome = isIncome,
        note = note,
        splits = listOf(finalCategoryId to amountCents)
      )
      // Runs only after addTransaction returns, and is skipped if it throws or the scope is
      // cancelled.
      onDone()
    }
  }
}
