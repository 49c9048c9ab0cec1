/*
 * Split row joined with its category's name and colour, mapped to Room columns by name.
 */
package cz.talrotro.paylog.data

import androidx.room.ColumnInfo

data class SplitItem(
    val splitId: Long?,
    @ColumnInfo(name = "category_id") val categoryId: Long,
    val categoryName: String?,
    val categoryColorArgb: Long?,
    @ColumnInfo(name = "amount_cents") val amountCents: Long
)
