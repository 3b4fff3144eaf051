/*
 * Shows a full-screen waiting view (a logo, a looping Lottie animation and a "please wait" label)
 * while a one-time effect refreshes app data. The effect calls the ping manager, then the settings
 * update, then either the forced or the normal full data update depending on isForce. Only after
 * those calls return does it leave the screen: it removes this screen from the back stack, then
 * opens the navigation drawer destination.
 */
package app.solvevel.com.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import app.solvevel.com.R
import app.solvevel.com.data.remote.remoteDtos.PingManager
import app.solvevel.com.domain.useCase.UpdateAllAppDataUseCase
import app.solvevel.com.domain.useCase.UpdateSettingsUseCase
import app.solvevel.com.ui.destinations.AppNavigationDrawerDestination
import app.solvevel.com.ui.navigation.destinations.OuterNavGraph
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.rememberLottieComposition
import com.ramcosta.composedestinations.annotation.Destination
import org.koin.compose.koinInject

@OuterNavGraph()
@Destination
@Composable
fun LoadingScreen(
    navHostController: NavController,
    isForce: Boolean = false,
) {

    // Dependencies are resolved from Koin during composition, so they must be registered in the
    // Koin graph before this screen is shown.
    val useCase = koinInject<UpdateAllAppDataUseCase>()
    val pingManager = koinInject<PingManager>()
    val updateSettingsUseCase = koinInject<UpdateSettingsUseCase>()

    // The composition is null until the raw resource is parsed, and LottieAnimation draws nothing
    // until then.
    val composition by rememberLottieComposition(
        LottieCompositionSpec.RawRes(R.raw.x_plus_loading_animation)
    )
    Column(
        Modifier
            .fillMaxSize()
            .background(Color(0xFF1D1D1D)),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            painter = painterResource(R.drawable.ic_xplus_new),
            contentDescription = null,
            modifier = Modifier.size(265.dp,125.dp)
        )

        Spacer(Modifier.height(32.dp))

        Box(contentAlignment = Alignment.Center) {
            // Int.MAX_VALUE iterations keeps the animation looping for as long as the screen stays
            // visible.
            LottieAnimation(
                composition = composition,
                iterations = Int.MAX_VALUE,
                maintainOriginalImageBounds = true,
                contentScale = ContentScale.FillBounds,
                clipToCompositionBounds = false
            )
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The Box centers this column over the animation, so the 80dp spacer pushes the
                // label down below the animation's middle.
                Spacer(Modifier.height(80.dp))
                Text(
                    text = stringResource(R.string.please_wait),
                    color = Color.White
                )
            }

        }
    }

    val context = LocalContext.current
    val appContext = context.applicationContext

    // The constant key makes the effect run once when the screen enters composition, and
    // recomposition does not restart it. The coroutine is cancelled if the screen leaves
    // composition first.
    LaunchedEffect(true) {
        pingManager.fireAndForgetUpdateList()
        updateSettingsUseCase.invoke()
        if (isForce) {
            useCase.forceUpdate()
        } else {
            useCase.invoke()
        }
        // Popping before navigating removes the loading screen, so Back from the drawer does not
        // return here.
        navHostController.popBackStack()
        navHostController.navigate(AppNavigationDrawerDestination.route)
    }


}
