package cz.talrotro.paylog

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule(order = 0) val db = FreshDatabase(seed = false)
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun startShowsDashboard() {
        rule.waitUntilAtLeastOneExists(hasText("Tento měsíc"), 10_000)
        rule.onNodeWithText("Přidat výdaj").assertExists()

        rule.openFromDrawer("Kategorie")
        rule.waitUntilAtLeastOneExists(hasText("Příjem"), 5_000)
        listOf("Bydlení", "Doprava", "Jídlo", "Příjem", "Zábava").forEach { rule.onNodeWithText(it).assertExists() }

        rule.openFromDrawer("Zachycené")
        rule.waitUntilAtLeastOneExists(hasText("Zaplaceno 200 Kč • Penny Market"), 5_000)
    }
}
