/*
 * Adds a single lazy-list item with three QR tiles: one bitmap followed by two images given as
 * strings, separated by 8dp spacers and labelled from string resources.
 */
package app.solvevel.com.ui.settings

import android.graphics.Bitmap
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.solvevel.com.R

/**
 * rcCodeBitmap is non-nullable, while the sub-code row classes accept a null bitmap.
 */
class RcQrRowContent(private val rcCodeBitmap: Bitmap, private val androidRcImage: String,
                     private val iosRcImage: String): (LazyListScope) -> Unit {

    override fun invoke(lazyList: LazyListScope) {
         // All three tiles sit inside one item, so the list scrolls them as one entry rather than
         // three.
         lazyList.item{
            QrItem(
                qrBitmap = rcCodeBitmap,
                name = stringResource(R.string.rc_mobile)
            )
            // Spacers go only between tiles, so three tiles get two 8dp gaps, 16dp in all.
            Spacer(Modifier.width(8.dp))
            QrItem(
                qrBitmap = androidRcImage,
                name = stringResource(R.string.andr_ide_rc)
            )
            Spacer(Modifier.width(8.dp))
            QrItem(
                qrBitmap = iosRcImage,
                name = stringResource(R.string.ios_rc)
            )


        }
    }

}
