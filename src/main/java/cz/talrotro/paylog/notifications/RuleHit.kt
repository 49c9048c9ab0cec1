/*
 * Category id and pattern of the capture rule that matched.
 */
package cz.talrotro.paylog.notifications

internal data class RuleHit(val categoryId: Long, val pattern: String)
