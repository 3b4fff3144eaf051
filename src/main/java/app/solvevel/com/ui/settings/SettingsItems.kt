/*
 * Lays out the settings tiles and draws QR codes. SettingsItems builds one column of tiles. Each
 * tile's click handler either records a SettingsSealed route and raises the shared dialog flag, or
 * applies a setting directly. The caller's dialog then reads selectedRoute. QrItem draws one QR
 * code from either an in-memory Bitmap or anything Coil can load.
 */
package app.solvevel.com.ui.settings

import android.graphics.Bitmap
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import app.solvevel.com.R
import app.solvevel.com.data.local.preferences.LegacyPrefHelper
import coil.compose.rememberAsyncImagePainter

/**
 * The settings tiles. Dialog tiles set selectedRoute and the dialog flag; switch tiles act at once
 * (auto sync through SettingsScreen's AutoSync branch).
 */
@Composable
fun SettingsItems(
    getDialogState: MutableState<Boolean>,
    selectedRoute: MutableState<SettingsSealed>,
    helper: LegacyPrefHelper,
    model: SettingsViewModel
) {
    // The route is written before the flag, so when the dialog appears it already knows which QR
    // code to show.
    val openQrDialog = { route: SettingsSealed ->
        selectedRoute.value = route
        getDialogState.value = true
    }
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // OpenChangePasswordSetting is called here, during composition, and its result becomes the
        // click handler. The other Open and Toggle calls below work the same way.
        SettingsListTile(R.drawable.ic_xplus_card_icon, stringResource(R.string.change_password), null,
            onClicked = OpenChangePasswordSetting(getDialogState, selectedRoute))
        SettingsListTile(R.drawable.ic_xplus_card_icon, "Locked categories", null,
            onClicked = OpenLockedCategoriesSetting(getDialogState, selectedRoute))
        SettingsListTile(R.drawable.ic_xplus_card_icon, "Personal data", null,
            onClicked = OpenPersonalDataSetting(getDialogState, selectedRoute))
        // The QR tiles sit together in one indented row, separate from the list tiles.
        Row(
            modifier = Modifier.padding(start = 100.dp, top = 8.dp, bottom = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            QrListTile("Download Android") { openQrDialog(SettingsSealed.DownloadAndroid) }
            QrListTile("Download iOS") { openQrDialog(SettingsSealed.DownloadIos) }
            QrListTile("Mobile remote control") { openQrDialog(SettingsSealed.RcMobile) }
        }
        // These tiles show the values read at composition time.
        SettingsListTile(R.drawable.ic_xplus_card_icon, "Auto sync", helper.autoSync,
            onClicked = OpenAutoSyncSetting(helper, selectedRoute))
        SettingsListTile(R.drawable.ic_tv, "Lite mode", model.isLiteModeActive().value,
            onClicked = ToggleImageActiveState(model))
        SettingsListTile(R.drawable.ic_tv, "TV columns", model.getColumnTypeFlow().value,
            onClicked = { model.changeColumnType() })
    }
}

/**
 * One QR code with its caption; qrBitmap is a generated Bitmap or anything Coil loads (a URL).
 */
@Composable
fun QrItem(qrBitmap: Any?, name: String) {
    Card(
        modifier = Modifier.width(300.dp).padding(16.dp),
        shape = RoundedCornerShape(16.dp),
        border = BorderStroke(1.dp, Color.Green),
        colors = CardDefaults.cardColors(containerColor = Color.Black.copy(0.7f))
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Both branches use a fixed 150 dp size, so QR codes line up whatever their source.
            if (qrBitmap is Bitmap) {
                Image(bitmap = qrBitmap.asImageBitmap(), contentDescription = name, modifier = Modifier.size(150.dp))
            } else {
                Image(painter = rememberAsyncImagePainter(qrBitmap), contentDescription = name, modifier = Modifier.size(150.dp))
            }
            Spacer(modifier = Modifier.height(20.dp))
            Text(text = name, fontSize = 12.sp, textAlign = TextAlign.Center, color = Color.White)
        }
    }
}
