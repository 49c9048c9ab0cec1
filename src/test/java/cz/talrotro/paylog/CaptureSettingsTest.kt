package cz.talrotro.paylog

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import cz.talrotro.paylog.notifications.CapturePrefs
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class CaptureSettingsTest {
    @get:Rule(order = 0) val db = FreshDatabase()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    private fun open() {
        rule.openFromDrawer("Zachytávání plateb")
        rule.waitUntilAtLeastOneExists(hasText("Přístup k notifikacím"), 5_000)
    }

    @Test
    fun keywordsAndAutoAddReachCapturePrefs() {
        open()
        rule.onNodeWithText("Klíčová slova výdaje (oddělená čárkou)").performTextReplacement("Kartou, , lidl ")
        rule.onNodeWithText("Klíčová slova příjmu (oddělená čárkou)").performTextReplacement("mzda")
        rule.onAllNodes(isToggleable())[0].performClick()
        assertEquals(listOf("kartou", "lidl"), CapturePrefs.getExpenseKeywords(db.ctx))
        assertEquals(listOf("mzda"), CapturePrefs.getIncomeKeywords(db.ctx))
        assertTrue(CapturePrefs.isAutoAdd(db.ctx))
    }

    @Test
    fun keywordRuleIsListedAndDeleted() {
        open()
        rule.onNodeWithText("Klíčové slovo").performTextInput(" Lidl ")
        rule.onNode(hasText("Vyber kategorii") or hasText("Bydlení")).performClick()
        rule.onNodeWithText("Jídlo").performClick()
        rule.onNodeWithText("Uložit pravidlo").performClick()
        rule.waitUntilAtLeastOneExists(hasText("„lidl“ → Jídlo"), 5_000)
        val rule0 = db.io { observeRules().first() }.first()
        assertEquals(Triple("lidl", db.id("Jídlo"), 0), Triple(rule0.pattern, rule0.categoryId, rule0.kind))

        // nové pravidlo stojí první, před pravidly ze SeedData
        rule.onAllNodesWithText("Smazat")[0].performClick()
        rule.waitUntilDoesNotExist(hasText("„lidl“ → Jídlo"), 5_000)
        assertEquals(listOf("vyplata|mzda", "uber", "penny"), db.io { observeRules().first() }.map { it.pattern })
    }

    @Test
    fun launcherAppsAreFilteredAndToggled() {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        listOf("cz.banka.app" to "Moje banka", "cz.hra.app" to "Hra").forEach { (pkg, label) ->
            shadowOf(db.ctx.packageManager).addResolveInfoForIntent(launcher, ResolveInfo().apply {
                nonLocalizedLabel = label
                activityInfo = ActivityInfo().apply {
                    packageName = pkg
                    name = "$pkg.Main"
                    applicationInfo = ApplicationInfo().apply { packageName = pkg }
                }
            })
        }
        open()
        // "Jen vybrané" je zapnuté a nic vybráno není
        rule.onNodeWithText("Moje banka").assertDoesNotExist()
        rule.onAllNodes(isToggleable())[1].performClick()
        rule.onNodeWithText("Hra").assertExists()
        rule.onNodeWithText("Hledat aplikaci").performTextInput("BANK")
        rule.onNodeWithText("Hra").assertDoesNotExist()
        rule.onNodeWithText("cz.banka.app").assertExists()

        rule.onAllNodes(isToggleable())[2].performClick()
        assertEquals(setOf("cz.banka.app"), CapturePrefs.getAllowedPackages(db.ctx))
        rule.onAllNodes(isToggleable())[1].performClick()
        rule.onNodeWithText("Moje banka").assertExists()
        rule.onAllNodes(isToggleable())[2].performClick()
        rule.onNodeWithText("Moje banka").assertDoesNotExist()
        assertEquals(emptySet<String>(), CapturePrefs.getAllowedPackages(db.ctx))
    }
}
