/*
 * Renders the launched app's whole window into a bitmap after the first idle, and writes it as a
 * PNG under target.
 */
package app.solvevel.com

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/**
 * Not a test (its name matches no test pattern, so only `-Dtest=StartApp` runs it): starts the
 * backend stand-in, launches MainActivity as Android does on a TV-sized landscape screen, waits
 * until it settles and saves what the screen shows as a PNG, printing its path.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTest() {
    @Test fun start() {
        launch()
        compose.waitForIdle()
        // Relative to the working directory, and made absolute so the printed path is usable as
        // is.
        val png = File("target/start-screen.png").absoluteFile
        scenario.onActivity {
            val view = it.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // PNG is lossless, so the quality argument has no effect.
            png.outputStream().use { out -> bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) }
        }
        println("Screen saved to $png")
    }
}
