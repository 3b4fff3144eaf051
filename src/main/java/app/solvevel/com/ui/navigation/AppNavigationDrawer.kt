/*
 * Builds the app's top-level TV screen: a modal navigation drawer whose body is the inner
 * destinations nav host, and whose drawer content is a scrolling row holding a fixed menu column
 * followed by the live and favorites list panels. One NavigationViewModel supplies the drawer
 * controller, the update flag and the favorites refresh. It is also provided to every descendant
 * through a composition local, so the list panels and the inner screens share that instance. Each
 * menu action first tells the drawer controller which route is selected, then edits the inner nav
 * controller's back stack so the matching screen shows. The drawer's open or closed state and
 * whether it has content both come from the drawer controller.
 */
package app.solvevel.com.ui.navigation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusEvent
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.tv.material3.Icon
import androidx.tv.material3.ModalNavigationDrawer
import com.ramcosta.composedestinations.DestinationsNavHost
import com.ramcosta.composedestinations.annotation.Destination
import kotlinx.coroutines.delay
import org.koin.androidx.compose.koinViewModel

import app.solvevel.com.MainActivity
import app.solvevel.com.R
import app.solvevel.com.ui.NavGraphs
import app.solvevel.com.ui.destinations.FavoriteScreenDestination
import app.solvevel.com.ui.destinations.HomeScreenDestination
import app.solvevel.com.ui.destinations.LockedCategoryScreenDestination
import app.solvevel.com.ui.destinations.SearchPlayerScreenDestination
import app.solvevel.com.ui.destinations.SearchScreenDestination
import app.solvevel.com.ui.destinations.SettingsScreenDestination
import app.solvevel.com.ui.navigation.controllers.DrawerController
import app.solvevel.com.ui.navigation.destinations.OuterNavGraph
import app.solvevel.com.ui.navigation.uiComponents.navigationItems.NavigationItem
import app.solvevel.com.ui.navigation.uiComponents.navigationItems.UpdateNavigationItem
import app.solvevel.com.ui.navigation.uiComponents.navigationLists.FavoritesNavigationLists
import app.solvevel.com.ui.navigation.uiComponents.navigationLists.LiveNavigationLists

/**
 * The default factory throws, so reading this local anywhere outside the provider set up in
 * AppNavigationDrawer fails with this error instead of yielding a model.
 */
val navViewModelProvider = compositionLocalOf<NavigationViewModel> { error("NO Nav viewModel found") }


/**
 * Registered as a destination of the graph marked by OuterNavGraph; when no model is passed, Koin
 * resolves the NavigationViewModel.
 */
