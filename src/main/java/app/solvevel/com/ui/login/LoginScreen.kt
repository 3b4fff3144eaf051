/*
 * Shows a TV login screen where a user types an activation code or scans it as a QR code, then
 * reacts to the login outcome. Typed and scanned codes both go through loginActiveCode, which
 * rejects blank input locally and otherwise hands the code to LoginViewModel.login. The view
 * model's taskResult flow is collected as state, and a LaunchedEffect keyed on it either navigates
 * on a successful response or toasts a failure. The view model also owns the code text
 * (updatedActiveCode) and the isLoading flag that swaps the buttons for a spinner.
 */
package app.solvevel.com.ui.login

import android.content.Context
import android.util.Log
import android.view.KeyEvent
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.TextUnitType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import androidx.navigation.compose.rememberNavController
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.Icon
import androidx.tv.material3.Text
import app.solvevel.com.MainActivity
import app.solvevel.com.R
import app.solvevel.com.common.utils.TaskResult
import app.solvevel.com.data.remote.remoteDtos.login.LoginResponse
import app.solvevel.com.ui.destinations.LoadingScreenDestination
import app.solvevel.com.ui.navigation.destinations.OuterNavGraph
import app.solvevel.com.ui.sharedUi.ExitDialogInterceptor
import app.solvevel.com.ui.theme.black
import app.solvevel.com.ui.theme.charcoalGray
import app.solvevel.com.ui.theme.nobelGray
import app.solvevel.com.ui.theme.primary
import app.solvevel.com.ui.theme.XplusTheme
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.navigation.navigate
import org.koin.androidx.compose.koinViewModel

/**
 * Log tag shared by LoginScreen and loginActiveCode.
 */
var TAG = "LoginScreen"

