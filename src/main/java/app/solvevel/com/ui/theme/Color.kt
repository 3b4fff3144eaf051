/*
 * Fixed palette for the theme and components; each ARGB literal starts with FF, so every colour is
 * fully opaque.
 */
package app.solvevel.com.ui.theme

import androidx.compose.ui.graphics.Color

val primary = Color(0xFF1E88E5)
val neroBlack = Color(0xFF252525)
val darkSlateGray = Color(0xFF2F4F4F)
val selectionColor = Color(0xFF4A4A4A)
val black = Color(0xFF000000)
val charcoalGray = Color(0xFF36454F)
val nobelGray = Color(0xFFB7B1B1)
