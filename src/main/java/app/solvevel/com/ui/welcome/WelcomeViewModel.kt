/*
 * Decides whether the welcome screen shows a renewal dialog. On construction it reads the stored
 * host key, then fetches and activates Remote Config. On success the callback parses the
 * "renewlist" JSON into a RenewResponse and sets the dialog flag. The host is read first because
 * the asynchronous callback needs it; if that read failed, the lateinit access throws inside the
 * callback. That error, like any parse error, is swallowed and the flag stays false.
 */
package app.solvevel.com.ui.welcome

import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import app.solvevel.com.data.local.preferences.PrefManager
import app.solvevel.com.data.remote.remoteDtos.RenewResponse
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.gson.Gson
import org.koin.android.annotation.KoinViewModel
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

@KoinViewModel
class WelcomeViewModel: ViewModel() , KoinComponent {
    /**
     * Compose state the UI observes; it becomes true only after a successful remote check.
     */
    val shallShowDialogState: MutableState<Boolean> = mutableStateOf(false)
    private val pref:PrefManager by inject()
    private val remoteConfig: FirebaseRemoteConfig = Firebase.remoteConfig
    val gson = Gson()
    private lateinit var hostName: String
    lateinit var  renewResponse: RenewResponse
    init {
        getHostName()
        initRemoteConfig()
    }
    private fun getHostName(){
        try{
             hostName  =  pref.getMediaPLayerLinkData().hostKey
        }catch (_:Throwable){}
    }
    private fun initRemoteConfig(){
        remoteConfig.fetchAndActivate().addOnSuccessListener { _ ->
            try {
                val raw = remoteConfig.getString("renewlist")
                renewResponse =  gson.fromJson(raw, RenewResponse::class.java)
                Log.d("ttttttttttt", renewResponse.toString())
                Log.d("ttttttttttt", hostName)
                shallShowTheDialog()
            }catch (_:Throwable){}
        }
    }

    // The dialog is shown only when the renew list is active and contains this host
    private fun shallShowTheDialog(){
        shallShowDialogState.value =
          renewResponse.status &&
                renewResponse.testList.contains(hostName)
    }

}
