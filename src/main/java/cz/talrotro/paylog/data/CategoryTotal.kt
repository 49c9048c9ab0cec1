/*
 * One expense total per category, produced by observeExpenseByCategory.
 */
package cz.talrotro.paylog.data

data class CategoryTotal(
    val categoryId: Long,
    val name: String,
    val totalCents: Long,
    val colorArgb: Long,
)
