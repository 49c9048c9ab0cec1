package cz.talrotro.paylog

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import cz.talrotro.paylog.ui.util.centsToCzk
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AddEntryTest {
    @get:Rule(order = 0) val db = FreshDatabase()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    private fun add(button: String, amount: String) {
        rule.onNodeWithText(button).performScrollTo().performClick()
        rule.onNodeWithText("Částka (Kč)").performTextInput(amount)
        rule.onNodeWithText("ULOŽIT").performClick()
        rule.waitUntilAtLeastOneExists(hasText("Tento měsíc"), 5_000)
    }

    @Test
    fun expenseAndIncomeFromTheFormReachListAndTotals() {
        add("Přidat výdaj", "123,50")
        add("Přidat příjem", "2000")
        rule.waitUntilAtLeastOneExists(hasText("Výdaje: ${centsToCzk(12_350)}") and hasAnySibling(hasText("Dnes")), 5_000)
        rule.onNodeWithText("Bydlení: ${centsToCzk(12_350)}").assertExists()
        rule.onNode(hasText("Příjmy: ${centsToCzk(200_000)}") and hasAnySibling(hasText("Dnes"))).assertExists()

        rule.onAllNodesWithText("Transakce").onFirst().performScrollTo().performClick()
        rule.waitUntilAtLeastOneExists(hasText("− ${centsToCzk(12_350)}"), 5_000)
        rule.onNode(hasText("− ${centsToCzk(12_350)}") and hasText("Bydlení")).assertExists()
        rule.onNode(hasText("+ ${centsToCzk(200_000)}") and hasText("Příjem")).assertExists()
    }

    @Test
    fun saveNeedsAnAmountAboveZero() {
        rule.onNodeWithText("Přidat výdaj").performScrollTo().performClick()
        rule.waitUntilAtLeastOneExists(hasText("Bydlení"), 5_000)
        rule.onNodeWithText("ULOŽIT").assertIsNotEnabled()
        rule.onNodeWithText("Částka (Kč)").performTextInput("0")
        rule.onNodeWithText("ULOŽIT").assertIsNotEnabled()
        rule.onNodeWithText("Částka (Kč)").performTextReplacement("0,5")
        rule.onNodeWithText("ULOŽIT").assertIsEnabled()
    }
}