@OuterNavGraph(start = true)
@Destination
@Composable
fun LoginScreen(
    outerNavController: NavController,
    loginViewModel: LoginViewModel = koinViewModel()
) {
    val context = LocalContext.current
    // Every new value emitted by taskResult recomposes the screen, restarts the LaunchedEffect
    // below and resets isClickable.
    val response by loginViewModel.taskResult.collectAsState()


    // A cancelled scan gives null contents, which becomes "" and so hits the blank-code toast in
    // loginActiveCode. No isClickable is passed here, so onEnd only sets the default fresh state,
    // which no UI reads.
    val barcodeLauncher = rememberLauncherForActivityResult(
        contract = ScanContract(),
        onResult = { result ->
            Log.i(TAG, "scanned code: ${result.contents}")
            loginActiveCode(loginViewModel, result.contents ?: "",context,){
                value = true
            }
        })

    // Rebuilt on every recomposition; it limits the scanner to QR codes on camera 0, with a beep
    // and a saved barcode image.
    val scanOption = ScanOptions()
    scanOption.setDesiredBarcodeFormats(ScanOptions.QR_CODE)
    scanOption.setPrompt("Scan a QR code")
    scanOption.setCameraId(0)
    scanOption.setBeepEnabled(true)
    scanOption.setBarcodeImageEnabled(true)

    // Runs again only when the collected response changes, so the same result does not navigate or
    // toast twice.
    LaunchedEffect(key1 = response) {

        when (response) {

            is TaskResult.Loading -> {
                Log.e(TAG, "LoginScreen: Loading " )
            }

            is TaskResult.Success<*> -> {
                // The cast assumes every Success from this view model carries a LoginResponse. A
                // response with success false falls into the empty branch, so the user gets no
                // message.
                val loginResponse = (response as TaskResult.Success<LoginResponse>).data
                when (loginResponse.success) {
                    true -> {
                        Log.e(TAG, "LoginScreen: success " )
                        // Popping first removes the login entry, so the loading screen replaces it
                        // instead of stacking on top of it.
                        outerNavController.popBackStack()
                        outerNavController.navigate(LoadingScreenDestination())
                    }
                    else -> {}
                }
            }


            is TaskResult.Failure -> {
                val errorMessage = (response as TaskResult.Failure).message
                Log.e(TAG, "LoginScreen:$errorMessage ")
                // The message is wrapped in a string template, so a null message shows as the text
                // "null".
                Toast.makeText(context, "$errorMessage", Toast.LENGTH_SHORT).show()

            }

            else -> {}
        }
    }

    ExitDialogInterceptor()
    // With reverseScrolling the scroll starts from the bottom, so when the content is taller than
    // the screen, the field and buttons are visible first.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(black)
            .verticalScroll(rememberScrollState(), reverseScrolling = true),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        val focusManager = LocalFocusManager.current
        // Attached to the login button below, so focus can be requested on it.
        val focusRequester = remember { FocusRequester() }
        var isButtonFocused by remember { mutableStateOf(false) }



        // The header box is fixed at 400 by 300 dp. A 50 dp spacer, a 200 dp logo and a 20 dp
        // spacer leave 30 dp for the version row, which End alignment puts at the right edge.
        Column(
            modifier = Modifier.size(400.dp, 300.dp),
            horizontalAlignment = Alignment.End,
        ) {

            Spacer(modifier = Modifier.height(50.dp))
            Image(
                painter = painterResource(R.drawable.ic_xplus_new),
                contentDescription = "XPlus Logo",
                modifier = Modifier.size(400.dp, 200.dp), contentScale = ContentScale.FillBounds
            )

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {


                // The label is the version string resource followed by a fixed literal, so the
                // shown version changes only when this literal is edited.
                androidx.tv.material3.Text(text = stringResource(id = R.string.version) + "6.6.1P")


            }
            Spacer(modifier = Modifier.height(20.dp))
        }

        // The cast requires this screen to be hosted in MainActivity. Any other host throws a
        // ClassCastException on composition.
        val mainActivity = LocalContext.current as MainActivity
        OutlinedTextField(
            value = loginViewModel.updatedActiveCode.value,
            onValueChange = { it -> loginViewModel.updatedActiveCode.value = it },
            modifier = Modifier
                .size(356.dp, 60.dp)
                .clip(RoundedCornerShape(10.dp))
                .onKeyEvent { keyEvent ->
                    val keyboardOpenedFlow = mainActivity.isKeyboardOpenedFlow
                    val keyCode = keyEvent.nativeKeyEvent.keyCode


                    // D-pad down moves focus to the buttons only while the soft keyboard is
                    // closed. When it is open, the event is not consumed and goes on to the field
                    // or IME.
                    if (!keyboardOpenedFlow.value && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        focusManager.moveFocus(FocusDirection.Down)
                        true // Event consumed
                    } else {
                        false // Event not consumed
                    }
                },
            colors = TextFieldDefaults.colors(
                unfocusedContainerColor = charcoalGray,
                focusedContainerColor = charcoalGray,
                focusedIndicatorColor = primary,
                unfocusedIndicatorColor = black,
                unfocusedTextColor = nobelGray,
                focusedTextColor = nobelGray
            ),
            shape = RoundedCornerShape(10.dp),
            textStyle = TextStyle(
                color = nobelGray,
                fontSize = 20.sp,
                textAlign = TextAlign.Start
            ),
            placeholder = {
                androidx.tv.material3.Text(
                    stringResource(id = R.string.enter_your_code_here),
                    color = charcoalGray,
                    style = TextStyle(textAlign = TextAlign.Start)
                )
            },
            keyboardActions = KeyboardActions(
                onAny = { focusManager.moveFocus(FocusDirection.Down) }),
            singleLine = true,
            maxLines = 1,
        )
        // Padding on every side makes this spacer 20 dp tall, not 10 dp.
        Spacer(modifier = Modifier.padding(10.dp))
        // Disabling the button on its first click blocks repeat submissions from onClick while the
        // request is being set up; a rejected code, the request's end, a new result or an edited
        // code enables it again.
        val isClickable = remember(response, loginViewModel.updatedActiveCode.value) { mutableStateOf(true) }


        when {
            // While loading, the spinner replaces both the login button and the QR icon, so
            // neither can start another login. isClickable is declared outside this when, so it
            // keeps its value across the swap.
            loginViewModel.isLoading.value -> {
                // Loading is true, show loading indicator
                CircularProgressIndicator(color = primary)
            }

            else -> {
                // Loading is false, show the login button and the QR scanner
                Row(
                    horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top
                ) {
                    // Example: pressing with "  " in the field sets isClickable to false,
                    // loginActiveCode toasts the empty-code message, and its onEnd sets the same
                    // state back to true, so the button enables again.
                    Button(
                        onClick = {
                            isClickable.value = false
                            loginActiveCode(loginViewModel,loginViewModel.updatedActiveCode.value,context,isClickable){
                                value = true
                            }
                        }, enabled = isClickable.value, modifier = Modifier
                            .clickable(enabled = isClickable.value, onClick = {
                                loginActiveCode(loginViewModel,loginViewModel.updatedActiveCode.value,context,){
                                    value = true
                                }
                            })
                            .focusRequester(focusRequester)
                            .onFocusChanged {
                                // Records whether the login button currently holds focus.
                                isButtonFocused = it.isFocused
                            }
                            .size(300.dp, 50.dp),
                        colors = ButtonDefaults.colors(
                            containerColor = primary,
                            contentColor = Color.White,
                            focusedContainerColor = primary,
                            focusedContentColor = Color.White
                        ),
                        shape = ButtonDefaults.shape(shape = RoundedCornerShape(10.dp)),
                    ) {
                        androidx.tv.material3.Text(
                            stringResource(id = R.string.login),
                            maxLines = 1,
                            style = TextStyle(
                                fontSize = TextUnit(value = 18F, type = TextUnitType.Sp),
                            )
                        )
                    }
                    Spacer(modifier = Modifier.width(width = 6.dp))
                    // The icon has no content description, and a click opens the scanner with the
                    // options built above. Results come back through barcodeLauncher.
                    Icon(
                        painter = painterResource(id = R.drawable.ic_qr_code),
                        contentDescription = null,
                        modifier = Modifier
                            .background(primary, shape = RoundedCornerShape(10.dp))
                            .size(50.dp)
                            .padding(10.dp)
                            .clickable { barcodeLauncher.launch(scanOption) })
                }
            }
        }
        Spacer(modifier = Modifier.padding(10.dp))



    }
}

