/*
 * Defines every navigation destination as an object that the graphs in NavGraphs list.
 * Argument-free screens share NoArgDestination, which stores a route and a composable lambda. It
 * runs that lambda as the destination's content, with the DestinationScope as receiver, so the
 * lambda can reach navController, destinationsNavigator and the back-stack entry. The loading
 * screen is the only destination with an argument. It implements TypedDestination<Boolean>
 * directly and reads isForce from the route's query.
 */
package app.solvevel.com.ui.destinations

import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavType
import androidx.navigation.navArgument
import app.solvevel.com.ui.LoadingScreen
import app.solvevel.com.ui.favorite.FavoriteScreen
import app.solvevel.com.ui.home.HomeScreen
import app.solvevel.com.ui.login.LoginScreen
import app.solvevel.com.ui.navigation.AppNavigationDrawer
import app.solvevel.com.ui.search.SearchPlayerScreen
import app.solvevel.com.ui.search.SearchScreen
import app.solvevel.com.ui.settings.SettingsScreen
import app.solvevel.com.ui.settings.lockedCategories.LockedCategoryScreen
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction
import com.ramcosta.composedestinations.spec.DirectionDestinationSpec

/*
 * Written by hand in place of what compose-destinations' KSP processor would generate from the
 * @Destination screens (no KSP in this build). Routes are the screens' names in snake case.
 */

/**
 * A destination without arguments; its route is also its direction.
 */
abstract class NoArgDestination(
    override val baseRoute: String,
    private val content: @Composable DestinationScope<Unit>.() -> Unit
) : TypedDestination<Unit>, DirectionDestinationSpec {
    override val route: String get() = baseRoute

    /**
     * Runs the stored lambda with this scope as receiver, which is how the lambdas below reach
     * navController and destinationsNavigator.
     */
    @Composable
    override fun DestinationScope<Unit>.Content() = content(this)
}

/**
 * Each route string must stay unique across both graphs, because NavGraphs keys destinations by
 * route.
 */
object AppNavigationDrawerDestination : NoArgDestination("app_navigation_drawer", { AppNavigationDrawer() })
object LoginScreenDestination : NoArgDestination("login_screen", { LoginScreen(navController) })
object HomeScreenDestination : NoArgDestination("home_screen", { HomeScreen(destinationsNavigator) })
object FavoriteScreenDestination : NoArgDestination("favorite_screen", { FavoriteScreen() })
object SettingsScreenDestination : NoArgDestination("settings_screen", { SettingsScreen(navController) })
object SearchScreenDestination : NoArgDestination("search_screen", { SearchScreen(destinationsNavigator) })
object SearchPlayerScreenDestination : NoArgDestination("search_player_screen", { SearchPlayerScreen(destinationsNavigator) })
object LockedCategoryScreenDestination : NoArgDestination("locked_category_screen", { LockedCategoryScreen(destinationsNavigator) })

/**
 * LoadingScreen with its isForce argument, an optional query parameter defaulting to false.
 */
object LoadingScreenDestination : TypedDestination<Boolean> {
    override val baseRoute = "loading_screen"
    override val route = "$baseRoute?isForce={isForce}"
    // The declared default makes the query optional, so the bare baseRoute also matches this
    // destination.
    override val arguments = listOf(navArgument("isForce") { type = NavType.BoolType; defaultValue = false })

    // Builds the concrete route; for example, invoke(true) gives loading_screen?isForce=true.
    override fun invoke(isForce: Boolean): Direction = Direction("$baseRoute?isForce=$isForce")
    operator fun invoke(): Direction = invoke(false)

    // A missing bundle gives false, and Bundle.getBoolean also returns false for a missing key.
    override fun argsFrom(bundle: Bundle?): Boolean = bundle?.getBoolean("isForce") ?: false
    override fun argsFrom(savedStateHandle: SavedStateHandle): Boolean = savedStateHandle["isForce"] ?: false

    // Reads isForce from the current back-stack entry on each composition and passes it to
    // LoadingScreen.
    @Composable
    override fun DestinationScope<Boolean>.Content() = LoadingScreen(navController, argsFrom(navBackStackEntry))
}
