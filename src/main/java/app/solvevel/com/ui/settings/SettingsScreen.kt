/*
 * Renders a TV settings screen as one list of setting entries and, under it, a dialog picked by
 * the selectedRoute state while getDialogState is true. SettingsScreen owns the shared state: the
 * chosen route, dialog visibility, the three password fields and the last validation result it has
 * handled. It hands that state to SettingsItems and to the dialogs, and reads stored values from
 * LegacyPrefHelper and SettingsViewModel. A password change goes from ChangePasswordDialog through
 * handleSubmitButtonClick into validatePassword; failures are toasted on submit, and a success is
 * toasted on a later composition once the dialog has closed. QR codes are either loaded as images
 * through Coil or drawn locally by generateBarcodeBitmap, and CancelButton and SubmitButton are
 * focusable text buttons that respond to clicks and to the D-pad centre key.
 */
package app.solvevel.com.ui.settings

import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.util.Log
import android.view.KeyEvent
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Color.Companion.Black
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import androidx.navigation.compose.rememberNavController
import androidx.tv.foundation.lazy.list.TvLazyColumn
import androidx.tv.material3.Text
import app.solvevel.com.MainActivity
import app.solvevel.com.R
import app.solvevel.com.common.utils.Constants
import app.solvevel.com.data.local.preferences.LegacyPrefHelper
import app.solvevel.com.ui.destinations.HomeScreenDestination
import app.solvevel.com.ui.destinations.LockedCategoryScreenDestination
import app.solvevel.com.ui.navigation.navViewModelProvider
import app.solvevel.com.ui.navigation.controllers.DrawerController
import app.solvevel.com.ui.navigation.destinations.InnerNavGraph
import app.solvevel.com.ui.theme.XplusTheme
import app.solvevel.com.ui.theme.nobelGray
import app.solvevel.com.ui.theme.primary
import coil.compose.rememberAsyncImagePainter
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.ramcosta.composedestinations.annotation.Destination
import java.util.Objects
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject
import org.koin.core.parameter.parametersOf

/**
 * Registered as a destination of the inner navigation graph. Both parameters have defaults, a
 * freshly remembered controller and a Koin-injected helper, so the graph can call it with neither.
 * The Back handler and the locked-category navigation both use whichever controller is passed in.
 */
