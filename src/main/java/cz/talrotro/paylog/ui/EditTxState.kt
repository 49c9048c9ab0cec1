/*
 * Immutable snapshot of the edit screen; the defaults describe an empty, not-loading state with no
 * error.
 */
package cz.talrotro.paylog.ui

import cz.talrotro.paylog.data.SplitItem
import cz.talrotro.paylog.data.TransactionDetail

data class EditTxState(
    val loading: Boolean = false,
    val detail: TransactionDetail? = null,
    val splits: List<SplitItem> = emptyList(),
    val error: String? = null
)
