/*
 * Lists categories as state and forwards add, delete and colour changes to the repository in
 * fire-and-forget coroutines. The screen sees each change only when the observed flow emits again.
 */
package cz.talrotro.paylog.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import cz.talrotro.paylog.data.CategoryEntity
import cz.talrotro.paylog.data.PaylogRepository
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class CategoriesViewModel(app: Application) : AndroidViewModel(app) {
    private val repo = PaylogRepository(app)
    /**
     * Kept alive for 5 seconds without subscribers and empty until the first emission.
     */
    val categories: StateFlow<List<CategoryEntity>> = repo.observeCategories(0)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    fun add(name: String) { viewModelScope.launch { repo.addCategory(name) } }
    fun delete(id: Long) { viewModelScope.launch { repo.deleteCategory(id) } }
    fun setColor(id: Long, colorArgb: Long) {
        viewModelScope.launch { repo.updateCategoryColor(id, colorArgb) }
    }
}
