/*
 * Feeds bank notifications straight into PaylogNotificationListener.onNotificationPosted and
 * checks the outcome in two places: captured rows waiting in the database, and notifications the
 * app posts back through the shadowed NotificationManager. Before each test only the package
 * cz.banka.app is allowed, and a fresh listener service is created. Processing runs
 * asynchronously, so tests that expect results poll with db.waitFor.
 */
package cz.talrotro.paylog

import android.app.NotificationManager
import android.os.Process
import android.service.notification.StatusBarNotification
import androidx.core.app.NotificationCompat
import cz.talrotro.paylog.data.CaptureRuleEntity
import cz.talrotro.paylog.notifications.CapturePrefs
import cz.talrotro.paylog.notifications.PaylogNotificationListener
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationCaptureTest {
    @get:Rule val db = FreshDatabase()

    private lateinit var listener: PaylogNotificationListener
    private val bank = "cz.banka.app"

    @Before
    fun allowBank() {
        CapturePrefs.setAllowedPackages(db.ctx, setOf(bank))
        listener = Robolectric.buildService(PaylogNotificationListener::class.java).create().get()
    }

    /**
     * Wraps a notification titled "Banka" with the given text in a StatusBarNotification from pkg,
     * with id 1, under the current user.
     */
    private fun post(text: String, pkg: String = bank) {
        val n = NotificationCompat.Builder(db.ctx, "bank").setContentTitle("Banka").setContentText(text).build()
        listener.onNotificationPosted(StatusBarNotification(pkg, pkg, 1, null, 0, 0, n, Process.myUserHandle(), null, 0L))
    }

    /**
     * Ignores captured rows from any other package.
     */
    private fun pending() = db.io { observeCapturedPending().first() }.filter { it.packageName == bank }

    /**
     * Notifications the app itself posted, as recorded by Robolectric.
     */
    private fun posted() = shadowOf(db.ctx.getSystemService(NotificationManager::class.java)).allNotifications

    @Test
    fun expenseIsStoredWithRuleCategoryAndNotifiedWithThreeActions() {
        val food = db.id("Jídlo")
        // "1 234,50 Kč", with a space as group separator and a decimal comma, becomes 123,450
        // cents.
        post("Zaplaceno kartou 1 234,50 Kč, PENNY Market")
        db.waitFor { pending().size == 1 && posted().size == 1 }

        val e = pending().single()
        assertEquals(listOf(123_450L, false, food), listOf(e.amountCents, e.detectedIsIncome, e.suggestedCategoryId))
        val n = posted().single()
        // The title shows the amount without the group space.
        assertEquals("Zachyceno: 1234,50 Kč (výdaj)", n.extras.getString("android.title"))
        assertEquals(listOf("Přidat", "Upravit", "Ignorovat"), n.actions.map { it.title.toString() })
    }

    @Test
    fun notAllowedPackageOrUnclearKindIsDropped() {
        post("Zaplaceno 100 Kč", pkg = "cz.jina.app")
        post("Platba přijata 100 Kč")
        post("Zůstatek 100 Kč")
        assertEquals(emptyList<Any>(), pending())
        assertEquals(emptyList<Any>(), posted())
    }

    @Test
    fun amountFormsGiveCents() {
        // Expected cents are 25,000 for "250 Kč", 123,450 for "1 234,5 CZK", 1,230 for "12.30kč"
        // and 9,900 for a bare "99". A set is compared because the order of the pending rows is
        // not checked.
        listOf("Platba 250 Kč", "Platba 1 234,5 CZK", "Platba 12.30kč", "Platba kartou 99").forEach { post(it) }
        db.waitFor { pending().size == 4 && posted().size == 4 }
        assertEquals(setOf(25_000L, 123_450L, 1_230L, 9_900L), pending().map { it.amountCents }.toSet())
    }

    @Test
    fun invalidRegexRuleMatchesNothing() {
        // The pattern has an unclosed group; the payment is still captured, just without a
        // suggested category.
        db.io { upsertRule(CaptureRuleEntity(pattern = "lidl(", isRegex = true, categoryId = db.id("Jídlo"))) }
        post("Platba 10 Kč lidl(")
        db.waitFor { pending().size == 1 && posted().size == 1 }
        assertEquals(null, pending().single().suggestedCategoryId)
    }

    @Test
    fun autoAddBooksIncomeAndRuleMatchedExpense() {
        // With auto-add on, the 500 Kč income is booked under "Příjem" and the PENNY payment as a
        // Jídlo expense, while the 50 Kč payment stays pending; all three still produce a
        // notification.
        CapturePrefs.setAutoAdd(db.ctx, true)
        post("Připsáno 500 Kč")
        post("Platba kartou 200 Kč PENNY")
        post("Platba kartou 50 Kč")
        db.waitFor { db.bookedToday().size == 2 && pending().size == 1 && posted().size == 3 }

        assertEquals(setOf(Triple(true, 50_000L, "Příjem"), Triple(false, 20_000L, "Jídlo")), db.bookedToday())
        assertEquals(5_000L, pending().single().amountCents)
    }
}
