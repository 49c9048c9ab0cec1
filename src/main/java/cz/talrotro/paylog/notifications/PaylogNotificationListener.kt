/*
 * Watches posted notifications from packages the user allowed, joins their title and texts into
 * one lowercased string, and records a captured payment event when keywords settle income versus
 * expense and an amount can be parsed. Filtering and parsing run on the callback thread. Rule
 * matching, storage and the follow-up notification run in an IO coroutine. Each stored event gets
 * its own notification whose Add, Edit and Ignore actions broadcast the event id to
 * CaptureActionReceiver. With auto-add on, incomes are confirmed at once, but expenses are
 * confirmed only when a rule supplied a category.
 */
package cz.talrotro.paylog.notifications

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import androidx.core.app.NotificationCompat
import cz.talrotro.paylog.data.AppDatabase
import cz.talrotro.paylog.data.CaptureRuleEntity
import cz.talrotro.paylog.data.CapturedEventEntity
import cz.talrotro.paylog.data.PaylogRepository
import java.util.Locale
import java.util.regex.Pattern
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PaylogNotificationListener : NotificationListenerService() {

    /**
     * Background scope for database work, so the listener callback returns without waiting on
     * storage.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    override fun onCreate() {
        super.onCreate()
        ensureChannel()
    }

    override fun onNotificationPosted(sbn: StatusBarNotification) {
        val ctx = applicationContext
        val allowed = CapturePrefs.getAllowedPackages(ctx)
        // An empty allow list captures nothing rather than everything.
        if (allowed.isEmpty()) return
        if (sbn.packageName !in allowed) return

        val n = sbn.notification ?: return
        val extras = n.extras ?: return

        val title = extras.getCharSequence(Notification.EXTRA_TITLE)?.toString()
        val text = extras.getCharSequence(Notification.EXTRA_TEXT)?.toString()
        val big = extras.getCharSequence(Notification.EXTRA_BIG_TEXT)?.toString()

        // The separator keeps words from adjacent fields apart, e.g. title "Platba" and text "250
        // Kč" give "Platba • 250 Kč". Big text is added too, so its content is also searched.
        val raw = listOfNotNull(title, text, big).joinToString(" • ")
        if (raw.isBlank()) return

        // Keyword and currency matching below assume this lowercased form.
        val norm = raw.lowercase(Locale("cs", "CZ"))

        val expenseKeywords = CapturePrefs.getExpenseKeywords(ctx)
        val incomeKeywords = CapturePrefs.getIncomeKeywords(ctx)
        // No keyword hit, or hits on both sides, drops the notification before anything is stored.
        val isIncome = detectIsIncome(norm, incomeKeywords, expenseKeywords) ?: return
        val amount = parseAmountCents(norm) ?: return

        scope.launch {
            val repo = PaylogRepository(ctx)
            val dao = AppDatabase.get(ctx).dao()

            val rules = dao.getEnabledRules()
            // Incomes never get a suggested category; expenses are matched against kind 0 rules
            // and kind 2 rules.
            val match = if (!isIncome) matchRuleToCategory(norm, rules, kind = 0) else null
            val suggestedCategoryId = match?.categoryId
            val matchedPattern = match?.pattern

            // The event is inserted first because its id keys the action intents and the
            // notification id.
            val capturedId = repo.insertCapturedEvent(
                CapturedEventEntity(
                    createdAt = System.currentTimeMillis(),
                    packageName = sbn.packageName,
                    title = title,
                    text = text,
                    bigText = big,
                    normalized = norm,
                    amountCents = amount,
                    detectedIsIncome = isIncome,
                    suggestedCategoryId = suggestedCategoryId
                )
            )

            postCaptureNotification(
                ctx = ctx,
                capturedId = capturedId,
                amountCents = amount,
                detectedIsIncome = isIncome,
                source = title ?: sbn.packageName
            )

            if (CapturePrefs.isAutoAdd(ctx)) {
                // The rule pattern is appended to the note, so an auto-added entry shows which
                // rule chose its category.
                val baseNote = (title ?: text ?: "Zachyceno z notifikace").trim()
                val note = if (matchedPattern.isNullOrBlank()) baseNote else "$baseNote [auto: $matchedPattern]"
                if (isIncome) {
                    repo.confirmCapturedAsIncome(capturedId, amount, note)
                } else {
                    // An expense with no matching rule stays only as a captured event, left for
                    // the notification actions.
                    if (suggestedCategoryId != null) {
                        repo.confirmCapturedAsExpense(capturedId, amount, suggestedCategoryId, note)
                    }
                }
            }
        }
    }

    private fun ensureChannel() {
        val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Must equal the channel id used in postCaptureNotification, or capture notifications have
        // no channel.
        val channelId = "paylog_capture"
        val channel = NotificationChannel(
            channelId,
            "Talrotro Paylog – zachycené",
            NotificationManager.IMPORTANCE_DEFAULT
        )
        nm.createNotificationChannel(channel)
    }

    private fun postCaptureNotification(
        ctx: Context,
        capturedId: Long,
        amountCents: Long?,
        detectedIsIncome: Boolean?,
        source: String
    ) {
        val nm = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channelId = "paylog_capture"

        val addIntent = Intent(ctx, CaptureActionReceiver::class.java).apply {
            action = CaptureActionReceiver.ACTION_ADD
            putExtra(CaptureActionReceiver.EXTRA_ID, capturedId)
        }
        val editIntent = Intent(ctx, CaptureActionReceiver::class.java).apply {
            action = CaptureActionReceiver.ACTION_EDIT
            putExtra(CaptureActionReceiver.EXTRA_ID, capturedId)
        }
        val ignoreIntent = Intent(ctx, CaptureActionReceiver::class.java).apply {
            action = CaptureActionReceiver.ACTION_IGNORE
            putExtra(CaptureActionReceiver.EXTRA_ID, capturedId)
        }

        val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        // Request codes differ per event and action, e.g. id 7 gives 71, 72 and 73.
        val addPi = PendingIntent.getBroadcast(ctx, capturedId.toInt() * 10 + 1, addIntent, flags)
        val editPi = PendingIntent.getBroadcast(ctx, capturedId.toInt() * 10 + 2, editIntent, flags)
        val ignorePi = PendingIntent.getBroadcast(ctx, capturedId.toInt() * 10 + 3, ignoreIntent, flags)

        val amountTxt = amountCents?.let { centsToCzk(it) } ?: "částka?"
        val kindTxt = when (detectedIsIncome) {
            true -> "příjem"
            false -> "výdaj"
            null -> "neznámé"
        }

        val notif = NotificationCompat.Builder(ctx, channelId)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle("Zachyceno: $amountTxt ($kindTxt)")
            .setContentText(source)
            .setAutoCancel(true)
            .addAction(0, "Přidat", addPi)
            .addAction(0, "Upravit", editPi)
            .addAction(0, "Ignorovat", ignorePi)
            .build()

        // The offset gives each event its own notification slot, and posting again for the same id
        // replaces it.
        nm.notify(100000 + capturedId.toInt(), notif)
    }

    /**
     * Returns true only when income keywords hit and no expense keyword does, and false for the
     * reverse. Blank keywords are skipped because any string contains "".
     */
    private fun detectIsIncome(norm: String, incomeKeywords: List<String>, expenseKeywords: List<String>): Boolean? {
        val incomeHit = incomeKeywords.any { it.isNotBlank() && norm.contains(it) }
        val expenseHit = expenseKeywords.any { it.isNotBlank() && norm.contains(it) }
        return when {
            incomeHit && !expenseHit -> true
            expenseHit && !incomeHit -> false
            else -> null
        }
    }

    private fun matchRuleToCategory(
        norm: String,
        rules: List<CaptureRuleEntity>,
        kind: Int
    ): RuleHit? {
        for (r in rules) {
            if (!r.enabled) continue
            // Kind 2 applies to both kinds. Rules are tried in list order, and the first match
            // that has a category wins.
            if (r.kind != kind && r.kind != 2) continue
            val matches = if (r.isRegex) {
                // An invalid regex counts as no match instead of aborting the capture.
                runCatching {
                    Pattern.compile(r.pattern, Pattern.CASE_INSENSITIVE).matcher(norm).find()
                }.getOrDefault(false)
            } else {
                norm.contains(r.pattern.lowercase())
            }
            if (matches) {
                val catId = r.categoryId
                // A matching rule without a category does not stop the search.
                if (catId != null) return RuleHit(catId, r.pattern)
            }
        }
        return null
    }

    private fun parseAmountCents(norm: String): Long? {
        // Captures an optionally signed number, with space-grouped digits and 1–2 decimals, before
        // "kč" or "czk". "1 250,5 kč" yields "1 250,5", which becomes 125050 cents.
        val re = Regex("""([-+]?\d[\d\s]*([.,]\d{1,2})?)\s*(kč|czk)""", RegexOption.IGNORE_CASE)
        val match = re.find(norm)
        val numRaw = match?.groupValues?.getOrNull(1)
        if (!numRaw.isNullOrBlank()) return parseNumberToCents(numRaw)

        // Fallback without currency: a bare integer is taken as whole CZK
        val bare = Regex("""(?<!\d)(\d{1,6})(?!\d)""").find(norm)?.groupValues?.getOrNull(1)
        if (!bare.isNullOrBlank()) {
            val n = bare.toLongOrNull() ?: return null
            // Values outside 1..200000 give null, and no later number is tried.
            if (n in 1..200000) return n * 100
        }
        return null
    }

    private fun parseNumberToCents(raw: String): Long? {
        val cleaned = raw.replace(" ", "").replace("\u00A0", "")
        val parts = cleaned.split(',', '.')
        return try {
            // The minus is kept in the whole part, so "-12,5" gives -12 and the fraction is
            // subtracted, for -1250.
            val wholePart = parts[0].filter { it.isDigit() || it == '-' }.toLong()
            // Padding makes one decimal mean tenths: "5" becomes "50".
            val fracPart = if (parts.size > 1) parts[1].padEnd(2, '0').take(2).filter { it.isDigit() } else ""
            val frac = fracPart.ifBlank { "0" }.toLong()
            wholePart * 100 + if (wholePart < 0) -frac else frac
        } catch (_: Throwable) {
            null
        }
    }

    private fun centsToCzk(cents: Long): String {
        val a = kotlin.math.abs(cents)
        val whole = a / 100
        val frac = (a % 100).toString().padStart(2, '0')
        // Formats with a decimal comma, e.g. -1250 becomes "-12,50 Kč".
        return (if (cents < 0) "-" else "") + "$whole,$frac Kč"
    }
}
