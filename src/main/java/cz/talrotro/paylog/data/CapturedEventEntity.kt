package cz.talrotro.paylog.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The raw title, text and bigText are kept next to normalized. amountCents stores whole
 * hundredths, so 123.45 is 12345.
 */
@Entity(tableName = "captured_events")
data class CapturedEventEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val createdAt: Long,
    val packageName: String,
    val title: String?,
    val text: String?,
    val bigText: String?,
    val normalized: String,
    val amountCents: Long?,
    val detectedIsIncome: Boolean?,      // true/false/null pokud neurčeno
    val suggestedCategoryId: Long?,
    val status: Int = 0,
    val matchedRuleText: String? = null
)
