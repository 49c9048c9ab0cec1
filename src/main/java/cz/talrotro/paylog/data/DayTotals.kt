/*
 * Expense and income sums in cents for one day or range.
 */
package cz.talrotro.paylog.data

data class DayTotals(
    val expenseCents: Long,
    val incomeCents: Long,
)
