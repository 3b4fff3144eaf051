/*
 * Gives repository subclasses shared access to the JSON parser, preferences and local database. As
 * a KoinComponent it can also reach the network wrapper without taking it as a constructor
 * argument.
 */
package app.solvevel.com.data.repo

import app.solvevel.com.data.local.AppDao
import app.solvevel.com.data.local.preferences.PrefManager
import app.solvevel.com.data.remote.retrofit.RetrofitWrapper
import com.google.gson.Gson
import org.koin.core.component.KoinComponent

/**
 * What the repository's download steps work with. The RetrofitWrapper is looked up on first use.
 */
abstract class RepositoryImplServices(
    internal val gson: Gson,
    internal val pref: PrefManager,
    internal val dao: AppDao,
) : KoinComponent {
    /**
     * Lazy, so building a subclass does not create the wrapper. The first access from any step
     * computes it once, and later accesses reuse that instance.
     */
    internal val retrofitWrapper: RetrofitWrapper by lazy(RetrofitWrapperProvider(this, null, null))
}