@OuterNavGraph
@Destination
@Composable
fun AppNavigationDrawer(
    model: NavigationViewModel = koinViewModel()
) {

    val drawerController = model.drawerController
    // Remembered across recompositions and handed to the inner nav host below, so every
    // currentDestination check and navigate call in the menu actions acts on the inner graph, not
    // the outer one.
    val controller = rememberNavController()
    val liveSectionTvController = model.liveSectionTvController
    LaunchedEffect(Unit) {
        delay(1000)
    }

    val liveCategories = liveSectionTvController.categories

    // Everything inside, including the inner nav host's screens, can read the same
    // NavigationViewModel through navViewModelProvider.
    CompositionLocalProvider(
        navViewModelProvider provides model
    ) {
        // The drawer's open and closed state is owned by drawerController.currentDrawerState, and
        // the scrim fades horizontally from black at 80% opacity to fully transparent.
        ModalNavigationDrawer(
            drawerContent = {
                if (model.drawerController.isDrawerVisible.value) {
                    // Drawer content is only emitted while isDrawerVisible is true; otherwise the
                    // drawer is composed with nothing in it. The menu column and both list panels
                    // all live in this single LazyRow item.
                    LazyRow {
                        item {
                            Box(contentAlignment = Alignment.TopStart) {
                                val parentFocusState = drawerController.parentFocusFlow.collectAsState()
                                // onFocusEvent fires for focus changes on the column and on any of
                                // its children, and hasFocus is true while focus sits anywhere
                                // inside, so the drawer controller learns whether the fixed menu
                                // holds focus.
                                Column(
                                    modifier = Modifier.onFocusEvent{
                                        drawerController.changeParentFocusState(it.hasFocus)
                                    },
                                    verticalArrangement = Arrangement.Top,
                                    horizontalAlignment = Alignment.CenterHorizontally
                                ) {
                                    val entry = controller.currentBackStackEntryAsState()
                                    Spacer(modifier = Modifier.height(16.dp))

                                    // Color.Unspecified leaves the drawable's own colours
                                    // untouched instead of tinting it with the content colour.
                                    Icon(
                                        painter = painterResource(R.drawable.ic_xplus_new),
                                        contentDescription = null,
                                        modifier = Modifier.size(80.dp, 35.dp),
                                        tint = Color.Unspecified
                                    )
                                    Spacer(modifier = Modifier.height(40.dp))

                                    // Each item reads isNavigationItemSelected for its own route,
                                    // so the highlight follows changeRoute rather than the actual
                                    // back stack.
                                    NavigationItem(
                                        isDrawerOpened = drawerController.isDrawerOpened,
                                        isNavigationItemSelected = drawerController.isNavigationItemSelected(
                                            DrawerController.NavigationRoute.Live
                                        ),
                                        stringResource(R.string.live),
                                        R.drawable.ic_tv,
                                        { false },
                                        action = {
                                            drawerController.changeRoute(
                                                DrawerController.NavigationRoute.Live
                                            )
                                            if (controller.currentDestination?.route != HomeScreenDestination.route) {
                                                controller.popBackStack()
                                                controller.navigate(HomeScreenDestination.route)
                                            }
                                        }
                                    )

                                    NavigationItem(
                                        isDrawerOpened = drawerController.isDrawerOpened,
                                        isNavigationItemSelected = drawerController.isNavigationItemSelected(
                                            DrawerController.NavigationRoute.Setting
                                        ),
                                        stringResource(R.string.settings),
                                        Icons.Filled.Settings,
                                        { false },
                                        {
                                            drawerController.changeRoute(DrawerController.NavigationRoute.Setting)
                                            // On the locked-category screen, Settings only pops,
                                            // so whatever entry lies beneath becomes visible and
                                            // no new Settings entry is pushed. When Settings is
                                            // already showing, neither branch runs.
                                            if (controller.currentDestination?.route ==
                                                LockedCategoryScreenDestination.route
                                            ) {
                                                controller.popBackStack()
                                            } else if (controller.currentDestination?.route != SettingsScreenDestination.route) {
                                                controller.popBackStack()
                                                controller.navigate(SettingsScreenDestination.route)
                                            }
                                        }
                                    )
                                    NavigationItem(
                                        isDrawerOpened = drawerController.isDrawerOpened,
                                        isNavigationItemSelected = drawerController.isNavigationItemSelected(
                                            DrawerController.NavigationRoute.Search
                                        ),
                                        stringResource(R.string.search),
                                        Icons.Filled.Search,
                                        { false },
                                        {
                                            drawerController.changeRoute(DrawerController.NavigationRoute.Search)
                                            // Same pattern as Settings: leaving the search player
                                            // just pops back. Any other screen except Search is
                                            // replaced by a fresh Search entry, and while Search
                                            // is already showing nothing changes.
                                            if (controller.currentDestination?.route ==
                                                SearchPlayerScreenDestination.route
                                            ) {
                                                controller.popBackStack()
                                            } else if (controller.currentDestination?.route != SearchScreenDestination.route) {
                                                controller.popBackStack()
                                                controller.navigate(SearchScreenDestination.route)
                                            }
                                        }
                                    )

                                    NavigationItem(
                                        isDrawerOpened = drawerController.isDrawerOpened,
                                        isNavigationItemSelected = drawerController.isNavigationItemSelected(
                                            DrawerController.NavigationRoute.Favorite
                                        ),
                                        stringResource(R.string.favorites),
                                        Icons.Filled.Favorite,
                                        { model.isUpdated.value },
                                        {
                                            drawerController.changeRoute(DrawerController.NavigationRoute.Favorite)
                                            // The favorites refresh runs only when navigation
                                            // actually happens. Picking Favorites while it is
                                            // already showing only updates the selected route and
                                            // leaves the section as it is.
                                            if (controller.currentDestination?.route != FavoriteScreenDestination.route) {
                                                controller.popBackStack()
                                                controller.navigate(FavoriteScreenDestination.route)
                                                model.refreshFavoriteSection()
                                            }
                                        }
                                    )

                                    // This cast requires the composition's context to be
                                    // MainActivity itself; any other context, a wrapper included,
                                    // throws ClassCastException here.
                                    val activity = LocalContext.current as MainActivity

                                    // The update item gets the negation of isUpdated; for example,
                                    // isUpdated = false passes true. Its action delegates entirely
                                    // to the activity's update method.
                                    UpdateNavigationItem(drawerController.isDrawerOpened, !model.isUpdated.value) {
                                        activity.update()
                                    }
                                }
                            }

                            // Both panels take the whole model and sit in the same lazy item as
                            // the menu Box, so they are only composed while the drawer is visible.
                            LiveNavigationLists(model)

                            FavoritesNavigationLists(model)
                        }

                    }
                }
            },
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 0.dp, vertical = 0.dp),
            drawerState = drawerController.currentDrawerState,
            scrimBrush = Brush.horizontalGradient(
                listOf(Color.Black.copy(0.8f), Color.Transparent)
            )
        ) {
            // The inner graph is hosted with the same controller the menu actions use, so drawer
            // choices change what this body shows.
            DestinationsNavHost(navController = controller, navGraph = NavGraphs.inner)
        }

    }

}
