/*
 * Shows monthly statistics. It collects four state flows from StatsViewModel and renders a month
 * picker with that month's expense, income and balance totals, followed by a pie chart and a
 * legend of expenses by category. Choosing a month hands a parsed YearMonth back to the view
 * model, whose flows then emit new values and recompose the screen. PieChart and Legend each
 * compute the same total from the same list, so slice angles and legend percentages stay
 * consistent.
 */
package cz.talrotro.paylog.ui.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import cz.talrotro.paylog.data.CategoryTotal
import cz.talrotro.paylog.ui.StatsViewModel
import cz.talrotro.paylog.ui.util.centsToCzk
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import kotlin.math.roundToInt

private val ymLabelFmt = DateTimeFormatter.ofPattern("LLLL yyyy")

@Composable
fun StatsScreen(vm: StatsViewModel = viewModel()) {
    // Each collectAsState recomposes the screen whenever its flow emits.
    val months by vm.months.collectAsState()
    val sel by vm.selectedYm.collectAsState()
    val totals by vm.totals.collectAsState()
    val cats by vm.expenseByCategory.collectAsState()

	// Month picker state
	var showYm by remember { mutableStateOf(false) }

    Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text("Statistiky", style = MaterialTheme.typography.titleLarge)

        // Period selector
        Card(Modifier.fillMaxWidth()) {
			Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
				Text("Období", style = MaterialTheme.typography.titleMedium)
				TextButton(onClick = { showYm = true }) { Text(sel.format(ymLabelFmt).replaceFirstChar { it.uppercaseChar() }) }
				DropdownMenu(expanded = showYm, onDismissRequest = { showYm = false }) {
					// Each entry is a string passed to YearMonth.parse, which throws
					// DateTimeParseException unless the string is in ISO year-month form.
					months.forEach { ym ->
						DropdownMenuItem(text = { Text(ym) }, onClick = { vm.selectYm(YearMonth.parse(ym)); showYm = false })
					}
				}
				Text("Výdaje: ${centsToCzk(totals.expenseCents)}")
				Text("Příjmy: ${centsToCzk(totals.incomeCents)}")
				// The balance is income minus expense in cents, so it is negative when expenses
				// exceed income.
				Text("Saldo: ${centsToCzk(totals.incomeCents - totals.expenseCents)}")
			}
        }

        // Pie chart for category summary (expenses)
        Card(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text("Výdaje podle kategorií", style = MaterialTheme.typography.titleMedium)
                // An empty category list shows a placeholder instead of an empty chart and legend.
                if (cats.isEmpty()) {
                    Text("V tomto měsíci zatím žádné výdaje.")
                } else {
                    PieChart(items = cats, modifier = Modifier.fillMaxWidth().height(220.dp))
                    Legend(items = cats)
                }
            }
        }
    }
}

@Composable
private fun PieChart(items: List<CategoryTotal>, modifier: Modifier = Modifier) {
    // The total is clamped to at least 1 so the division below never divides by zero. If every
    // total is zero, every slice gets a sweep of 0.
    val total = items.sumOf { it.totalCents }.coerceAtLeast(1)
    Canvas(modifier) {
        // centered square area for the pie
        val w = size.width
        val h = size.height
        // The diameter is 85% of the shorter side. For example, a 400x220 px canvas gives a 187 px
        // circle with topLeft at (106.5, 16.5), which centres it.
        val diameter = minOf(w, h) * 0.85f
        val topLeft = Offset((w - diameter) / 2f, (h - diameter) / 2f)
        val sz = Size(diameter, diameter)
        // drawArc measures angles clockwise from three o'clock, so -90 puts the first slice at
        // twelve o'clock.
        var start = -90f
        items.forEach { cat ->
            val sweep = cat.totalCents.toFloat() / total * 360f
            drawArc(color = Color(cat.colorArgb), startAngle = start, sweepAngle = sweep, useCenter = true, topLeft = topLeft, size = sz)
            start += sweep
        }
        // thin outline around the pie
        drawArc(color = Color(0x22000000), startAngle = 0f, sweepAngle = 360f, useCenter = false, topLeft = topLeft, size = sz, style = Stroke(width = 2.dp.toPx()))
    }
}

@Composable
private fun Legend(items: List<CategoryTotal>) {
    val total = items.sumOf { it.totalCents }.coerceAtLeast(1)
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Only the first 12 categories are listed, while the pie draws every item.
        items.take(12).forEach { c ->
            val share = (c.totalCents.toDouble() / total * 100.0).roundToInt()
            // The row is tinted with the category's colour at 18% alpha so it matches its pie
            // slice.
            val bg = Color(c.colorArgb).copy(alpha = 0.18f)
            Card(Modifier.fillMaxWidth()) {
                Row(Modifier.fillMaxWidth().background(bg).padding(horizontal = 12.dp, vertical = 10.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top) {
                    Text(c.name)
                    Text("${centsToCzk(c.totalCents)} • $share %")
                }
            }
        }
    }
}
