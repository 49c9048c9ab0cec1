/*
 * Lays out the main screen as a Material Scaffold whose top bar gets the scope and drawer state
 * and whose body is the nav host.
 */
package cz.talrotro.paylog.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.DrawerState
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope

/** The [Scaffold] with top bar and the inner nav host. */
internal class PaylogAppScaffold(
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke() {
        // Scaffold supplies innerPadding sized around the top bar, and passing it on keeps screen
        // content from being drawn under the bar.
        Scaffold(
            topBar = { PaylogAppScaffoldContent(scope, drawerState)() },
            content = { innerPadding: PaddingValues ->
                PaylogAppNavHost(nav)(innerPadding)
            },
        )
    }
}
