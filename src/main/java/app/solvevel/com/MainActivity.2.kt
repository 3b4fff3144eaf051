package app.solvevel.com

import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.navigation.NavHostController
import app.solvevel.com.ui.NavGraphs
import com.ramcosta.composedestinations.DestinationsNavHost

/**
 * Defaults throw, so reading these locals without a matching CompositionLocalProvider fails during
 * composition.
 */
val LocalUserLoginStateProvider =
    compositionLocalOf<Boolean> { error("No userLoginState is provided") }
val LocalUpdateStateProvider =
    compositionLocalOf<Boolean> { error("No UpdateState is provided") }
val LocalAppNavControllerProvider =
    compositionLocalOf<NavHostController> { error("No NavController is provided") }
@Composable
fun ActivityContentHost(outerNavController: NavHostController) {
    // The outer graph runs on the controller the caller passes in.
    DestinationsNavHost(
        navGraph = NavGraphs.outer,
        navController = outerNavController
    )
}
