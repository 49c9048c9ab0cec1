package cz.talrotro.paylog.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A pattern is matched as a regex only when isRegex is true; a null categoryId assigns no
 * category.
 */
@Entity(tableName = "payment_rule")
data class CaptureRuleEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0L,
    val enabled: Boolean = true,
    val kind: Int = 0,            // druh pravidla
    val pattern: String,          // text nebo regex
    val isRegex: Boolean = false, // kdy je true, bere se pattern jako regex
    val categoryId: Long?,
    val priority: Int = 0
)
