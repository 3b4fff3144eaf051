package app.solvevel.com.ui.exoPlayer

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * A [DisposableEffectResult] that detaches an observer from its lifecycle.
 *
 * On dispose, the [observer] is removed from the lifecycle of the [lifecycleOwner].
 *
 * @property lifecycleOwner The [LifecycleOwner] to which the observer is attached.
 * @property observer The [LifecycleEventObserver] to remove.
 */

class ExoPlayerScreenOnDispose(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) :
    DisposableEffectResult {
    /**
     * Runs when the effect leaves composition or its keys change, so the observer stops receiving
     * lifecycle events and the owner no longer holds it.
     */
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
