package cz.talrotro.paylog

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import cz.talrotro.paylog.data.AppDatabase
import cz.talrotro.paylog.data.PaylogRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.shadows.ShadowLooper

/**
 * Test helper: each test gets a new database. It waits until AppDatabase's callback has put in its
 * five categories (Bydlení, Doprava, Hračky, Jídlo, Koníčky), so SeedData then leaves it as it is.
 */
class FreshDatabase : ExternalResource() {
    val ctx: Context get() = ApplicationProvider.getApplicationContext()

    override fun before() {
        val f = AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (f.get(null) as AppDatabase?)?.close()
        f.set(null, null)
        ctx.deleteDatabase("paylog.db")
        waitFor { io { observeAllCategories().first().size } == 5 }
    }

    /** Runs [block] on the app's repository off the main thread and waits for it. */
    fun <T> io(block: suspend PaylogRepository.() -> T): T = runBlocking(Dispatchers.IO) { PaylogRepository(ctx).block() }

    fun id(category: String): Long = io { observeAllCategories().first().first { it.name == category }.id }

    /** Waits for [condition], letting the main looper run the app's coroutines meanwhile. */
    fun waitFor(condition: () -> Boolean) {
        repeat(400) { ShadowLooper.idleMainLooper(); if (condition()) return; Thread.sleep(25) }
        throw AssertionError("timed out")
    }
}
