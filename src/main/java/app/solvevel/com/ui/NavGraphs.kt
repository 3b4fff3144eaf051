/*
 * Declares the two navigation graphs. The outer graph starts at login and holds the loading screen
 * and the drawer, and the inner graph starts at home and nests inside it. Both use one private
 * NavGraphSpec implementation that indexes its destinations by route.
 */
package app.solvevel.com.ui

import app.solvevel.com.ui.destinations.AppNavigationDrawerDestination
import app.solvevel.com.ui.destinations.FavoriteScreenDestination
import app.solvevel.com.ui.destinations.HomeScreenDestination
import app.solvevel.com.ui.destinations.LoadingScreenDestination
import app.solvevel.com.ui.destinations.LockedCategoryScreenDestination
import app.solvevel.com.ui.destinations.LoginScreenDestination
import app.solvevel.com.ui.destinations.SearchPlayerScreenDestination
import app.solvevel.com.ui.destinations.SearchScreenDestination
import app.solvevel.com.ui.destinations.SettingsScreenDestination
import com.ramcosta.composedestinations.spec.DestinationSpec
import com.ramcosta.composedestinations.spec.NavGraphSpec
import com.ramcosta.composedestinations.spec.Route

/**
 * Written by hand in place of the graphs compose-destinations' KSP processor would generate from
 * OuterNavGraph and InnerNavGraph (the inner graph nests in the outer one).
 */
object NavGraphs {

    /**
     * Home is both the start route and a listed destination, so the start route resolves through
     * destinationsByRoute.
     */
    val inner: NavGraphSpec = Graph(
        "inner", HomeScreenDestination,
        listOf(
            HomeScreenDestination, FavoriteScreenDestination, SettingsScreenDestination,
            SearchScreenDestination, SearchPlayerScreenDestination, LockedCategoryScreenDestination
        )
    )

    val outer: NavGraphSpec = Graph(
        "outer", LoginScreenDestination,
        listOf(LoginScreenDestination, LoadingScreenDestination, AppNavigationDrawerDestination),
        listOf(inner)
    )

    private class Graph(
        override val route: String,
        override val startRoute: Route,
        destinations: List<DestinationSpec<*>>,
        override val nestedNavGraphs: List<NavGraphSpec> = emptyList()
    ) : NavGraphSpec {
        // associateBy keeps only the last destination for a repeated route, so two destinations
        // sharing a route would leave one unreachable.
        override val destinationsByRoute = destinations.associateBy { it.route }
    }
}
