package cz.talrotro.paylog.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Database(
    entities = [CategoryEntity::class, TransactionEntity::class, TransactionSplitEntity::class, CaptureRuleEntity::class, CapturedEventEntity::class],
    version = 2,
    exportSchema = true
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun dao(): PaylogDao

    companion object {
        @Volatile private var INSTANCE: AppDatabase? = null

        fun get(context: Context): AppDatabase =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: build(context).also { INSTANCE = it }
            }

        /**
         * applicationContext keeps the singleton from holding on to an Activity.
         */
        private fun build(context: Context): AppDatabase =
            Room.databaseBuilder(
                context.applicationContext,
                AppDatabase::class.java,
                "paylog.db"
            )
                .fallbackToDestructiveMigration()
                // při první instalaci vložíme startovní kategorie
                .addCallback(object : RoomDatabase.Callback() {
                    override fun onCreate(db: SupportSQLiteDatabase) {
                        super.onCreate(db)
                        // onCreate runs while the database is being opened, inside get's lock and
                        // before INSTANCE is assigned. Inserting on another coroutine means the
                        // inserts wait for get to return the finished instance instead of building
                        // a second one.
                        CoroutineScope(Dispatchers.IO).launch {
                            val dao = get(context).dao()
                            listOf(
                                CategoryEntity(name = "Jídlo", colorArgb = 0xFFE57373, iconName = "restaurant"),
                                CategoryEntity(name = "Doprava", colorArgb = 0xFF64B5F6, iconName = "directions_car"),
                                CategoryEntity(name = "Bydlení", colorArgb = 0xFF81C784, iconName = "home"),
                                CategoryEntity(name = "Koníčky", colorArgb = 0xFFBA68C8, iconName = "sports_esports"),
                                CategoryEntity(name = "Hračky", colorArgb = 0xFFFFB74D, iconName = "toys"),
                            ).forEach { dao.insertCategory(it) }
                        }
                    }
                })
                .build()
    }
}
