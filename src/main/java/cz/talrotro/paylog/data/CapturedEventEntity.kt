/*
 * One row of table captured_event: source package, raw title and text fields, a normalized string,
 * and what was derived from them (amount, income flag, suggested category, matched rule).
 */
package cz.talrotro.paylog.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * id defaults to 0 so Room assigns a new key on insert.
 */
@Entity(tableName = "captured_event")
data class CapturedEventEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    @ColumnInfo(name = "created_at") val createdAt: Long,
    @ColumnInfo(name = "package_name") val packageName: String,
    val title: String?,
    val text: String?,
    val bigText: String?,
    val normalized: String,
    @ColumnInfo(name = "amount_cents") val amountCents: Long?,
    @ColumnInfo(name = "detected_is_income") val detectedIsIncome: Boolean?,      // true/false/null pokud neurčeno
    @ColumnInfo(name = "suggested_category_id") val suggestedCategoryId: Long?,
    val status: Int = 0,
    val matchedRuleText: String? = null
)
