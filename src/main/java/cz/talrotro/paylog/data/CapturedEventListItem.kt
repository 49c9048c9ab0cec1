/*
 * Row shape for the captured-event inbox list, filled by a column-aliased query in PaylogDao.
 */
package cz.talrotro.paylog.data

data class CapturedEventListItem(
    val id: Long,
    val createdAt: Long,
    val packageName: String,
    val title: String?,
    val text: String?,
    val amountCents: Long?,
    val detectedIsIncome: Boolean?,
    val suggestedCategoryId: Long?,
    val status: Int,
)
