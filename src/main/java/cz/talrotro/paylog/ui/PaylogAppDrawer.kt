/*
 * Builds the modal navigation drawer around the app: the drawer pane gets the item list, current
 * route, nav controller, scope and drawer state so it can navigate and close itself, while the
 * main content is the scaffold.
 */
package cz.talrotro.paylog.ui

import androidx.compose.material3.DrawerState
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope

/** The [ModalNavigationDrawer] that hosts the main Scaffold. */
internal class PaylogAppDrawer(
    private val drawerState: DrawerState,
    private val items: List<DrawerItem>,
    private val current: String,
    private val nav: NavHostController,
    private val scope: CoroutineScope,
) {
    /**
     * The composable invoke operator lets callers write PaylogAppDrawer(...)() as if it were a
     * composable function.
     */
    @Composable
    operator fun invoke() {
        // The drawer pane and the scaffold are both handed this same drawerState, so they act on
        // one drawer.
        ModalNavigationDrawer(
            drawerState = drawerState,
            drawerContent = { PaylogAppDrawerContent(items, current, nav, scope, drawerState)() },
            content = { PaylogAppScaffold(scope, drawerState, nav)() },
        )
    }
}
