/*
 * Room row shape for one transaction, mapping the date column to dateEpochDay alongside id, note
 * and income flag.
 */
package cz.talrotro.paylog.data

import androidx.room.ColumnInfo

data class TransactionDetail(
    val id: Long,
    @ColumnInfo(name = "date") val dateEpochDay: Long,
    val note: String,
    val isIncome: Boolean
)
