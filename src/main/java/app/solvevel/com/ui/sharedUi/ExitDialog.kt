/*
 * A guard on Back: ExitDialogInterceptor catches Back, raises a flag and composes ExitDialog,
 * whose buttons either clear the flag or close the task. ExitDialog holds no state of its own; the
 * caller's callbacks decide what dismissing and confirming do.
 */
package app.solvevel.com.ui.sharedUi

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import app.solvevel.com.R
import app.solvevel.com.ui.theme.neroBlack
import app.solvevel.com.ui.theme.primary

@Composable
fun ExitDialog(onDismissClick: () -> Unit, onConfirmClick: () -> Unit, text: String) {
    // Tapping outside, pressing Back over the dialog and Cancel all call onDismissClick, so every
    // way out except Confirm goes through one callback.
    AlertDialog(
        onDismissRequest = onDismissClick,
        confirmButton = { TextButton(onClick = onConfirmClick) { Text("Confirm", color = primary) } },
        dismissButton = { TextButton(onClick = onDismissClick) { Text(stringResource(R.string.cancel), color = primary) } },
        text = { Text(text) },
        containerColor = neroBlack
    )
}

/**
 * Back on the screen that composes this asks before leaving; Confirm closes the app. Back handlers
 * composed after it (drawer, player) take Back first while they are enabled.
 */
@Composable
fun ExitDialogInterceptor() {
    val context = LocalContext.current
    // remember keeps the flag across recompositions but not across a recreated activity, where the
    // dialog starts hidden again.
    var isDialogShown by remember { mutableStateOf(false) }
    // Always enabled while composed, so Back here only ever opens the dialog; a second Back goes
    // to the dialog's own dismiss request.
    BackHandler { isDialogShown = true }
    if (isDialogShown) {
        ExitDialog(
            onDismissClick = { isDialogShown = false },
            onConfirmClick = { (context as Activity).finishAndRemoveTask() },
            text = stringResource(R.string.are_you_sure_u_want_to_exit)
        )
    }
}