@InnerNavGraph
@Destination
@Composable
fun SettingsScreen(
    controller: NavController = rememberNavController(), helper: LegacyPrefHelper = koinInject()
) {
    // Read from the navViewModelProvider composition local, so this screen must be composed under
    // a provider of it. The same object is passed to the settings view model as a Koin parameter
    // and is used again by the Back handler below.
    val navigationViewModel = navViewModelProvider.current
    // koinViewModel returns the instance already held by the current ViewModelStoreOwner when one
    // exists, so the parametersOf lambda only matters on first creation; later recompositions get
    // the same model back.
    val model = koinViewModel<SettingsViewModel> { parametersOf(navigationViewModel) }
    // Back does more than pop. It hides the drawer, sets the drawer route to Live, pops Settings
    // and then pushes the home destination, so the user lands on Home whatever was below Settings
    // on the stack.
    BackHandler {
        // The lambda parameter shadows the settings view model that is also called model, so
        // inside this block model means the navigation view model.
        navigationViewModel.let { model ->
            model.drawerController.vanishDrawer()
            model.drawerController.changeRoute(DrawerController.NavigationRoute.Live)
        }
        // The pop has to come before the navigate. Reversed, the pop would remove the Home entry
        // that had just been pushed.
        controller.popBackStack()
        controller.navigate(HomeScreenDestination.route)
    }

    // True while a dialog is showing. Every dismiss path below sets only this flag back to false
    // and leaves selectedRoute unchanged, so the route still names the last dialog after it
    // closes.
    val getDialogState = remember { mutableStateOf(false) }
    // The last chosen setting. None draws no dialog, and the when block at the bottom switches on
    // this value. Both this state and getDialogState are passed into SettingsItems as state
    // objects, not as plain values.
    val selectedRoute = remember { mutableStateOf<SettingsSealed>(SettingsSealed.None) }
    // Its value can be null. Every use below reads it with ?., so a null only changes the text
    // that goes into the RC QR code and the Android sub code.
    val settingsInfo = model.settingsInfo
    Log.e("settingsInfo", "SettingsScreen: ${settingsInfo.value?.remoteControlId}")
    val context = LocalContext.current
    // Precondition: the screen must be hosted by MainActivity, because the cast throws
    // ClassCastException for any other context. The activity is needed for its keyboard-visibility
    // state, which both password dialogs read.
    val activity = context as MainActivity

    // Written by model.validatePassword and read in two places. handleSubmitButtonClick toasts a
    // failure right after validating, and the block below toasts a success once the dialog has
    // closed.
    val passwordValidationResult = model.passwordValidationResult

    // All three fields start empty. The success block below only runs while all three hold text,
    // so an untouched dialog can never trigger it.
    val oldPassword = remember { mutableStateOf("") }
    val newPassword = remember { mutableStateOf("") }
    val confirmPassword = remember { mutableStateOf("") }
    // The last validation result this block has handled.
    val handledResult = remember { mutableStateOf<ValidationResult?>(null) }
    // This runs during composition, once the dialog closes. The validation result is never reset here,
    // so remembering the handled one is what stops it from firing again, on the next recomposition
    // or after a later Cancel. Errors were already shown by handleSubmitButtonClick, so only success
    // toasts here. The guard matches the one in handleSubmitButtonClick, where blank confirm
    // text counts as empty.
    if (!getDialogState.value && passwordValidationResult.value != null && passwordValidationResult.value !== handledResult.value && oldPassword.value.isNotEmpty() && newPassword.value.isNotEmpty() && !confirmPassword.value.isBlank()) {
        // Worked case: after a valid change, Submit closes the dialog, and on the next composition
        // this block stores the result as handled, toasts its message and empties the fields.
        // After that, the empty fields and the identity match both keep it from running again. The
        // !== test is by identity, so a new result object with the same content still counts as
        // new.
        val result = passwordValidationResult.value
        handledResult.value = result
        // A failed result is only marked as handled here, because its toast already came from
        // handleSubmitButtonClick. The fields below are cleared in both cases.
        if (result?.isValid == true) Toast.makeText(
            context, result?.message, Toast.LENGTH_SHORT
        ).show()
        // Clear the input fields
        oldPassword.value = ""
        newPassword.value = ""
        confirmPassword.value = ""
    }
    // The whole settings list is one TV lazy column item holding SettingsItems, padded 50 dp from
    // the screen edges. Each Dialog below opens in its own window on top of it.
    TvLazyColumn(
        modifier = Modifier.padding(50.dp).fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(5.dp)
    ) {
        item {
            // SettingsItems gets the state holders themselves, along with the helper and the
            // model, so writes it makes to them recompose this screen.
            SettingsItems(getDialogState, selectedRoute, helper, model)
        }
    }
    // Dialogs
    when (selectedRoute.value) {
        is SettingsSealed.AutoSync -> {
            // A switch press selects AutoSync; the flag is flipped and persisted once, then the
            // selection is cleared so later recompositions leave it alone.
            helper.autoSync = !helper.autoSync
            // Runs after the flip, so anything it reads from the helper already sees the new
            // autoSync value.
            model.storeEncryptionData()
            selectedRoute.value = SettingsSealed.None
        }

        is SettingsSealed.RcMobile -> {
            // Starts as the stored RC code image value. When that value's text is empty, image
            // stays unchanged, its text is empty, generateBarcodeBitmap returns null and the third
            // card is left out.
            var image = helper.rcCodeImg
            // Nothing is drawn for this route until the dialog flag is true. The QR bitmap is not
            // remembered, so it is rebuilt on every recomposition while the dialog is open.
            if (getDialogState.value) {
                // requireNonNull throws NullPointerException when rcCodeImg is null, so a non-null
                // stored value is a precondition of opening this dialog.
                if (Objects.requireNonNull(helper.rcCodeImg).toString().isNotEmpty()) {
                    // If RcCodeImage is present, encode the RcCode together with the instance URL
                     val instanceUrl = helper.instanceUrl.ifEmpty { "https://realtime-db.example" }
                    // instanceUrl falls back to a fixed default when the stored one is empty. For
                    // example, a remoteControlId of 42 gives "RCCode : 42|" followed by the
                    // instance URL. If settingsInfo.value is null, the string template puts the
                    // word null where the id would be.
                    image = "RCCode" + " : " + settingsInfo.value?.remoteControlId + "|" + instanceUrl
                }
                Log.e("img", "SettingsScreen: $image")
                // This is the only code in this dialog that is encoded locally; the two
                // app-download codes are loaded as images instead.
                val barcodeBitmap = generateBarcodeBitmap(image.toString())
                // androidQr and iosQr go to Coil as image models and load asynchronously. No
                // placeholder is given, so their cards show a blank square until each image
                // arrives.
                val androidQr = helper.rcAndroidQr
              val  iosQr = helper.rcIosQr
                Log.e("settings", "SettingsScreen--image1: $androidQr")
                Log.e("settings", "SettingsScreen--image2: $iosQr")
                // Back or a tap outside calls onDismissRequest, which only lowers the dialog flag;
                // RcMobile stays the selected route.
                Dialog(
                    onDismissRequest = { getDialogState.value = false },
                    properties = DialogProperties(
                        dismissOnBackPress = true,
                        decorFitsSystemWindows = true // Ensures dialog respects system insets
                    )
                ) {
                    // Three 300 dp cards in a row that scrolls sideways: the Android app code, the
                    // tablet app code, and the locally built RC code, which has a yellow border
                    // instead of green. The row has no size modifier, so it wraps its cards.
                    LazyRow {
                        item {
                            Card(
                                modifier = Modifier
                                    .width(300.dp)
                                    .padding(16.dp),
                                shape = RoundedCornerShape(16.dp),
                                border = BorderStroke(1.dp, Color.Green),
                                colors = CardDefaults.cardColors(containerColor = Black.copy(0.7f))
                            ) {
                                Column(
                                    modifier = Modifier.padding(16.dp), // Inner padding for content
                                    verticalArrangement = Arrangement.Center,
                                    horizontalAlignment = Alignment.CenterHorizontally
                                ) {
                                    // Shown at 150 dp inside the 300 dp card. The painter is keyed
                                    // on androidQr, so a new value starts a new load.
                                    Image(
                                        painter = rememberAsyncImagePainter(androidQr),
                                        contentDescription = "Sub Code",
                                        modifier = Modifier
                                            .size(150.dp)
                                    )

                                    Spacer(modifier = Modifier.height(20.dp))

                                    Text(
                                        text = stringResource(R.string.scan_qr_to_download_app),
                                        fontSize = 12.sp,
                                        textAlign = TextAlign.Center,
                                        color = Color.White
                                    )
                                }
                            }
                        }
                        item {
                            Card(
                                modifier = Modifier
                                    .width(300.dp)
                                    .padding(16.dp),
                                shape = RoundedCornerShape(16.dp),
                                border = BorderStroke(1.dp, Color.Green),
                                colors = CardDefaults.cardColors(containerColor = Black.copy(0.7f))
                            ) {
                                Column(
                                    modifier = Modifier.padding(16.dp), // Inner padding for content
                                    verticalArrangement = Arrangement.Center,
                                    horizontalAlignment = Alignment.CenterHorizontally
                                ) {
                                    // Same layout as the first card, but fed from iosQr and
                                    // labelled with the tablet download text.
                                    Image(
                                        painter = rememberAsyncImagePainter(iosQr),
                                        contentDescription = "Sub Code",
                                        modifier = Modifier
                                            .size(150.dp)
                                    )

                                    Spacer(modifier = Modifier.height(20.dp))

                                    Text(
                                        text = stringResource(R.string.scan_qr_to_download_app_for_tablet),
                                        fontSize = 12.sp,
                                        textAlign = TextAlign.Center,
                                        color = Color.White
                                    )
                                }
                            }
                        }
                        item {
                            // When generation failed, this item is empty and only the two download
                            // cards remain.
                            barcodeBitmap?.let {
                                Card(
                                    modifier = Modifier
                                        .width(300.dp)
                                        .padding(16.dp),
                                    shape = RoundedCornerShape(16.dp),
                                    border = BorderStroke(1.dp, Color.Yellow),
                                    colors = CardDefaults.cardColors(containerColor = Black.copy(0.7f))
                                ) {
                                    Column(
                                        modifier = Modifier.padding(16.dp), // Inner padding for content
                                        verticalArrangement = Arrangement.Center,
                                        horizontalAlignment = Alignment.CenterHorizontally
                                    ) {
                                        Image(
                                            bitmap = barcodeBitmap.asImageBitmap(),
                                            contentDescription = "QR Code",
                                            modifier = Modifier
                                                .size(150.dp)
                                        )

                                        Spacer(modifier = Modifier.height(20.dp))

                                        Text(
                                            text = stringResource(R.string.config_details_from_app),
                                            fontSize = 12.sp,
                                            textAlign = TextAlign.Center,
                                            color = Color.White
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        is SettingsSealed.DownloadAndroid -> {
            if (getDialogState.value) {
                val downloadImage = "https://" + helper.qrCodeImg
                Log.e("firstSubCode", "SettingsScreen: ${helper.extraQRCodeImageOne}")
                // When settingsInfo or its firstSubCode is null, the empty string is encoded.
                // ZXing rejects empty contents, so generateBarcodeBitmap returns null and the
                // second card is left out.
                val subCodeBitmap = generateBarcodeBitmap(settingsInfo.value?.firstSubCode ?: "")
                Dialog(
                    onDismissRequest = { getDialogState.value = false },
                    properties = DialogProperties(
                        dismissOnBackPress = true
                    )
                ) {
                    // fillMaxSize with SpaceEvenly spreads the cards across the dialog and centres
                    // them vertically, unlike the RC dialog's row, which wraps its cards.
                    LazyRow(
                        modifier = Modifier.fillMaxSize(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.SpaceEvenly
                    ) {
                        item {
                            Card(
                                modifier = Modifier
                                    .width(300.dp)
                                    .padding(16.dp),
                                shape = RoundedCornerShape(16.dp),
                                border = BorderStroke(1.dp, Color.Green),
                                colors = CardDefaults.cardColors(containerColor = Black.copy(0.7f))
                            ) {
                                Column(
                                    modifier = Modifier.padding(16.dp), // Inner padding for content
                                    verticalArrangement = Arrangement.Center,
                                    horizontalAlignment = Alignment.CenterHorizontally
                                ) {
                                    // Coil loads the composed https URL. While it loads, or if the
                                    // load fails, the image area stays blank because no
                                    // placeholder or error painter is set.
                                    Image(
                                        painter = rememberAsyncImagePainter(
                                            model = downloadImage,
                                        ),
                                        contentDescription = "Sub Code",
                                        modifier = Modifier
                                            .size(150.dp)
                                    )

                                    Spacer(modifier = Modifier.height(20.dp))

                                    Text(
                                        text = stringResource(R.string.scan_qr_to_download_app),
                                        fontSize = 12.sp,
                                        textAlign = TextAlign.Center,
                                        color = Color.White
                                    )
                                }
                            }
                        }
                        item {
                            // The second card appears only when the sub code could be encoded.
                            subCodeBitmap?.let {
                                Card(
                                    modifier = Modifier
                                        .width(300.dp)
                                        .padding(16.dp),
                                    shape = RoundedCornerShape(16.dp),
                                    border = BorderStroke(1.dp, Color.Yellow),
                                    colors = CardDefaults.cardColors(containerColor = Black.copy(0.7f))
                                ) {
                                    Column(
                                        modifier = Modifier.padding(16.dp), // Inner padding for content
                                        verticalArrangement = Arrangement.Center,
                                        horizontalAlignment = Alignment.CenterHorizontally
                                    ) {
                                        Image(
                                            bitmap = subCodeBitmap.asImageBitmap(),
                                            contentDescription = "QR Code",
                                            modifier = Modifier
                                                .size(150.dp)
                                        )

                                        Spacer(modifier = Modifier.height(20.dp))

                                        Text(
                                            text = stringResource(R.string.config_details_from_app),
                                            fontSize = 12.sp,
                                            textAlign = TextAlign.Center,
                                            color = Color.White
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        is SettingsSealed.DownloadIos -> {
            // Same as the Android branch but uses the second stored image and the second extra QR
            // text. Here the sub code comes from the helper, not from settingsInfo.
            if (getDialogState.value) {
                val downloadImage = "https://" + helper.qrCodeImg2
                Log.e("ios", "SettingsScreen: $downloadImage ")
                // An empty extraQRCodeImageTwo gives a null bitmap and hides the second card, as
                // in the Android branch.
                val subCodeBitmap =
                    generateBarcodeBitmap(helper.extraQRCodeImageTwo ?: "")
                Dialog(
                    onDismissRequest = { getDialogState.value = false },
                    properties = DialogProperties(
                        dismissOnBackPress = true
                    )
                ) {
                    LazyRow(
                        modifier = Modifier.fillMaxSize(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.SpaceEvenly
                    ) {
                        item {
                            Card(
                                modifier = Modifier
                                    .width(300.dp)
                                    .padding(16.dp),
                                shape = RoundedCornerShape(16.dp),
                                border = BorderStroke(1.dp, Color.Green),
                                colors = CardDefaults.cardColors(containerColor = Black.copy(0.7f))
                            ) {
                                Column(
                                    modifier = Modifier.padding(16.dp), // Inner padding for content
                                    verticalArrangement = Arrangement.Center,
                                    horizontalAlignment = Alignment.CenterHorizontally
                                ) {
                                    Image(
                                        painter = rememberAsyncImagePainter(downloadImage),
                                        contentDescription = "Sub Code",
                                        modifier = Modifier
                                            .size(150.dp)
                                    )

                                    Spacer(modifier = Modifier.height(20.dp))

                                    Text(
                                        text = stringResource(R.string.scan_qr_to_download_app),
                                        fontSize = 12.sp,
                                        textAlign = TextAlign.Center,
                                        color = Color.White
                                    )
                                }
                            }
                        }
                        item {
                            subCodeBitmap?.let {
                                Card(
                                    modifier = Modifier
                                        .width(300.dp)
                                        .padding(16.dp),
                                    shape = RoundedCornerShape(16.dp),
                                    border = BorderStroke(1.dp, Color.Yellow),
                                    colors = CardDefaults.cardColors(containerColor = Black.copy(0.7f))
                                ) {
                                    Column(
                                        modifier = Modifier.padding(16.dp), // Inner padding for content
                                        verticalArrangement = Arrangement.Center,
                                        horizontalAlignment = Alignment.CenterHorizontally
                                    ) {
                                        Image(
                                            bitmap = subCodeBitmap.asImageBitmap(),
                                            contentDescription = "QR Code",
                                            modifier = Modifier
                                                .size(150.dp)
                                        )

                                        Spacer(modifier = Modifier.height(20.dp))

                                        Text(
                                            text = stringResource(R.string.config_details_from_app),
                                            fontSize = 12.sp,
                                            textAlign = TextAlign.Center,
                                            color = Color.White
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        is SettingsSealed.RcOff -> {
        }

        is SettingsSealed.ChangePassword -> {
            // Submit always lowers the flag right after handleSubmitButtonClick returns. That
            // false flag is what lets the success block at the top of the screen run on the
            // following composition.
            if (getDialogState.value) {
                // Show the dialog to change password
                Dialog(
                    onDismissRequest = { getDialogState.value = false },
                ) {
                    // The field values are held in SettingsScreen, not in the dialog, so they
                    // survive closing and reopening it. They are cleared only by the block near
                    // the top once a new validation result arrives. handleSubmitButtonClick
                    // reads the result once validatePassword has run. The dialog closes whatever
                    // the outcome.
                    ChangePasswordDialog(
                        activity = activity,
                        oldPassword = oldPassword.value,
                        newPassword = newPassword.value,
                        confirmPassword = confirmPassword.value,
                        onOldPasswordChange = { oldPassword.value = it },
                        onNewPasswordChange = { newPassword.value = it },
                        onConfirmPasswordChange = { confirmPassword.value = it },
                        onCancel = { getDialogState.value = false },
                        onChange = {
                            handleSubmitButtonClick(
                                helper,
                                newPassword.value,
                                confirmPassword.value,
                                oldPassword.value,
                                passwordValidationResult,
                                model,
                                context
                            )
                            getDialogState.value = false
                        })
                }
            }
        }

        is SettingsSealed.LockedCategories -> {
            // Remembered inside this branch but outside the dialog check, so the typed text
            // survives closing and reopening while LockedCategories stays selected. It is
            // forgotten once another route is chosen and this branch leaves composition.
            val lockedCategoryPassword = remember { mutableStateOf("") }
            if (getDialogState.value) {
                Dialog(
                    onDismissRequest = { getDialogState.value = false },
                    properties = DialogProperties(
                        dismissOnBackPress = true
                    )
                ) {
                    // The background is drawn with the rounded shape itself, so the 70% black
                    // panel gets its corners without a clip.
                    Box(
                        modifier = Modifier
                            .background(
                                Black.copy(0.7f), shape = RoundedCornerShape(16.dp)
                            )
                            .padding(16.dp)
                    ) {

                        Column(
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            // Read here so the Enter handler below can move focus away from the
                            // field.
                            val focusManager = LocalFocusManager.current
                            Text(
                                text = stringResource(R.string.enter_your_password),
                                fontSize = 20.sp,
                                fontWeight = FontWeight.Bold
                            )
                            Spacer(modifier = Modifier.height(20.dp))
                            // singleLine is false, but maxLines is 1, so the field shows one line
                            // of text.
                            OutlinedTextField(
                                value = lockedCategoryPassword.value,
                                onValueChange =  { lockedCategoryPassword .value = it },
                                modifier = Modifier
                                    .wrapContentSize()
                                    .background(Color.Transparent)
                                    .onKeyEvent { keyEvent ->
                                        if (keyEvent.nativeKeyEvent.action == KeyEvent.ACTION_DOWN) {
                                            // Only key-down events are examined; every key-up
                                            // passes through unhandled.
                                            when (keyEvent.nativeKeyEvent.keyCode) {
                                                KeyEvent.KEYCODE_DPAD_UP -> true // Consumes the event and prevents focus change
                                                KeyEvent.KEYCODE_DPAD_DOWN -> true // Consumes the event and prevents focus change
                                                // Enter moves focus to the right only while the
                                                // on-screen keyboard is reported open. It returns
                                                // false either way, so the text field still receives
                                                // the key.
                                                KeyEvent.KEYCODE_ENTER -> {
                                                    if (activity.isKeyboardOpenedFlow.value) {
                                                        focusManager.moveFocus(FocusDirection.Right)
                                                    }
                                                    false
                                                }

                                                else -> false
                                            }
                                        } else false
                                    },
                                readOnly = false,
                                textStyle = TextStyle(
                                    color = Color.White,
                                ),
                                label = null,
                                placeholder = { Text(text = "Password") },
                                isError = false,
                                keyboardOptions = KeyboardOptions.Default.copy(imeAction = ImeAction.Done),
                                singleLine = false,
                                maxLines = 1,
                                colors = OutlinedTextFieldDefaults.colors(
                                    focusedBorderColor = Color.Green,
                                    unfocusedBorderColor = nobelGray
                                )

                            )
                            Spacer(modifier = Modifier.height(20.dp))
                            // Cancel and Submit buttons
                            Row(
                                modifier = Modifier.padding(top = 16.dp),
                                horizontalArrangement = Arrangement.SpaceAround,
                                verticalAlignment = Alignment.Top,
                            ) {
                                // Cancel only hides the dialog; the typed text stays in
                                // lockedCategoryPassword.
                                CancelButton(
                                    onCancel = {
                                        getDialogState.value = false
                                    }
                                )

                                // This compares the input against the stored category password
                                // as an exact string. On a match it opens the locked-category
                                // screen above Settings; either way the dialog closes.
                                SubmitButton(
                                    onChange = {
                                        val isCorrectLockedPassword =
                                            helper.categoryPassword == lockedCategoryPassword.value
                                        if (isCorrectLockedPassword) {
                                            controller.navigate(LockedCategoryScreenDestination.route)
                                        } else {
                                            // A wrong password shows a long toast. The field is
                                            // not cleared, so the same entry is still there when
                                            // the dialog is reopened.
                                            Toast.makeText(
                                                context,
                                                context.getString(R.string.wrong_password),
                                                Toast.LENGTH_LONG
                                            ).show()
                                        }
                                        getDialogState.value = false
                                    },
                                )
                            }
                        }
                    }
                }
            }
        }

        is SettingsSealed.PersonalData -> {
            // A read-only info panel built from the helper and android.os.Build; its only state
            // change is lowering the flag on dismiss.
            if (getDialogState.value) {
                Dialog(
                    onDismissRequest = { getDialogState.value = false },
                    properties = DialogProperties(
                        dismissOnBackPress = true
                    )
                ) {
                    // The clip comes before the background, so the 70% black fill is drawn with
                    // the 16 dp rounded corners.
                    Box(
                        modifier = Modifier
                            .clip(shape = RoundedCornerShape(16.dp))
                            .background(
                                Black.copy(0.7f)
                            ), contentAlignment = Alignment.TopStart
                    ) {
                        // The column is a fixed 500 dp wide. Its height is Unspecified, which
                        // leaves that dimension to the content and the incoming constraints.
                        Column(
                            modifier = Modifier
                                .size(width = 500.dp, height = Dp.Unspecified)
                                .padding(20.dp),
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.Start
                        ) {
                            Text(
                                text = stringResource(R.string.active_code),
                                fontSize = 24.sp
                            )
                            Spacer(modifier = Modifier.height(10.dp))
                            // When the helper holds no active code, Constants.ACTIVE_CODE is shown
                            // in its place.
                            Text(
                                text =  helper.activeCode ?: Constants.ACTIVE_CODE,
                                fontSize = 20.sp
                            )
                            Spacer(modifier = Modifier.height(20.dp))
                            Text(
                                text = stringResource(R.string.device),
                                fontSize = 24.sp,
                            )
                            Spacer(modifier = Modifier.height(10.dp))
                            val deviceManufacturer = Build.MANUFACTURER
                            Text(
                                text = deviceManufacturer,
                                fontSize = 20.sp,
                            )
                            Spacer(modifier = Modifier.height(20.dp))
                            Text(
                                text = stringResource(R.string.os_system),
                                fontSize = 24.sp
                            )
                            Spacer(modifier = Modifier.height(10.dp))

                            // The model and the Android release are joined with " - ". For
                            // example, a model X on Android 13 shows "X - 13".
                            val androidOSVersion =
                                "${Build.MODEL} - ${Build.VERSION.RELEASE}"
                            Text(
                                text = androidOSVersion,
                                fontSize = 20.sp,
                            )
                            Spacer(modifier = Modifier.height(20.dp))
                            Text(
                                text = stringResource(R.string.xplus),
                                fontSize = 24.sp,
                            )
                            Spacer(modifier = Modifier.height(10.dp))
                            // The fixed version text is appended straight after the resource
                            // string with no separator, so any space between them must come from
                            // the resource.
                            Text(
                                text = stringResource(R.string.version) + "6.6.1",
                                fontSize = 20.sp,
                            )
                        }
                    }
                }
            }
        }

        is SettingsSealed.None -> {
        }

        else -> {}
    }
}

/**
 * A focusable text button for the TV dialogs. It turns the primary colour while focused and calls
 * onCancel on a click or on a D-pad centre key-down. onFocusChanged sits before focusable so that
 * it sees that node's focus; moved after it, the colour would stop following focus.
 */
@Composable
fun CancelButton(onCancel: () -> Unit) {
    var isButtonFocused by remember { mutableStateOf(false) }
    Text(
        text = stringResource(R.string.cancel),
        color = if (isButtonFocused) primary else Color.White,
        modifier = Modifier
            .onFocusChanged { state ->
                isButtonFocused = state.isFocused
            }
            .onKeyEvent { keyEvent ->
                if (keyEvent.nativeKeyEvent.action == KeyEvent.ACTION_DOWN && keyEvent.nativeKeyEvent.keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    // On a D-pad centre key-down, the callback runs and true is returned, so the
                    // key goes no further.
                    onCancel()
                    return@onKeyEvent true
                }
                // Any other key, and the centre key's key-up, is left for other handlers.
                false
            }
            .focusable()
            .clickable {
                onCancel()
                // Set after the callback, so the text stays highlighted after a click even if
                // focus never moved here.
                isButtonFocused = true
            }
            .padding(horizontal = 16.dp)
    )
}
/**
 * Works the same way as CancelButton but shows the submit label and calls onChange. Each dialog
 * passes in its own submit logic, so this composable knows nothing about passwords or navigation.
 */
@Composable
fun SubmitButton(onChange: () -> Unit) {
    var isButtonFocused by remember { mutableStateOf(false) }
    Text(
        text = stringResource(R.string.submit),
        color = if (isButtonFocused) primary else Color.White,
        modifier = Modifier
            .onFocusChanged { state ->
                isButtonFocused = state.isFocused
            }
            .onKeyEvent { keyEvent ->
                if (keyEvent.nativeKeyEvent.action == KeyEvent.ACTION_DOWN && keyEvent.nativeKeyEvent.keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    onChange()
                    return@onKeyEvent true
                }
                false
            }
            .focusable()
            .clickable {
                onChange()
                isButtonFocused = true
            }
            .padding(horizontal = 16.dp)
    )
}

/**
 * A stateless dialog body: it shows the three values it is given and reports edits, Cancel and
 * Submit through callbacks, so the caller owns the text and decides what each button does. The
 * activity is used only for its keyboard-visibility state, which decides whether the fields handle
 * D-pad keys themselves.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun ChangePasswordDialog(
    activity: MainActivity,
    oldPassword: String,
    newPassword: String,
    confirmPassword: String,
    onOldPasswordChange: (String) -> Unit,
    onNewPasswordChange: (String) -> Unit,
    onConfirmPasswordChange: (String) -> Unit,
    onCancel: () -> Unit,
    onChange: () -> Unit
) {
    // Captured once as a state object. Each key handler reads .value at the moment of the key, so
    // the handlers follow the keyboard as it opens and closes.
    val keyboardVisibility = activity.isKeyboardOpenedFlow
    var focusManager = LocalFocusManager.current

    Box(
        modifier = Modifier
            .background(Black.copy(0.7f))
            .size(width = Dp.Unspecified, height = Dp.Unspecified)
            .clip(shape = RoundedCornerShape(16.dp))
            .padding(16.dp), contentAlignment = Alignment.TopStart
    ) {
        Column(
            verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(R.string.change_password),
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(modifier = Modifier.height(20.dp))
            // The first field uses the Next IME action; the other two use Done.
            OutlinedTextField(
                value = oldPassword,
                onValueChange = onOldPasswordChange,
                modifier = Modifier
                    .wrapContentSize()
                    .background(Color.Transparent)
                    .onKeyEvent { keyEvent ->
                        // D-pad navigation while the on-screen keyboard is hidden
                        val keyCode = keyEvent.nativeKeyEvent.keyCode
                        // The field only steers focus while the keyboard is hidden. With the
                        // keyboard shown, every key passes through untouched for text editing.
                        if (!keyboardVisibility.value) {
                            // Down is the only direction that returns true. Left, Up and centre
                            // move focus but still return false, so the field can also act on
                            // them. The action is not checked, so this runs for key-down and
                            // key-up alike.
                            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                                focusManager.moveFocus(FocusDirection.Down)
                                return@onKeyEvent true
                            }
                            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                                focusManager.moveFocus(FocusDirection.Left)
                            }
                            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                                focusManager.moveFocus(FocusDirection.Up)
                            }
                            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                                focusManager.moveFocus(FocusDirection.Enter)
                            }
                        }
                        false
                    },
                readOnly = false,
                textStyle = TextStyle(color = Color.White),
                label = null,
                placeholder = { Text(text = "Old password") },
                keyboardOptions = KeyboardOptions.Default.copy(imeAction = ImeAction.Next),
                maxLines = 1,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = Color.Green, unfocusedBorderColor = nobelGray
                )
            )
            Spacer(modifier = Modifier.height(10.dp))
            // Its key handler matches the first field's exactly; changing how one field navigates
            // usually means changing all three.
            OutlinedTextField(
                value = newPassword,
                onValueChange = onNewPasswordChange,
                modifier = Modifier
                    .onKeyEvent { keyEvent ->
                        // D-pad navigation while the on-screen keyboard is hidden
                        val keyCode = keyEvent.nativeKeyEvent.keyCode
                        if (!keyboardVisibility.value) {
                            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                                focusManager.moveFocus(FocusDirection.Down)
                                return@onKeyEvent true
                            }
                            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                                focusManager.moveFocus(FocusDirection.Left)
                            }
                            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                                focusManager.moveFocus(FocusDirection.Up)
                            }
                            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                                focusManager.moveFocus(FocusDirection.Enter)
                            }
                        }
                        false
                    }
                    .wrapContentSize()
                    .background(Color.Transparent),
                readOnly = false,
                textStyle = TextStyle(color = Color.White),
                label = null,
                placeholder = { Text(text = "New password") },
                keyboardOptions = KeyboardOptions.Default.copy(imeAction = ImeAction.Done),
                maxLines = 1,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = Color.Green, unfocusedBorderColor = nobelGray
                )
            )
            Spacer(modifier = Modifier.height(10.dp))
            // handleSubmitButtonClick treats whitespace-only text in this field as empty, while
            // the other two fields only need to be non-empty.
            OutlinedTextField(
                value = confirmPassword,
                onValueChange = onConfirmPasswordChange,
                modifier = Modifier
                    .onKeyEvent { keyEvent ->
                        // D-pad navigation while the on-screen keyboard is hidden
                        val keyCode = keyEvent.nativeKeyEvent.keyCode
                        if (!keyboardVisibility.value) {
                            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                                focusManager.moveFocus(FocusDirection.Down)
                                return@onKeyEvent true
                            }
                            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                                focusManager.moveFocus(FocusDirection.Left)
                            }
                            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                                focusManager.moveFocus(FocusDirection.Up)
                            }
                            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                                focusManager.moveFocus(FocusDirection.Enter)
                            }
                        }
                        false
                    }
                    .wrapContentSize()
                    .background(Color.Transparent),
                readOnly = false,
                textStyle = TextStyle(color = Color.White),
                label = null,
                placeholder = { Text(text = "Confirm password") },
                keyboardOptions = KeyboardOptions.Default.copy(imeAction = ImeAction.Done),
                maxLines = 1,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = Color.Green, unfocusedBorderColor = nobelGray
                )
            )
            Spacer(modifier = Modifier.height(20.dp))
            // Cancel and Submit buttons
            Row(
                modifier = Modifier.padding(top = 16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                // Cancel and Submit forward straight to the caller's callbacks; this composable
                // clears and closes nothing on its own.
                CancelButton(
                    onCancel = {
                        onCancel()
                    }
                )
                SubmitButton(
                    onChange = {
                        onChange()
                    },
                )
            }
        }
    }
}

/**
 * Runs the submit checks for the change-password dialog. Old and new need at least one character,
 * and confirm needs at least one non-space character. For example, old "a", new "b" and confirm "
 * " toast the fill-all-fields message and never reach the view model. Otherwise the view model
 * validates and the result state is read at once; only a failure is shown here, and a success is
 * left to SettingsScreen.
 */
fun handleSubmitButtonClick(
    helper: LegacyPrefHelper,
    newPassword: String,
    confirmPassword: String,
    oldPassword: String,
    passwordValidationResult: State<ValidationResult?>,
    model: SettingsViewModel,
    context: Context
) {
    if (oldPassword.isNotEmpty() && newPassword.isNotEmpty() && !confirmPassword.isBlank()) {
        // The values go to the view model in the order old, new, confirm, which differs from this
        // function's own parameter order of new, confirm, old.
        model.validatePassword(oldPassword, newPassword, confirmPassword)
        // Show the validation error, if any, read once validatePassword has set it
        val result = passwordValidationResult.value
        // A null result or a valid one shows nothing here.
        if (result != null && !result.isValid) {
            Toast.makeText(
                context, result.message, Toast.LENGTH_SHORT
            ).show()
        }

    } else {
        // Show an error message for empty fields
        Toast.makeText(
            context, context.getString(R.string.please_fill_all_fields), Toast.LENGTH_SHORT
        ).show()
    }
}

/**
 * The preview draws only the theme, with no screen inside it.
 */
@Preview
@Composable
fun PreviewSettingScreen() {
    XplusTheme {
    }
}

/**
 * Encodes text as a QR code into a black-and-white bitmap, or returns null when encoding fails;
 * callers use null to leave out the card that would show it. ZXing rejects empty contents, so an
 * empty string always gives null.
 */
fun generateBarcodeBitmap(text: String): Bitmap? {
    return try {
        val writer = QRCodeWriter()
        // 170 by 170 is the requested size. The writer can return a larger matrix when the code
        // needs more room, so the loops use the matrix's own width and height.
        val bitMatrix = writer.encode(text, BarcodeFormat.QR_CODE, 170, 170)
        val width = bitMatrix.width
        val height = bitMatrix.height
        // RGB_565 has no alpha channel and takes two bytes per pixel, which is enough for a
        // two-colour image.
        val bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
        for (x in 0 until width) {
            for (y in 0 until height) {
                // One setPixel call per pixel: a 170 by 170 matrix means 28,900 calls per
                // generation, and an open QR dialog regenerates on every recomposition.
                bmp.setPixel(x, y, if (bitMatrix[x, y]) Color.Black.toArgb() else Color.White.toArgb())
            }
        }
        bmp
    } catch (e: Exception) {
        // Any exception, including ZXing's WriterException or an illegal-argument error, is
        // printed and turned into a null result.
        e.printStackTrace()
        null
    }
}
