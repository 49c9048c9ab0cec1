package cz.talrotro.paylog

import android.content.Context
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import cz.talrotro.paylog.data.AppDatabase
import cz.talrotro.paylog.data.PaylogRepository
import cz.talrotro.paylog.data.SeedData
import java.time.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.shadows.ShadowLooper

/**
 * Test helper: each test gets a new database, and ViewModels get this test's Application (the
 * ViewModel factory keeps the first one it saw, and Robolectric makes a new one for each test). It runs
 * SeedData itself unless seed = false.
 */
class FreshDatabase(private val seed: Boolean = true) : ExternalResource() {
    val ctx: Context get() = ApplicationProvider.getApplicationContext()

    override fun before() {
        val f = AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (f.get(null) as AppDatabase?)?.close()
        f.set(null, null)
        ctx.deleteDatabase("paylog.db")
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
        if (seed) runBlocking { SeedData.seedIfEmpty(ctx) }
    }

    /** Runs [block] on the app's repository off the main thread and waits for it. */
    fun <T> io(block: suspend PaylogRepository.() -> T): T = runBlocking(Dispatchers.IO) { PaylogRepository(ctx).block() }

    /** Today's bookings; SeedData's samples are older. */
    fun bookedToday() = io { observeRecentTransactions().first() }.filter { it.dateEpochDay == LocalDate.now().toEpochDay() }
        .map { Triple(it.isIncome, it.totalCents, it.primaryCategoryName) }.toSet()

    fun id(category: String): Long = io { observeAllCategories().first().first { it.name == category }.id }

    /** Waits for [condition], letting the main looper run the app's coroutines meanwhile. */
    fun waitFor(condition: () -> Boolean) {
        repeat(400) { ShadowLooper.idleMainLooper(); if (condition()) return; Thread.sleep(25) }
        throw AssertionError("timed out")
    }
}
