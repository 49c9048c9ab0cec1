/*
 * Keeps capture settings in one private SharedPreferences file: allowed package names, expense and
 * income keywords, and the auto-add switch. List values are stored as a single comma-joined string
 * and are split, trimmed and blank-filtered on every read.
 */
package cz.talrotro.paylog.notifications

import android.content.Context

object CapturePrefs {
    private const val PREF = "capture_prefs"
    private const val KEY_PACKAGES = "packages"
    private const val KEY_EXPENSE_WORDS = "expense_words"
    private const val KEY_INCOME_WORDS = "income_words"
    private const val KEY_AUTO_ADD = "auto_add"

    /**
     * An unset key reads as an empty string and gives an empty set. For example, " a, ,b" reads as
     * {a, b}.
     */
    fun getAllowedPackages(ctx: Context): Set<String> {
        val raw = ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE)
            .getString(KEY_PACKAGES, "") ?: ""
        return raw.split(',')
            .map { it.trim() }
            .filter { it.isNotBlank() }
            .toSet()
    }

    /**
     * A package name containing a comma would come back as separate entries on the next read.
     */
    fun setAllowedPackages(ctx: Context, pkgs: Set<String>) {
        ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit()
            .putString(KEY_PACKAGES, pkgs.joinToString(","))
            .apply()
    }

    /**
     * Keywords are lowercased on read, so text matched against them must be lowercased too. The
     * built-in list applies only while the key is unset.
     */
    fun getExpenseKeywords(ctx: Context): List<String> {
        val raw = ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE)
            .getString(KEY_EXPENSE_WORDS, "zaplaceno,platba,strženo,odesláno,kartou") ?: ""
        return raw.split(',')
            .map { it.trim().lowercase() }
            .filter { it.isNotBlank() }
    }

    fun getIncomeKeywords(ctx: Context): List<String> {
        val raw = ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE)
            .getString(KEY_INCOME_WORDS, "připsáno,příchozí,přijat,platba přijata,výplata") ?: ""
        return raw.split(',')
            .map { it.trim().lowercase() }
            .filter { it.isNotBlank() }
    }

    /**
     * Auto-add is off until it is explicitly set to true.
     */
    fun isAutoAdd(ctx: Context): Boolean =
        ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE).getBoolean(KEY_AUTO_ADD, false)

    fun setAutoAdd(ctx: Context, v: Boolean) {
        ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(KEY_AUTO_ADD, v)
            .apply()
    }
}
