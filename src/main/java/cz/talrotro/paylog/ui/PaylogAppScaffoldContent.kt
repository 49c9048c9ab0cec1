package cz.talrotro.paylog.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.DrawerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.res.stringResource
import cz.talrotro.paylog.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The top bar: the app's name and a button that opens the drawer. */
internal class PaylogAppScaffoldContent(
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
) {
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke() {
        TopAppBar(
            title = { Text(stringResource(R.string.app_name)) },
            navigationIcon = {
                IconButton(onClick = { scope.launch { drawerState.open() } }) {
                    Icon(Icons.Filled.Menu, contentDescription = "Menu")
                }
            },
        )
    }
}

/** Klepnutí na pozadí zruší fokus (zavře klávesnici). */
internal fun PaylogAppPointerInput(focusManager: FocusManager): suspend PointerInputScope.() -> Unit = {
    detectTapGestures(onTap = { focusManager.clearFocus() })
}
