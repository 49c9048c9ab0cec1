package cz.talrotro.paylog.ui

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable

/**
 * Graph builder for the nav host, holding all top-level
 * composable destinations.
 */
internal class PaylogAppNavGraph(
    private val nav: NavHostController,
) : Function1<NavGraphBuilder, Unit> {
    /**
     * Each route string here must exactly match the strings passed to nav.navigate(), or
     * navigation to that destination fails.
     */
    override fun invoke(navHost: NavGraphBuilder) {
        // This key must match startDestination in PaylogAppNavHost.
        navHost.composable("dashboard") {
            DashboardScreen(
                onOpenTransactions = { nav.navigate("transactions") },
                onOpenStats = { nav.navigate("stats") },
                onAddExpense = { nav.navigate("add?income=false") },
                onAddIncome = { nav.navigate("add?income=true") },
            )
        }
        navHost.composable("transactions") {
            TransactionsScreen()
        }
        navHost.composable("stats") {
            StatsScreen()
        }
        navHost.composable("categories") {
            CategoriesScreen()
        }
        navHost.composable("budgets") {
            BudgetsScreen()
        }
        navHost.composable("export") {
            ExportScreen()
        }
        navHost.composable("settings") {
            SettingsScreen()
        }
        navHost.composable("captured") {
            CapturedNotificationsScreen()
        }
        navHost.composable("capture_settings") {
            CaptureSettingsScreen()
        }
        // The dashboard callbacks reach this destination with "add?income=false" or
        // "add?income=true", so they must keep this query form.
        navHost.composable("add?income={income}") {
            // Popping returns to whichever destination opened this screen.
            AddTransactionScreen(
                onBack = { nav.popBackStack() },
            )
        }
    }
}
