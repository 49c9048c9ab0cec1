package cz.talrotro.paylog

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import cz.talrotro.paylog.data.AppDatabase
import cz.talrotro.paylog.data.CategoryEntity
import cz.talrotro.paylog.data.PaylogRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource

/**
 * Test helper: each test gets a new database. With [withCategory] it already holds the category
 * "Ostatní" (id [otherId]) before the app starts, so SeedData leaves it without sample data.
 */
class FreshDatabase(private val withCategory: Boolean = true) : ExternalResource() {
    val ctx: Context get() = ApplicationProvider.getApplicationContext()
    var otherId = 0L

    override fun before() {
        val f = AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (f.get(null) as AppDatabase?)?.close()
        f.set(null, null)
        ctx.deleteDatabase("paylog.db")
        if (withCategory) otherId = io { AppDatabase.get(ctx).dao().insertCategory(CategoryEntity(name = "Ostatní")) }
    }

    /** Runs [block] on the app's repository off the main thread and waits for it. */
    fun <T> io(block: suspend PaylogRepository.() -> T): T = runBlocking(Dispatchers.IO) { PaylogRepository(ctx).block() }
}
