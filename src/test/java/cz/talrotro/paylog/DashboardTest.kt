package cz.talrotro.paylog

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import cz.talrotro.paylog.ui.util.centsToCzk
import java.time.LocalDate
import kotlinx.coroutines.flow.first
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
        db.io {
            // bez ukázek ze SeedData, jejichž měsíc závisí na dnešku
            observeRecentTransactions().first().forEach { deleteTransactionCascade(it.id) }
            addTransaction(today, false, null, listOf(db.id("Jídlo") to 15_000L))
            addTransaction(today, true, null, listOf(ensureIncomeCategoryId() to 50_000L))
            addTransaction(today.minusMonths(1), false, null, listOf(db.id("Doprava") to 7_000L))
        }
        rule.waitUntil(5_000) { rule.onAllNodesWithText("Výdaje: ${centsToCzk(15_000)}").fetchSemanticsNodes().size == 2 }
        rule.onAllNodesWithText("Příjmy: ${centsToCzk(50_000)}").fetchSemanticsNodes().size.let { check(it == 2) }
        rule.onNodeWithText("Jídlo: ${centsToCzk(15_000)}").assertExists()
        rule.onNodeWithText("Doprava: ${centsToCzk(7_000)}").assertDoesNotExist()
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
