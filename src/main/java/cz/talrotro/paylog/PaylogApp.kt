package cz.talrotro.paylog

import android.app.Activity
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import cz.talrotro.paylog.notifications.CaptureActionReceiver
import cz.talrotro.paylog.ui.Dest
import cz.talrotro.paylog.ui.DrawerItem
import cz.talrotro.paylog.ui.PaylogAppDrawer

// Položky menu: všechny cesty kromě přidání záznamu (to se otevírá z přehledu).
private fun item(route: String, labelRes: Int, icon: ImageVector) =
    DrawerItem(route, labelRes) { Icon(icon, contentDescription = null) }

private val drawerItems = listOf(
    item(Dest.DASHBOARD, R.string.nav_dashboard, Icons.Filled.Home),
    item(Dest.TRANSACTIONS, R.string.nav_transactions, Icons.AutoMirrored.Filled.List),
    item(Dest.STATS, R.string.nav_stats, Icons.Filled.DateRange),
    item(Dest.CATEGORIES, R.string.nav_categories, Icons.Filled.Star),
    item(Dest.BUDGETS, R.string.nav_budgets, Icons.Filled.ShoppingCart),
    item(Dest.EXPORT, R.string.nav_export, Icons.Filled.Share),
    item(Dest.CAPTURED, R.string.nav_captured, Icons.Filled.Notifications),
    item(Dest.CAPTURE_SETTINGS, R.string.nav_capture_settings, Icons.Filled.Build),
    item(Dest.SETTINGS, R.string.nav_settings, Icons.Filled.Settings),
)

@Composable
fun PaylogApp() {
    MaterialTheme {
        val nav = rememberNavController()
        val drawerState = rememberDrawerState(DrawerValue.Closed)
        val scope = rememberCoroutineScope()
        val entry by nav.currentBackStackEntryAsState()
        val intent = (LocalContext.current as? Activity)?.intent

        // Akce z notifikace (Přidat/Upravit) otevírá aplikaci na zachycených položkách, jakmile má
        // navigace svůj graf (první položku back stacku).
        LaunchedEffect(entry != null) {
            if (entry != null && intent?.getBooleanExtra(CaptureActionReceiver.EXTRA_OPEN_CAPTURED, false) == true) {
                intent.removeExtra(CaptureActionReceiver.EXTRA_OPEN_CAPTURED)
                nav.navigate(Dest.CAPTURED)
            }
        }

        PaylogAppDrawer(drawerState, drawerItems, entry?.destination?.route ?: Dest.DASHBOARD, nav, scope)()
    }
}
