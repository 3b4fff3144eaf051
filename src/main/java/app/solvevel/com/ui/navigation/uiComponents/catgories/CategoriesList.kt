/*
 * Renders the live section's categories as a lazy column whose scroll state lives in the view
 * model's controller, so it outlasts recomposition. Each card shows images unless lite mode is on.
 * Clicking a card opens the channel list, loads channels only for a newly picked category, and
 * stores that category's id as the current focus item.
 */
package app.solvevel.com.ui.navigation.uiComponents.catgories

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.solvevel.com.ui.navigation.NavigationViewModel

@Composable
fun CategoriesList(
    viewModel: NavigationViewModel
) {

    val liveSectionTvController = viewModel.liveSectionTvController

    LazyColumn (
        state = liveSectionTvController.categoryColumnState,
        modifier = Modifier.padding(horizontal = 4.dp)
    ){
        // The item count and each item both come from categories.value, so the list follows
        // whatever that state holds.
        items(
            liveSectionTvController.categories.value.size
        ){ index : Int ->
            val category = liveSectionTvController.categories.value[index]

            CategoryCard(
                selectedIndex = liveSectionTvController.selectedCategoryId,
                isWithImage = !viewModel.liteModeFLow.collectAsState().value,
                index = category.id,
                category = category
            ){
                //Open channelList
                liveSectionTvController.isLiveChannelListOpened.value = true
                // Clicking the already selected category skips reloading: with 3 selected,
                // clicking 3 only reopens the list, while clicking 5 loads 5's channels.
                if(
                    liveSectionTvController.selectedCategoryId.intValue
                    !=
                    category.id
                ){
                    liveSectionTvController.getChannelsOfCategory(category.id)
                    liveSectionTvController.selectedCategoryId.intValue = category.id
                }
                // This is set on every click, including a click on the category that is already
                // selected.
                liveSectionTvController.liveListCurrentFocusItemId = category.id
            }

        }
    }
}
