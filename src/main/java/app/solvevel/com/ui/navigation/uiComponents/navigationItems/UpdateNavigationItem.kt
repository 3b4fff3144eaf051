/*
 * Wraps NavigationItem to show a Refresh-icon entry labelled Update only while needsUpdate is
 * true. Otherwise it emits nothing, so the drawer simply has no such entry.
 */
package app.solvevel.com.ui.navigation.uiComponents.navigationItems

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.runtime.Composable

/**
 * A drawer entry like the others, shown only while the stored data is not up to date; picking it
 * runs onClick (a forced sync).
 */
@Composable
fun UpdateNavigationItem(isDrawerOpened: Boolean, needsUpdate: Boolean, onClick: () -> Unit) {
    if (needsUpdate) {
        NavigationItem(isDrawerOpened, false, "Update", Icons.Filled.Refresh, { false }, onClick)
    }
}
