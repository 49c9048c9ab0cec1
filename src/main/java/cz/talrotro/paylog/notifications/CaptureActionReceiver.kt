/*
 * Handles taps on capture-notification actions, keyed by the captured item id carried in the
 * broadcast intent. Ignore writes status 2 through the repository on an IO coroutine. Edit opens
 * MainActivity right away. Add reads the auto-add preference on IO, and in both of its branches it
 * ends by opening MainActivity for the same id. openCaptured is the shared exit: it passes the id
 * plus a flag telling the activity to open that captured entry.
 */
package cz.talrotro.paylog.notifications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import cz.talrotro.paylog.MainActivity
import cz.talrotro.paylog.data.AppDatabase
import cz.talrotro.paylog.data.PaylogRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Zpracuje akce "Přidat/Upravit/Přeskočit" v notifikaci.
 * - ADD: otevře MainActivity na editaci té konkrétní captured položky.
 * - EDIT: otevře MainActivity na editaci.
 * - IGNORE: označí jako zpracovanou.
 */
class CaptureActionReceiver : BroadcastReceiver() {

    companion object {
        const val ACTION_ADD = "cz.talrotro.paylog.capture.ADD"
        const val ACTION_EDIT = "cz.talrotro.paylog.capture.EDIT"
        const val ACTION_IGNORE = "cz.talrotro.paylog.capture.IGNORE"
        /**
         * The same key is read from the incoming broadcast and written into the outgoing activity
         * intent.
         */
        const val EXTRA_ID = "captured_id"
        const val EXTRA_OPEN_CAPTURED = "open_captured"
    }

    override fun onReceive(context: Context, intent: Intent) {
        // The -1 default together with the <= 0 check drops broadcasts that have no id or a
        // non-positive one, so nothing is written or opened for them.
        val id = intent.getLongExtra(EXTRA_ID, -1L)
        if (id <= 0) return

        val app = context.applicationContext
        // Preference and database work runs on the IO dispatcher, off the main thread that
        // onReceive is called on.
        val scope = CoroutineScope(Dispatchers.IO)

        when (intent.action) {
            ACTION_IGNORE -> {
                scope.launch {
                    val repo = PaylogRepository(app)
                    repo.setCapturedStatus(id, 2) // ignored
                }
            }

            ACTION_EDIT -> {
                openCaptured(app, id)
            }

            ACTION_ADD -> {
                scope.launch {
                    val autoAdd = CapturePrefs.isAutoAdd(app)
                    if (!autoAdd) {
                        // bez auto-add otevři dialog pro tuto konkrétní položku
                        openCaptured(app, id)
                        return@launch
                    }

                    val dao = AppDatabase.get(app).dao()
                    dao.observeCapturedByStatus(0)
                    // položka se neukládá automaticky, otevře se editace
                    openCaptured(app, id)
                }
            }
        }
    }

    private fun openCaptured(ctx: Context, id: Long) {
        val i = Intent(ctx, MainActivity::class.java).apply {
            // NEW_TASK is needed because the start comes from the application context rather than
            // an activity. CLEAR_TOP brings an existing MainActivity to the top instead of
            // stacking another one.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra(EXTRA_OPEN_CAPTURED, true)
            putExtra(EXTRA_ID, id)
        }
        ctx.startActivity(i)
    }
}
