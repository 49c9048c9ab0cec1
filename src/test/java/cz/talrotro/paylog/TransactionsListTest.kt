/*
 * Checks that the transactions list opens on the newest month with bookings and that the month
 * menu switches to an older month. Two expenses are added in March and May 2021, neither of which
 * falls in the newest month.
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
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TransactionsListTest {
    @get:Rule(order = 0) val db = FreshDatabase()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun newestMonthIsShownFirstAndTheMonthMenuFilters() {
        db.io {
            addTransaction(LocalDate.of(2021, 3, 5), false, null, listOf(db.id("Jídlo") to 1_000L))
            addTransaction(LocalDate.of(2021, 5, 5), false, null, listOf(db.id("Doprava") to 2_000L))
        }
        rule.onAllNodesWithText("Transakce").onFirst().performScrollTo().performClick()
        // nejnovější je měsíc nákupu Penny ze SeedData (včera)
        rule.waitUntilAtLeastOneExists(hasText("− ${centsToCzk(12_500)}"), 5_000)
        // May 2021's row is absent because only the newest month is shown at first.
        rule.onNodeWithText("− ${centsToCzk(2_000)}").assertDoesNotExist()

        // LocalDate.toString gives ISO yyyy-MM-dd, so take(7) yields the yyyy-MM label the month
        // button shows; a date in March 2021 gives 2021-03.
        rule.onNodeWithText(LocalDate.now().minusDays(1).toString().take(7)).performClick()
        rule.onNodeWithText("2021-03").performClick()
        rule.waitUntilAtLeastOneExists(hasText("− ${centsToCzk(1_000)}") and hasText("Jídlo"), 5_000)
        rule.onNodeWithText("− ${centsToCzk(2_000)}").assertDoesNotExist()
        // Only the March expense is counted.
        rule.onNodeWithText("Zobrazeno: 1").assertExists()
    }
}
