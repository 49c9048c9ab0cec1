/*
 * Checks that the statistics screen, after switching from the current month to March 2021, shows
 * that month's expense and income totals, its balance and each expense category's share. The data
 * is inserted through the repository before the screen is opened, then the month is chosen through
 * the month button.
 */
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
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StatsTest {
    @get:Rule(order = 0) val db = FreshDatabase()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun chosenMonthShowsTotalsBalanceAndLegend() {
        val day = LocalDate.of(2021, 3, 31)
        db.io {
            addTransaction(day, false, null, listOf(db.id("Jídlo") to 30_000L))
            // March 1 and March 31 both fall inside the month, while the April 1 expense below
            // does not.
            addTransaction(day.withDayOfMonth(1), false, null, listOf(db.id("Doprava") to 10_000L))
            addTransaction(day, true, null, listOf(ensureIncomeCategoryId() to 100_000L))
            addTransaction(day.plusDays(1), false, null, listOf(db.id("Doprava") to 5_000L))
        }
        rule.onAllNodesWithText("Statistiky").onFirst().performScrollTo().performClick()
        // The month button shows the current month's standalone name and year in the default
        // locale, with a capital first letter.
        val current = YearMonth.now().format(DateTimeFormatter.ofPattern("LLLL yyyy")).replaceFirstChar { it.uppercaseChar() }
        rule.waitUntilAtLeastOneExists(hasText(current), 5_000)
        rule.onNodeWithText(current).performClick()
        rule.waitUntilAtLeastOneExists(hasText("2021-03"), 5_000)
        rule.onNodeWithText("2021-03").performClick()

        // Expenses are 30,000 + 10,000 = 40,000 and the balance is 100,000 − 40,000 = 60,000.
        rule.waitUntilAtLeastOneExists(hasText("Výdaje: ${centsToCzk(40_000)}"), 5_000)
        rule.onNodeWithText("Příjmy: ${centsToCzk(100_000)}").assertExists()
        rule.onNodeWithText("Saldo: ${centsToCzk(60_000)}").assertExists()
        // Shares of the 40,000 expense: Jídlo's 30,000 is 75 % and Doprava's 10,000 is 25 %.
        rule.onNodeWithText("${centsToCzk(30_000)} • 75 %").assertExists()
        rule.onNodeWithText("${centsToCzk(10_000)} • 25 %").assertExists()
        rule.onNodeWithText("Jídlo").assertExists()
    }
}
