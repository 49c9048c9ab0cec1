/*
 * Checks drawer navigation and focus handling in MainActivity over a freshly seeded database. Each
 * drawer label is opened through openFromDrawer and paired with a text expected on the screen it
 * reaches. Afterwards the drawer entry must no longer be displayed, which shows that the drawer
 * has closed.
 */
package cz.talrotro.paylog

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.assertIsNotDisplayed
import androidx.compose.ui.test.assertIsNotFocused
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NavigationTest {
    @get:Rule(order = 0) val db = FreshDatabase()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun drawerItemsReachTheirScreensAndCloseTheDrawer() {
        // "Přehled" comes last, so the walk ends back on the screen showing "Tento měsíc".
        listOf(
            "Transakce" to "− 125 Kč",
            "Statistiky" to "Období",
            "Kategorie" to "Nová kategorie",
            "Rozpočty" to "Placeholder: rozpočty zatím bez funkcí.",
            "Export" to "Placeholder: export zatím bez funkcí.",
            "Zachycené" to "Zaplaceno 200 Kč • Penny Market",
            "Zachytávání plateb" to "Přístup k notifikacím",
            "Nastavení" to "Placeholder: notifikace (výběr bank, klíčová slova), motiv, zálohy.",
            "Přehled" to "Tento měsíc",
        ).forEach { (label, marker) ->
            rule.openFromDrawer(label)
            rule.waitUntilAtLeastOneExists(hasText(marker), 5_000)
            // The drawer entry is the last node with its label, the same one openFromDrawer
            // clicks.
            rule.onAllNodesWithText(label).onLast().assertIsNotDisplayed()
        }
    }

    @Test
    fun tapOnBackgroundClearsFocus() {
        rule.openFromDrawer("Kategorie")
        rule.onNodeWithText("Nová kategorie").performClick().assertIsFocused()
        // A tap on a node other than the text field must take focus away from it.
        rule.onAllNodesWithText("Kategorie")[0].performClick()
        rule.onNodeWithText("Nová kategorie").assertIsNotFocused()
    }
}

/**
 * Opens the drawer through its "Menu" content description and clicks the last node carrying the
 * label, because the same text can also appear on the current screen; assertIsDisplayed fails
 * early if the drawer has not opened.
 */
fun ComposeTestRule.openFromDrawer(label: String) {
    onNodeWithContentDescription("Menu").performClick()
    onAllNodesWithText(label).onLast().assertIsDisplayed().performClick()
}
