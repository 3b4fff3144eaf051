/*
 * MainActivity hosts the app's Compose UI, switching between a renewal screen showing a QR image
 * and welcome text and the outer navigation graph, based on WelcomeViewModel state. It hands the
 * login state, update state and the outer nav controller to that graph as composition locals. A
 * connectivity indicator and an optional exit dialog are drawn alongside. Keyboard visibility is
 * measured from window layout and published through a StateFlow, and each time the activity stops
 * it calls UploadWorker.sendRequest.
 */
package app.solvevel.com

import android.content.ComponentCallbacks2
import android.graphics.Rect
import android.os.Bundle
import android.view.ViewTreeObserver
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import androidx.tv.material3.Surface
import app.solvevel.com.common.utils.ConnectivityObserver
import app.solvevel.com.common.utils.NetworkObserver
import app.solvevel.com.services.UploadWorker
import app.solvevel.com.ui.NavGraphs
import app.solvevel.com.ui.destinations.LoadingScreenDestination
import app.solvevel.com.ui.destinations.LoginScreenDestination
import app.solvevel.com.ui.sharedUi.ExitDialog
import app.solvevel.com.ui.theme.XplusTheme
import app.solvevel.com.ui.welcome.WelcomeViewModel
import coil.Coil
import coil.compose.AsyncImage
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import com.ramcosta.composedestinations.DestinationsNavHost
import com.ramcosta.composedestinations.navigation.navigate
import kotlinx.coroutines.flow.MutableStateFlow
import org.koin.androidx.compose.koinViewModel

class MainActivity : ComponentActivity(), ComponentCallbacks2 {

    /**
     * Assigned only during composition, so update() and any other reader must wait until
     * setContent has composed once, or the lateinit access throws.
     */
    lateinit var activityOuterNavController:NavHostController
        private set
    /**
     * Starts false and is written only by the layout listener in detectKeyboardVisibility, and
     * only when visibility changes.
     */
    val isKeyboardOpenedFlow = MutableStateFlow(false)

