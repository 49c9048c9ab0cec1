package cz.talrotro.paylog.ui.util

import java.text.NumberFormat
import java.util.Locale

/** Parse "123,45" / "123.45" (spaces removed), returns **cents** as Long, or null if invalid. */
fun parseAmountToCents(text: String): Long? {
    // Comma becomes a decimal point, so "1 234,50" turns into "1234.50" and parses to 123450
    // cents. Every space goes, the non-breaking one of the cs-CZ grouping too.
    val t = text.trim().filterNot { it.isWhitespace() }.replace(",", ".")
    if (t.isBlank()) return null
    return try {
        // Input such as "1.2.3" throws here and yields null.
        val value = t.toDouble()
        Math.rint(value * 100.0).toLong()
    } catch (e: Exception) {
        null
    }
}

/** Format cents as "1 234,5 Kč" with cs-CZ. */
fun centsToCzk(cents: Long): String {
    // Example: 123450 formats as "1 234,5 Kč", using the cs-CZ grouping separator.
    return nf.format(cents / 100.0) + " Kč"
}

private val cz = Locale("cs", "CZ")

private val nf = NumberFormat.getNumberInstance(cz).apply {
    minimumFractionDigits = 0
    maximumFractionDigits = 2
    isGroupingUsed = true
}
