package cz.talrotro.paylog.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Entita Room pro transakce.
 */
@Entity(tableName = "txn")
data class TransactionEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0L,
    @ColumnInfo(name = "date") val dateEpochDay: Long,        // LocalDate.toEpochDay()
    val note: String = "",
    @ColumnInfo(name = "is_income") val isIncome: Boolean,          // true = Příjem, false = Výdaj
    // součet splitů a kategorie prvního splitu
    @ColumnInfo(name = "amount_cents") val amountCents: Long = 0L,
    @ColumnInfo(name = "category_id") val categoryId: Long? = null
)
