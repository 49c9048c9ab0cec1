/*
 * Holds one menu entry: a route, a label resource id and an icon composable.
 */
package cz.talrotro.paylog.ui

import androidx.compose.runtime.Composable

internal data class DrawerItem(val route: String, val labelRes: Int, val icon: @Composable () -> Unit)
