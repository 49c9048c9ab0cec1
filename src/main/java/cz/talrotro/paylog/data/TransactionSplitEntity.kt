package cz.talrotro.paylog.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Jedno „rozdělení“ transakce do kategorie s částkou v haléřích.
 */
@Entity(tableName = "transaction_split")
data class TransactionSplitEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0L,
    @ColumnInfo(name = "transaction_id") val transactionId: Long,
    @ColumnInfo(name = "category_id") val categoryId: Long,
    @ColumnInfo(name = "amount_cents") val amountCents: Long
)
