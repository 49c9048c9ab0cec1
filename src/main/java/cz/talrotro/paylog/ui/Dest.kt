/*
 * Holds navigation route strings; ADD is the pattern with an income argument, and add builds a
 * concrete route, so add(true) gives "add?income=true".
 */
package cz.talrotro.paylog.ui

internal object Dest {
    const val DASHBOARD = "dashboard"
    const val ADD = "add?income={income}"
    const val STATS = "stats"
    const val TRANSACTIONS = "transactions"
    const val SETTINGS = "settings"
    const val CATEGORIES = "categories"
    const val BUDGETS = "budgets"
    const val EXPORT = "export"
    const val CAPTURE_SETTINGS = "capture_settings"
    const val CAPTURED = "captured"
    fun add(income: Boolean) = "add?income=$income"
}
