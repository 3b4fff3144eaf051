/*
 * Starts dependency injection with the application context and the app module, then sets up
 * WorkManager by hand if nothing has set it up yet.
 */
package app.solvevel.com

import android.app.Application
import androidx.work.Configuration
import androidx.work.WorkManager
import app.solvevel.com.di.appModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class XplusApp : Application() {

    override fun onCreate() {
        super.onCreate()
        // Koin is started first so anything built later can resolve its dependencies.
        startKoin {
            androidContext(this@XplusApp)
            modules(appModule)
        }
        // The manifest brings no WorkManager initializer, so it is set up here.
        if (!WorkManager.isInitialized()) {
            WorkManager.initialize(this, Configuration.Builder().build())
        }
    }
}
