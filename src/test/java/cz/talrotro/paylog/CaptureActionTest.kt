package cz.talrotro.paylog

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import cz.talrotro.paylog.data.AppDatabase
import cz.talrotro.paylog.notifications.CaptureActionReceiver
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CaptureActionTest {
    @get:Rule(order = 0) val db = FreshDatabase()
    @get:Rule(order = 1) val rule = createEmptyComposeRule()

    // zachycená platba ze SeedData (Penny, 200 Kč)
    private val id by lazy { db.io { observeCapturedPending().first() }.single().id }

    private fun receive(action: String) =
        CaptureActionReceiver().onReceive(db.ctx, Intent(action).putExtra(CaptureActionReceiver.EXTRA_ID, id))

    @Test
    fun ignoreMarksTheCaptureIgnored() {
        receive(CaptureActionReceiver.ACTION_IGNORE)
        db.waitFor { db.io { observeCapturedPending().first() }.isEmpty() }
        assertEquals(listOf(id), db.io { AppDatabase.get(db.ctx).dao().observeCapturedByStatus(2).first() }.map { it.id })
    }

    @Test
    fun editOpensTheCapturedInbox() {
        receive(CaptureActionReceiver.ACTION_EDIT)
        val started = shadowOf(db.ctx as Application).nextStartedActivity
        assertEquals(true, started.getBooleanExtra(CaptureActionReceiver.EXTRA_OPEN_CAPTURED, false))
        ActivityScenario.launch<MainActivity>(started).use {
            rule.waitUntilAtLeastOneExists(hasText("Zaplaceno 200 Kč • Penny Market"), 5_000)
            rule.waitUntilAtLeastOneExists(hasText("Částka: 200 Kč"), 5_000)
        }
    }
}
