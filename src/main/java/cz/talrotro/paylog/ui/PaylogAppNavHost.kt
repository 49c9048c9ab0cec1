/*
 * Hosts the navigation graph inside the scaffold's inner padding, starting at the dashboard, with
 * a pointer-input handler given the focus manager so background taps can clear focus.
 */
package cz.talrotro.paylog.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalFocusManager
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost

/** The nav host, wrapped in a pointerInput that clears focus on background tap. */
internal class PaylogAppNavHost(
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(innerPadding: PaddingValues) {
        // This is read during composition because the pointerInput handler runs outside
        // composition and cannot read composition locals itself.
        val focusManager = LocalFocusManager.current
        // Padding comes before pointerInput, so only the padded inner area catches taps, and the
        // Unit key keeps the handler from restarting on recomposition.
        NavHost(
            navController = nav,
            startDestination = Dest.DASHBOARD,
            modifier = Modifier
                .padding(innerPadding)
                .pointerInput(Unit, PaylogAppPointerInput(focusManager)),
            builder = PaylogAppNavGraph(nav),
        )
    }
}