    /**
     * Pops the current entry before navigating, so the loading screen replaces it instead of
     * stacking on top of it.
     */
    fun update(){
        activityOuterNavController.popBackStack()
        activityOuterNavController.navigate(LoadingScreenDestination(true))
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // The window flags are set before super.onCreate and before any content is attached.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onCreate(savedInstanceState)

        setContent {
            XplusTheme {
                val mainViewModel = koinViewModel<MainViewModel>()
                var homeBackHandlerState by remember { mutableStateOf(false) }

                val viewModel = koinViewModel<WelcomeViewModel>()
                    Surface(Modifier.fillMaxSize()) {
                        // rememberNavController returns the same controller across recompositions,
                        // so this reassignment keeps the field pointing at one instance.
                        activityOuterNavController = rememberNavController()
                        // When this is true, the QR image and welcome text take the whole surface
                        // and the navigation host is not composed at all.
                        if(viewModel.shallShowDialogState.value){
                            Column(
                                modifier = Modifier.fillMaxSize(),
                                verticalArrangement = Arrangement.Center,
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                // If the QR image fails to load, the error drawable is shown in
                                // the same 200dp box.
                                AsyncImage(
                                    model = viewModel.renewResponse.qrCode.image,
                                    error = painterResource(id = R.drawable.error),
                                    contentDescription =null,
                                    modifier = Modifier.size(200.dp)
                                )
                                Spacer(modifier = Modifier.height(20.dp))
                                Text(
                                    text = viewModel.renewResponse.welcome,
                                    fontSize = 20.sp,
                                    style = TextStyle(
                                        color = Color.White
                                    ),
                                    modifier = Modifier.width(300.dp))
                            }

                        }else {
                            // Every screen under ActivityContentHost reads these locals, and
                            // reading one outside this provider hits the error default declared at
                            // the bottom of the file.
                            CompositionLocalProvider(
                                LocalUserLoginStateProvider provides mainViewModel.userLoginState.value,
                                LocalAppNavControllerProvider provides activityOuterNavController,
                                LocalUpdateStateProvider provides mainViewModel .isUpdated().value,
                            ) {
                                ActivityContentHost(activityOuterNavController)
                            }
                        }

                    }
                // Confirming calls finishAndRemoveTask, which ends the activity and removes its
                // task, while dismissing only clears the flag.
                if(homeBackHandlerState){
                    ExitDialog(onDismissClick = {homeBackHandlerState=false}, onConfirmClick = {finishAndRemoveTask()}, text = getString(R.string.are_you_sure_u_want_to_exit))
                }
                // The connectivity indicator is placed at the top-right of the screen.
                Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = AbsoluteAlignment.Right) {
                    // The initial value is Unavailable, so the no-internet image shows until the
                    // observer emits its first status.
                    val status by NetworkObserver(this@MainActivity)
                        .observer()
                        .collectAsState(ConnectivityObserver.Status.Unavailable)
                    // Only Unavailable draws anything, and Available and any other status leave
                    // the column empty.
                    when(status){
                        ConnectivityObserver.Status.Available->{
                        }
                        ConnectivityObserver.Status.Unavailable->{
                            Image(
                                painter = rememberAsyncImagePainter(
                                    ImageRequest.Builder(LocalContext.current).data(data = R.drawable.no_internet).build(),
                                    imageLoader = Coil.imageLoader(this@MainActivity)
                                ),
                                contentDescription = null
                            )
                        }
                        else->{}
                    }
                }
            }
            detectKeyboardVisibility()
        }
    }

    /**
     * Runs on every stop, so each time the activity leaves the foreground another upload request
     * goes out with the application context.
     */
    override fun onStop() {
        super.onStop()

        UploadWorker.sendRequest(applicationContext)
    }

    /**
     * Registers a global layout listener on the root view that treats the gap below the visible
     * display frame as keyboard height. For example, with a root height of 1080 and a frame bottom
     * of 700, the gap is 380, which exceeds 270, so visible becomes true.
     */
    private fun detectKeyboardVisibility() {
        val rootView = window.decorView.rootView
        val listener = object : ViewTreeObserver.OnGlobalLayoutListener {
            private var isKeyboardOpen = false
            private val rect = Rect()

            override fun onGlobalLayout() {
                rootView.getWindowVisibleDisplayFrame(rect)
                val screenHeight = rootView.height
                val keypadHeight = screenHeight - rect.bottom
                // The keyboard counts as open when it covers more than a quarter of the root view
                val visible = keypadHeight > screenHeight * 0.25

                // The last state is cached so the flow is written only on a transition and not on
                // every layout pass.
                if (visible != isKeyboardOpen) {
                    isKeyboardOpen = visible
                    isKeyboardOpenedFlow.value = visible
                }
            }
        }

        rootView.viewTreeObserver.addOnGlobalLayoutListener(listener)
    }
}

/**
 * Each local throws IllegalStateException with its message if it is read where no value has been
 * provided.
 */
val LocalUserLoginStateProvider =
    compositionLocalOf<Boolean> { error("No userLoginState is provided") }
val LocalUpdateStateProvider =
    compositionLocalOf<Boolean> { error("No UpdateState is provided") }
val LocalAppNavControllerProvider =
    compositionLocalOf<NavHostController> { error("No NavController is provided") }
/**
 * This reads LocalUserLoginStateProvider, so it must be composed inside the provider set up in
 * MainActivity.
 */
@Composable
fun ActivityContentHost(outerNavController: NavHostController) {
    // The outer graph runs on the controller the caller passes in, starting at the loading screen
    // once a code is stored, else at login.
    DestinationsNavHost(
        navGraph = NavGraphs.outer,
        startRoute = if (LocalUserLoginStateProvider.current) LoadingScreenDestination else LoginScreenDestination,
        navController = outerNavController
    )
}
