/*
 * Shows the categories from the settings view model as lock toggles and writes each toggle back
 * through that model. All rows read one shared list, so a flip on one row changes the rule the
 * other rows check.
 */
package app.solvevel.com.ui.settings.lockedCategories

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.solvevel.com.ui.navigation.navViewModelProvider
import app.solvevel.com.ui.settings.SettingsViewModel
import app.solvevel.com.ui.navigation.destinations.InnerNavGraph
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import org.koin.androidx.compose.koinViewModel
import org.koin.core.parameter.parametersOf

/**
 * Every category with its lock; a category can be locked only while another one stays unlocked.
 * Opened above Settings, so Back returns there.
 */
@InnerNavGraph
@Destination
@Composable
fun LockedCategoryScreen(navigator: DestinationsNavigator) {
    val navigationViewModel = navViewModelProvider.current
    val model = koinViewModel<SettingsViewModel> { parametersOf(navigationViewModel) }
    val categories = model.categories.value

    LazyColumn(
        modifier = Modifier.padding(start = 150.dp, top = 50.dp),
        verticalArrangement = Arrangement.spacedBy(5.dp)
    ) {
        // Keying by category id keeps each row's state with its category if the list changes
        // order.
        items(categories.size, key = { categories[it].id }) { index ->
            val category = categories[index]
            LockedCategoryItem(
                title = category.name,
                isLocked = category.isLocked,
                canBeLocked = { categories.count { !it.isLocked } > 1 },
                onSelected = {
                    category.isLocked = !category.isLocked
                    model.updateCategories(category.id, category.isLocked)
                }
            )
        }
    }
}
