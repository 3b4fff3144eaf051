/*
 * Plays each non-null playable that a StateFlow emits on an ExoPlayer. For each one it resets the
 * retry state, resolves the URL and sets it as the media item. EPG items use their own URL,
 * decoded; other items use a URL looked up from the channel id. A player listener shares
 * errorsCount and retryJob with that collector: it reports errors for non-EPG streams, retries
 * after ten seconds, and pauses after three retries. destroy cancels the scope, so the controller
 * cannot be used after it.
 */
package app.solvevel.com.ui.exoPlayer

import android.net.Uri
import android.util.Log

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView

import app.solvevel.com.data.remote.remoteDtos.PingManager
import app.solvevel.com.domain.models.StreamError
import app.solvevel.com.domain.useCase.AccessErrorsUseCase
import app.solvevel.com.domain.useCase.AccessMediaPlayerUseCase
import app.solvevel.com.domain.useCase.GetChannelByIdUseCase
import app.solvevel.com.ui.uiDto.Playable

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.StateFlow

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class ExoPLayerController(
    val player:ExoPlayer,
    val accessMediaPlayerUseCase: AccessMediaPlayerUseCase,
    val accessErrorsUseCase: AccessErrorsUseCase,
    private val playableFlow:StateFlow<Playable?>,
    val hasController: MutableState<Boolean>,
    val drawerOpenState: MutableState<Boolean>,
    val onUp:()->Unit={},
    val onDown:()->Unit={},
    val onRequestBack:()->Unit={},
    val onRight:()->Unit={},
    val onLeft:()->Unit,
    ):
    KoinComponent{
        // Number of finished retries for the current playable; each new emission sets it back to
        // 0.
        private var errorsCount=0

        var playerView:PlayerView?=null
        val playableState:MutableState<Playable?> = mutableStateOf(null)
        val useCase :GetChannelByIdUseCase by inject()
        val isInfoBarAppears= mutableStateOf(true)
        private val pingManager: PingManager by inject()
        private val controllerScope= CoroutineScope(Dispatchers.Main)
        // Starts as an empty job so cancel() can be called before any real job exists.
        private var infoBarJob=controllerScope.launch {  }
        // A pending retry belongs to the playable that failed, so a new emission cancels it.
        private var retryJob=controllerScope.launch {  }

    private var job=controllerScope.launch {

        playableFlow.collect{
            if(it==null)return@collect
            // Playback controls are enabled only for EPG items.
            playerView?.useController  =it.isEpg
            Log.d("mmmmmmm",it.url)
            hasController.value=it.isEpg
            player.setPlaybackSpeed(1.0f)
            isInfoBarAppears.value=true
            playableState.value=it
            retryJob.cancel()
            errorsCount=0
            player.playWhenReady=true
            player.prepare()
            val url=
                if(it.isEpg) Uri.decode(it.url) else accessMediaPlayerUseCase.getChannelUrlFromId(it.channelId)
            Log.d("mmmmmmmmmmmmmm",url.toString())
            player.setMediaItem(MediaItem.fromUri(url))
            player.playWhenReady=true
            infoBarJob.cancel()
            // hide the info bar five seconds after switching
            infoBarJob=controllerScope.launch(Dispatchers.IO) {
                delay(5000L)
                withContext(Dispatchers.Main){
                    isInfoBarAppears.value=false
                }
            }
        }
    }
    init {
        catchPlayerErrors()
    }

    fun requestNewUrl(url:String){
        // Skips the collector, so errorsCount, retryJob and the info bar are left as they are.
        player.setMediaItem(MediaItem.fromUri(Uri.decode(url)))
        player.playWhenReady = true
    }

    private fun catchPlayerErrors(){
        player.addListener(object :Player.Listener{
            override fun onPlayerError(error: PlaybackException) {
               // Errors are reported only while no retry has finished and only for non-EPG items.
               if (errorsCount<1 && playableFlow.value?.isEpg==false)
                    accessErrorsUseCase(
                        StreamError(findErrorReason(error.stackTraceToString()),playableFlow.value!!.url)
                    )
                // Errors at counts 0, 1 and 2 schedule a retry; at count 3 the player pauses until
                // a new playable resets the count.
                if(errorsCount<3)
                    tryAgain()
                else{
                   player.pause()
                }
            }
        })
    }
    // cuts the stack trace from the cause to just past the response code, or keeps it whole
    private fun findErrorReason(error:String):String{
        return try {
            val startIndex = error.indexOf("Caused by")
            val endIndex = error.indexOf("Response code", startIndex)
            // Keeps 20 characters from where "Response code" begins, which covers its 13 letters
            // and the 7 after them. If a marker is missing or the end runs past the trace,
            // substring throws and the whole trace is returned.
            error.substring(startIndex, endIndex + 20)


        }
        catch (e:Throwable)
        {
            error
        }
    }
    private fun tryAgain(){
        retryJob=controllerScope.launch {
            // The count only goes up after this wait, so an error that arrives during the wait
            // still sees the old count.
            delay(10*1000L)
            player.prepare()
            player.playWhenReady=true
            errorsCount+=1

        }
    }
    fun destroy(){
        Log.d("llllll","player destroyed")
        job.cancel()
        // A cancelled scope cannot launch again, so collection and retries stay stopped.
        controllerScope.cancel()
        player.release()
    }


}
