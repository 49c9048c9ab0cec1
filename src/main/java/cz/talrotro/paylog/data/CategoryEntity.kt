/*
 * Room entity for the category table, where kind decides which transaction side a category is
 * offered for and colorArgb holds an ARGB colour as a Long.
 */
package cz.talrotro.paylog.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "category")
data class CategoryEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    @ColumnInfo(name = "color_argb") val colorArgb: Long = 0xFF90A4AEL,     // default #90A4AE
    @ColumnInfo(name = "icon_name") val iconName: String = "category",
    val kind: Int = 0                      // 0=výdaj (jen EXPENSE), 1=obojí, 2=jen příjem
)
