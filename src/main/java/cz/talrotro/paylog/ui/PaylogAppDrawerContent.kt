package cz.talrotro.paylog.ui

import androidx.compose.material3.DrawerState
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The drawer sheet: one item per route, a tap navigates there and closes the drawer. */
internal class PaylogAppDrawerContent(
    private val items: List<DrawerItem>,
    private val current: String,
    private val nav: NavHostController,
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
) {
    @Composable
    operator fun invoke() {
        ModalDrawerSheet {
            items.forEach { item ->
                NavigationDrawerItem(
                    label = { Text(stringResource(item.labelRes)) },
                    icon = item.icon,
                    selected = item.route == current,
                    onClick = {
                        nav.navigate(item.route)
                        scope.launch { drawerState.close() }
                    },
                )
            }
        }
    }
}
