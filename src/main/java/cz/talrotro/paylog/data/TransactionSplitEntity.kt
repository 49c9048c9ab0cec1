package cz.talrotro.paylog.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Jedno „rozdělení“ transakce do kategorie s částkou v haléřích.
 */
@Entity(tableName = "transaction_splits")
data class TransactionSplitEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0L,
    val transactionId: Long,
    val categoryId: Long,
    val amountCents: Long
)
