package cz.talrotro.paylog

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CategoriesTest {
    @get:Rule(order = 0) val db = FreshDatabase()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    private fun stored() = db.io { observeAllCategories().first() }.filter { it.name == "Auto" }

    @Test
    fun categoryIsAddedRecolouredAndDeleted() {
        rule.openFromDrawer("Kategorie")
        rule.onNodeWithText("Nová kategorie").performTextInput("Auto")
        rule.onNodeWithText("Přidat").performClick()
        rule.waitUntilAtLeastOneExists(hasText("Auto"), 5_000)

        // "Auto" stojí v seznamu první, před kategoriemi ze SeedData
        rule.onAllNodesWithText("Barva")[0].performClick()
        rule.onNodeWithText("Zelená").performClick()
        db.waitFor { stored().single().colorArgb == 0xFF81C784L }

        rule.onAllNodesWithText("Smazat")[0].performClick()
        db.waitFor { stored().isEmpty() }
        rule.waitUntilDoesNotExist(hasText("Auto"), 5_000)
        assertEquals(5, db.io { observeAllCategories().first() }.size)
    }
}
