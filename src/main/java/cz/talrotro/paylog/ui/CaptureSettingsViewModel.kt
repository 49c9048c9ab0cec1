/*
 * Keeps the state behind the capture settings screen: which launcher apps are allowed, the expense
 * and income keyword text, the auto-add flag and the keyword rules. reload fills the app list and
 * preference-backed flows from CapturePrefs and the package manager, and the setters update a flow
 * first and then persist. Rules come from the database as a live flow, and add/delete go through
 * the DAO without touching the other state.
 */
package cz.talrotro.paylog.ui

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import cz.talrotro.paylog.data.AppDatabase
import cz.talrotro.paylog.data.CaptureRuleEntity
import cz.talrotro.paylog.data.PaylogDao
import cz.talrotro.paylog.notifications.CapturePrefs
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Capture settings: allowed source apps, expense/income keywords,
 * auto-add flag and keyword rules.
 */
class CaptureSettingsViewModel(app: Application) : AndroidViewModel(app) {

  private val ctx: Context = app.applicationContext

  private val pm: PackageManager = ctx.packageManager

  private val _apps = MutableStateFlow<List<AppChoice>>(emptyList())
  val apps: StateFlow<List<AppChoice>> = _apps

  private val _expenseWords = MutableStateFlow("")
  val expenseWords: StateFlow<String> = _expenseWords

  private val _incomeWords = MutableStateFlow("")
  val incomeWords: StateFlow<String> = _incomeWords

  private val _autoAdd = MutableStateFlow(false)
  val autoAdd: StateFlow<Boolean> = _autoAdd

  init { reload() }


  private val dao: PaylogDao = AppDatabase.get(ctx).dao()

  /**
   * Starts as an empty list and keeps the DAO query collected for 5 seconds after the last
   * subscriber leaves.
   */
  val rules: StateFlow<List<CaptureRuleEntity>> =
    dao.observeRules().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

  fun addKeywordRule(keyword: String, categoryId: Long) {
    // Blank or whitespace-only keywords are ignored; the stored pattern is lowercased, and the
    // listener matches it case-insensitively.
    val k = keyword.trim()
    if (k.isBlank()) return
    viewModelScope.launch {
      dao.upsertRule(
        CaptureRuleEntity(
          enabled = true,
          kind = 0,
          pattern = k.lowercase(),
          categoryId = categoryId,
          priority = 0
        )
      )
    }
  }

  fun deleteRule(id: Long) {
    viewModelScope.launch { dao.deleteRule(id) }
  }

  fun reload() {
    // Each call rebuilds the whole app list. Selection is taken from the persisted allowlist, not
    // from the current UI state.
    viewModelScope.launch {

      // 1) načti persisted allowlist
      val allowed = CapturePrefs.getAllowedPackages(ctx)

      // 2) načti launcher appky
      val installed =
        pm.queryIntentActivities(
          Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER),
          0
        )
          .asSequence()
          .map { ri ->
            val pkg = ri.activityInfo.packageName
            // Falls back to the package name when no label is available.
            val label = ri.loadLabel(pm)?.toString() ?: pkg
            AppChoice(
              packageName = pkg,
              label = label,
              isSelected = allowed.contains(pkg)
            )
          }
          .distinctBy { it.packageName }
          .sortedBy { it.label.lowercase() }
          .toList()

      // 3) načti keywords
      _apps.value = installed
      _expenseWords.value =
        CapturePrefs.getExpenseKeywords(ctx).joinToString(", ")
      _incomeWords.value =
        CapturePrefs.getIncomeKeywords(ctx).joinToString(", ")

      _autoAdd.value = CapturePrefs.isAutoAdd(ctx)
    }


  }

  fun togglePackage(pkg: String, selected: Boolean) {
    // Works on a mutable copy of the stored set and writes the whole set back. Adding a package
    // that is already present, or removing one that is absent, leaves it unchanged.
    val cur = CapturePrefs.getAllowedPackages(ctx).toMutableSet()
    if (selected) cur.add(pkg) else cur.remove(pkg)
    CapturePrefs.setAllowedPackages(ctx, cur)

    // update UI optimisticky
    _apps.value = _apps.value.map {
      if (it.packageName == pkg) it.copy(isSelected = selected) else it
    }
  }


  fun setExpenseWords(raw: String) {
    // state drží text tak, jak ho uživatel napsal; uloží se normalizovaný
    _expenseWords.value = raw
    // For example, " rent, ,fee " is stored as "rent,fee". The flow still holds the raw text, and
    // reload later shows it as "rent, fee".
    val normalized =
      raw
        .split(',')
        .map { it.trim() }
        .filter { it.isNotBlank() }
        .joinToString(",")

    ctx.getSharedPreferences("capture_prefs", Context.MODE_PRIVATE)
      .edit()
      .putString("expense_words", normalized)
      .apply()
  }

  fun setIncomeWords(raw: String) {
    // state drží text tak, jak ho uživatel napsal; uloží se normalizovaný
    _incomeWords.value = raw
    // Same normalisation as setExpenseWords, but the result is stored under the income key.
    val normalized =
      raw
        .split(',')
        .map { it.trim() }
        .filter { it.isNotBlank() }
        .joinToString(",")

    ctx.getSharedPreferences("capture_prefs", Context.MODE_PRIVATE)
      .edit()
      .putString("income_words", normalized)
      .apply()
  }

  /**
   * The flow updates before the preference is written.
   */
  fun setAutoAdd(v: Boolean) {
    _autoAdd.value = v
    CapturePrefs.setAutoAdd(ctx, v)
  }
}
