package cz.talrotro.paylog.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Entita Room pro transakce.
 */
@Entity(tableName = "transactions")
data class TransactionEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0L,
    val dateEpochDay: Long,        // LocalDate.toEpochDay()
    val note: String = "",
    val isIncome: Boolean          // true = Příjem, false = Výdaj
)
