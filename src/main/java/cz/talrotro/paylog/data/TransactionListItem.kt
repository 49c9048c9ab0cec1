/*
 * Room row for a transaction list, filling totalCents from the amountCents column and
 * primaryCategoryName from categoryName; both category fields may be null.
 */
package cz.talrotro.paylog.data

import androidx.room.ColumnInfo

data class TransactionListItem(
    val id: Long,
    @ColumnInfo(name = "date") val dateEpochDay: Long,
    val note: String,
    val isIncome: Boolean,
    @ColumnInfo(name = "amountCents") val totalCents: Long,
    @ColumnInfo(name = "categoryName") val primaryCategoryName: String?,
    val primaryCategoryColorArgb: Long?
)
