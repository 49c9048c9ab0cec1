package cz.talrotro.paylog

import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import cz.talrotro.paylog.ui.util.centsToCzk
import java.time.LocalDate
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DashboardTest {
    @get:Rule(order = 0) val db = FreshDatabase()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun showsTodayAndMonthSumsAndMonthExpensesByCategory() {
        val today = LocalDate.now()
        // SeedData: Jídlo 1, Doprava 2, Zábava 5 dní před dneškem, příjem 10 dní před dneškem
        fun seeded(daysAgo: Long, cents: Long) = if (today.minusDays(daysAgo).month == today.month) cents else 0L
        db.io {
            addTransaction(today, false, null, listOf(db.id("Jídlo") to 15_000L))
            addTransaction(today, true, null, listOf(ensureIncomeCategoryId() to 50_000L))
            addTransaction(today.minusMonths(1), false, null, listOf(db.id("Bydlení") to 7_000L))
        }
        fun shows(card: String, text: String) = rule.waitUntilAtLeastOneExists(hasText(text) and hasAnySibling(hasText(card)), 5_000)
        shows("Dnes", "Výdaje: ${centsToCzk(15_000)}")
        shows("Dnes", "Příjmy: ${centsToCzk(50_000)}")
        shows("Tento měsíc", "Výdaje: ${centsToCzk(15_000 + seeded(1, 12_500) + seeded(2, 3_000) + seeded(5, 21_900))}")
        shows("Tento měsíc", "Příjmy: ${centsToCzk(50_000 + seeded(10, 4_200_000))}")
        rule.onNodeWithText("Jídlo: ${centsToCzk(15_000 + seeded(1, 12_500))}").assertExists()
        rule.onNodeWithText("Bydlení: ${centsToCzk(7_000)}").assertDoesNotExist()
    }

    @Test
    fun buttonsOpenTheScreensTheyName() {
        listOf(
            "Transakce" to "− 125 Kč",
            "Statistiky" to "Období",
            "Přidat výdaj" to "PŘIDAT VÝDAJ",
            "Přidat příjem" to "PŘIDAT PŘÍJEM",
        ).forEach { (button, marker) ->
            rule.onAllNodesWithText(button).onFirst().performScrollTo().performClick()
            rule.waitUntilAtLeastOneExists(hasText(marker), 5_000)
            rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
            rule.waitUntilAtLeastOneExists(hasText("Tento měsíc"), 5_000)
        }
    }
}
