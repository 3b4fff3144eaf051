/*
 * Adds one lazy-list item pairing an image given as a string with an optional bitmap, separated by
 * 10dp.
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
 * As a (LazyListScope) -> Unit, an instance can be passed as list content.
 */
class SecondSubCodeRowContent(private val iosQrImage: String, private val secondSubCode: Bitmap?): (LazyListScope) -> Unit{

    override fun invoke(lazyList: LazyListScope) {
      lazyList.item {
          QrItem(
              qrBitmap = iosQrImage,
              name = stringResource(R.string.ios_qr)
          )
          Spacer(Modifier.width(10.dp))
          // secondSubCode may be null and is handed to QrItem as is.
          QrItem(
              qrBitmap = secondSubCode,
              name = stringResource(R.string.segundo_subc_digo)
          )
      }
    }

}