/**
 * Blank input (empty or whitespace only) is rejected with a toast and never reaches the view
 * model. Any other input is passed on as typed, without trimming. onEnd runs on [isClickable] once
 * the code is rejected or the login request has ended.
 */
fun loginActiveCode(
    loginViewModel: LoginViewModel,
   updatedActiveCode: String,
    context: Context,
    isClickable: MutableState<Boolean> = mutableStateOf(true),
    onEnd : MutableState<Boolean>.() -> Unit,
) {
    // Only blank input is checked here; length and format are left to the view model.
    when {
        updatedActiveCode.isBlank() -> {
            // Empty field check
            Log.e(TAG, "loginActiveCode: active code can't be empty", )
            Toast.makeText(context, R.string.active_code_can_t_be_empty, Toast.LENGTH_SHORT).show()
            // onEnd is called with isClickable as its receiver, so the caller's { value = true }
            // re-enables whichever state was passed in.
            isClickable.onEnd()
        }

        else -> {
            // The callback captures isClickable, so the button is re-enabled only when the view
            // model calls it back. If login never calls it, the button stays disabled until the
            // response or the code text changes.
            loginViewModel.login(updatedActiveCode) { isClickable.onEnd() }
        }
    }

}
/**
 * Renders the screen at TV 1080p size with the system UI shown.
 */
@Preview(showSystemUi = true, device = Devices.TV_1080p)
@Composable
fun PreviewLoginScreen() {
    XplusTheme {
        // The preview uses a fresh nav controller, and the view model still comes from the default
        // koinViewModel().
        LoginScreen(
            outerNavController = rememberNavController()
        )
    }

}
