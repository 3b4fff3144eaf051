/*
 * Holds the navigation drawer's UI state for a TV screen: a Compose flag for whether the drawer is
 * shown at all, a tv-material3 DrawerState for open or closed, and the selected route. Parent
 * focus changes go through a channel on a main-thread scope and come out as a debounced StateFlow
 * that starts as true. Call onDestory once the controller is discarded, since cancelling its scope
 * is what stops the focus flow.
 */
package app.solvevel.com.ui.navigation.controllers

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.tv.material3.DrawerState
import androidx.tv.material3.DrawerValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class DrawerController {

    //the scope is cancelled in onDestory
    private val controllerScope = CoroutineScope(Dispatchers.Main)

    var isDrawerVisible : MutableState<Boolean> = mutableStateOf(false)


    val currentDrawerState = DrawerState()

    val currentNavigationRoute = mutableStateOf(NavigationRoute.Live)


    //Focus state changes pass through this channel and are debounced into parentFocusFlow
    private val parentFocusFlowReceiver : Channel<Boolean> = Channel(
        onUndeliveredElement = {

        }
    )

    /**
     * Only the last value after a 50 ms quiet period reaches collectors, so a quick
     * lose-then-regain focus burst collapses into one value; collection starts with the first
     * subscriber and runs until the scope is cancelled.
     */
    val parentFocusFlow : StateFlow<Boolean> = parentFocusFlowReceiver.receiveAsFlow()
        .debounce(50L)
        .stateIn(controllerScope,SharingStarted.Lazily,true)


    fun openDrawer(){
        currentDrawerState.setValue(DrawerValue.Open)
        isDrawerVisible.value = true
    }

    fun closeDrawer(){
        currentDrawerState.setValue(DrawerValue.Closed)
        // Closing keeps the drawer visible in its collapsed form; only vanishDrawer hides it.
        isDrawerVisible.value = true
    }

    fun vanishDrawer(){
        isDrawerVisible.value = false
    }

    fun changeParentFocusState(state : Boolean){
        // The channel has default rendezvous capacity, so send suspends until the flow collects
        // it; launching keeps callers from suspending, and values sent before parentFocusFlow has
        // a subscriber wait in their coroutines.
        controllerScope.launch {
            parentFocusFlowReceiver.send(state)
        }
    }

    fun changeRoute(route : NavigationRoute){
        this.currentNavigationRoute.value = route
    }

    val isDrawerOpened : Boolean
        get() = currentDrawerState.currentValue == DrawerValue.Open
    fun isNavigationItemSelected(route: NavigationRoute) : Boolean{
        return route == currentNavigationRoute.value
    }

    enum class NavigationRoute{
        Live,
        Setting,
        Search,
        Favorite,
        Update
    }

    fun onDestory(){
        controllerScope.cancel()
    }

}
