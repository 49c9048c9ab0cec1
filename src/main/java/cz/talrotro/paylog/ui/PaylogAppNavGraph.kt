/*
 * Registers each top-level composable destination of the nav host, keyed by the route strings in
 * Dest, so NavHost can map a route to its screen. The dashboard is the only destination whose
 * callbacks navigate onward: to transactions, stats, or the add-entry route built by Dest.add with
 * a boolean income flag. The add-entry destination declares that flag as a Boolean argument
 * defaulting to false, and it pops itself off the back stack when done.
 */
package cz.talrotro.paylog.ui

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import cz.talrotro.paylog.ui.screens.AddEntryScreen
import cz.talrotro.paylog.ui.screens.BudgetsScreen
import cz.talrotro.paylog.ui.screens.CaptureSettingsScreen
import cz.talrotro.paylog.ui.screens.CapturedScreen
import cz.talrotro.paylog.ui.screens.CategoriesScreen
import cz.talrotro.paylog.ui.screens.DashboardScreen
import cz.talrotro.paylog.ui.screens.ExportScreen
import cz.talrotro.paylog.ui.screens.SettingsScreen
import cz.talrotro.paylog.ui.screens.StatsScreen
import cz.talrotro.paylog.ui.screens.TransactionsScreen

/**
 * Graph builder for the nav host, holding all top-level
 * composable destinations.
 */
internal class PaylogAppNavGraph(
    private val nav: NavHostController,
) : Function1<NavGraphBuilder, Unit> {
    /**
     * NavHost passes its graph builder here, and each composable call adds one route to it.
     */
    override fun invoke(navHost: NavGraphBuilder) {
        navHost.composable(Dest.DASHBOARD) {
            // The two add callbacks differ only in the boolean given to Dest.add, which becomes
            // the income argument read by the add-entry destination.
            DashboardScreen(
                onOpenTransactions = { nav.navigate(Dest.TRANSACTIONS) },
                onOpenStats = { nav.navigate(Dest.STATS) },
                onAddExpense = { nav.navigate(Dest.add(false)) },
                onAddIncome = { nav.navigate(Dest.add(true)) },
            )
        }
        // These destinations get neither arguments nor callbacks from the graph.
        navHost.composable(Dest.TRANSACTIONS) {
            TransactionsScreen()
        }
        navHost.composable(Dest.STATS) {
            StatsScreen()
        }
        navHost.composable(Dest.CATEGORIES) {
            CategoriesScreen()
        }
        navHost.composable(Dest.BUDGETS) {
            BudgetsScreen()
        }
        navHost.composable(Dest.EXPORT) {
            ExportScreen()
        }
        navHost.composable(Dest.SETTINGS) {
            SettingsScreen()
        }
        navHost.composable(Dest.CAPTURED) {
            CapturedScreen()
        }
        navHost.composable(Dest.CAPTURE_SETTINGS) {
            CaptureSettingsScreen()
        }
        // With the default of false, a route that omits income opens the entry screen with
        // initialIsIncome set to false.
        navHost.composable(
            Dest.ADD,
            arguments = listOf(navArgument("income") { type = NavType.BoolType; defaultValue = false }),
        ) {
            // The ?: false covers a null arguments bundle, and popBackStack on done returns to the
            // screen that opened the form.
            AddEntryScreen(
                initialIsIncome = it.arguments?.getBoolean("income") ?: false,
                onDone = { nav.popBackStack() },
            )
        }
    }
}
