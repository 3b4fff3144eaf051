/*
 * Two small markers for a channel card: a rounded chip with the channel number and a heart for
 * favourites. Both swap primary and white when the card is focused, so they stay visible on its
 * changed background.
 */
package app.solvevel.com.ui.sharedUi

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.solvevel.com.ui.theme.primary

@Composable
fun ChannelNumberCard(number: Int, isFocused: Boolean) {
    // Unfocused, the chip is white digits on primary; focused, it is primary digits on white. The
    // background comes before the padding, so the 4 dp horizontal padding lies inside the coloured
    // shape.
    Text(
        text = number.toString(),
        color = if (isFocused) primary else Color.White,
        fontSize = 12.sp,
        modifier = Modifier
            .background(if (isFocused) Color.White else primary, RoundedCornerShape(4.dp))
            .padding(horizontal = 4.dp)
    )
}

/**
 * Draws nothing unless isFavorite; the heart turns white on a focused (primary) card.
 */
@Composable
fun FavoriteIcon(isFavorite: Boolean, isFocused: Boolean) {
    // With no content description the heart is decorative to accessibility services, and when
    // isFavorite is false no 24 dp slot is taken.
    if (isFavorite) Icon(
        imageVector = Icons.Filled.Favorite,
        contentDescription = null,
        tint = if (isFocused) Color.White else primary,
        modifier = Modifier.size(24.dp)
    )
}
