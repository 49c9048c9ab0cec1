package cz.talrotro.paylog

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import cz.talrotro.paylog.data.AppDatabase
import cz.talrotro.paylog.data.CapturedEventEntity
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class CapturedInboxTest {
    @get:Rule(order = 0) val db = FreshDatabase()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    private fun capture(time: Long, title: String, cents: Long?, income: Boolean?, category: String? = null) = db.io {
        insertCapturedEvent(CapturedEventEntity(createdAt = time, packageName = "cz.banka.app", title = title, text = null,
            bigText = null, normalized = title, amountCents = cents, detectedIsIncome = income,
            suggestedCategoryId = category?.let { db.id(it) }))
    }

    private fun clickAndWaitGone(button: String, index: Int, card: String) {
        rule.onAllNodesWithText(button)[index].performClick()
        rule.waitUntilDoesNotExist(hasText(card), 5_000)
    }

    @Test
    fun expenseAndIncomeAreSavedAndAnotherIgnored() {
        // nahoře zachycená platba ze SeedData (Penny, 200 Kč, Jídlo)
        capture(2, "Výplata", 100_000, true)
        capture(3, "Bez částky", null, false)
        rule.openFromDrawer("Zachycené")
        rule.waitUntilAtLeastOneExists(hasText("Částku se nepodařilo vyčíst."), 5_000)

        clickAndWaitGone("Ignorovat", 1, "Bez částky")
        clickAndWaitGone("Uložit (příjem)", 0, "Výplata")
        clickAndWaitGone("Výdaj", 0, "Zaplaceno 200 Kč • Penny Market")
        rule.waitUntilAtLeastOneExists(hasText("Nic k potvrzení."), 5_000)

        assertEquals(setOf(Triple(true, 100_000L, "Příjem"), Triple(false, 20_000L, "Jídlo")), db.bookedToday())
        assertEquals(listOf("Bez částky"), db.io { AppDatabase.get(db.ctx).dao().observeCapturedByStatus(2).first() }.map { it.title })
    }

    @Test
    fun expenseWaitsForACategory_unknownIsSavedAsExpenseOrPayment() {
        capture(1, "Neznámá", 30_000, null, "Doprava")
        capture(2, "Dar", 5_000, null)
        capture(3, "Bez kategorie", 7_000, false)
        rule.openFromDrawer("Zachycené")
        rule.waitUntilAtLeastOneExists(hasText("Chybí kategorie – vyber ji."), 5_000)

        // [0] patří zachycené platbě ze SeedData
        rule.onAllNodesWithText("Výdaj")[1].performClick()
        rule.waitForIdle()
        rule.onNodeWithText("Bez kategorie").assertExists()
        rule.onAllNodesWithText("Vybrat kategorii")[1].performClick()
        rule.onNodeWithText("Zábava").performClick()
        clickAndWaitGone("Výdaj", 1, "Bez kategorie")
        clickAndWaitGone("Uložit (platba/dar)", 0, "Dar")
        clickAndWaitGone("Uložit (výdaj)", 0, "Neznámá")

        assertEquals(setOf(Triple(false, 7_000L, "Zábava"), Triple(false, 30_000L, "Doprava")), db.bookedToday())
    }
}
