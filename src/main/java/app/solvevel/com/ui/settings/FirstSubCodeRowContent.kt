/*
 * Adds one lazy-list item with two QR tiles, an image given as a string and an optional bitmap,
 * each labelled from string resources.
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
 * Typed as (LazyListScope) -> Unit, so an instance can be passed where list content is expected.
 */
class FirstSubCodeRowContent(private val androidQrImage: String, private val firstSubCode: Bitmap?): (LazyListScope) -> Unit{

    override fun invoke(lazyList: LazyListScope) {
      lazyList.item {
          QrItem(
              qrBitmap = androidQrImage,
              name = stringResource(R.string.andr_ide_qr)
          )
          Spacer(Modifier.width(10.dp))
          // firstSubCode may be null and reaches QrItem unchecked here.
          QrItem(
              qrBitmap = firstSubCode,
              name = stringResource(R.string.primeiro_subc_digo)
          )

      }
    }

}
