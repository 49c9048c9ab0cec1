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
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun startShowsDashboard() {
        rule.waitUntilAtLeastOneExists(hasText("Tento měsíc"), 10_000)
        rule.onNodeWithText("Přidat výdaj").assertExists()
    }
}
