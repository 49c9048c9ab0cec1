package cz.talrotro.paylog.data

/**
 * One split of a transaction joined with its category's name and colour.
 */
data class SplitItem(
    val splitId: Long,
    val categoryId: Long,
    val categoryName: String,
    val categoryColorArgb: Long,
    val amountCents: Long
)
