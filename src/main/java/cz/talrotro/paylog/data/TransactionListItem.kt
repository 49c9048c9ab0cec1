package cz.talrotro.paylog.data

/**
 * totalCents is in hundredths, so 12 345 means 123.45; primary category name and colour are null
 * together when absent.
 */
data class TransactionListItem(
    val id: Long,
    val dateEpochDay: Long,
    val note: String,
    val isIncome: Boolean,
    val totalCents: Long,
    val primaryCategoryName: String?,
    val primaryCategoryColorArgb: Long?
)
