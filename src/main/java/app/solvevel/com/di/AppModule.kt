/*
 * Declares the Koin container. Single shared instances cover Gson, DohClient, both preference
 * stores, the Room database and its DAO, the network wrapper, PingManager, the repository and
 * SearchPlayableHolder. Each use case is built fresh on every injection, and the view models are
 * tied to their owners. Koin fills constructor arguments by type, so each singleOf or factoryOf
 * works only while every parameter type of that constructor is declared somewhere in the graph.
 * The network wrapper reads login state when it is first resolved, and that moment decides its
 * starting host.
 */
package app.solvevel.com.di

import androidx.room.Room
import app.solvevel.com.MainViewModel
import app.solvevel.com.data.local.AppDatabase
import app.solvevel.com.data.local.preferences.DeviceInfoHelper
import app.solvevel.com.data.local.preferences.LegacyPrefHelper
import app.solvevel.com.data.local.preferences.PrefManager
import app.solvevel.com.data.remote.remoteDtos.PingManager
import app.solvevel.com.data.remote.retrofit.DohClient
import app.solvevel.com.data.remote.retrofit.RetrofitWrapper
import app.solvevel.com.data.repo.RepositoryImpl
import app.solvevel.com.domain.repo.Repository
import app.solvevel.com.domain.useCase.AccessAppUpdateStateUseCase
import app.solvevel.com.domain.useCase.AccessColumnTypeUseCase
import app.solvevel.com.domain.useCase.AccessErrorsUseCase
import app.solvevel.com.domain.useCase.AccessLiteModeState
import app.solvevel.com.domain.useCase.AccessMediaPlayerUseCase
import app.solvevel.com.domain.useCase.AccessUiLastSavedDataUseCase
import app.solvevel.com.domain.useCase.GetCategoriesUseCase
import app.solvevel.com.domain.useCase.GetChannelByIdUseCase
import app.solvevel.com.domain.useCase.GetChannelsByCategoryUseCase
import app.solvevel.com.domain.useCase.GetEpgByChannelUseCase
import app.solvevel.com.domain.useCase.GetFavoriteChannelsUseCase
import app.solvevel.com.domain.useCase.GetSettingsUseCase
import app.solvevel.com.domain.useCase.LoginUseCase
import app.solvevel.com.domain.useCase.SetSettingsUseCase
import app.solvevel.com.domain.useCase.StoreEncryptionDataUseCase
import app.solvevel.com.domain.useCase.UpdateAllAppDataUseCase
import app.solvevel.com.domain.useCase.UpdateCategoryUseCase
import app.solvevel.com.domain.useCase.UpdateChannelFavoriteStateUseCase
import app.solvevel.com.domain.useCase.UpdateSettingsUseCase
import app.solvevel.com.ui.favorite.FavoriteViewModel
import app.solvevel.com.ui.home.HomeViewModel
import app.solvevel.com.ui.login.LoginViewModel
import app.solvevel.com.ui.navigation.NavigationViewModel
import app.solvevel.com.ui.search.SearchPlayableHolder
import app.solvevel.com.ui.search.SearchPlayerViewModel
import app.solvevel.com.ui.settings.SettingsViewModel
import app.solvevel.com.ui.welcome.WelcomeViewModel
import com.google.gson.Gson
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.dsl.factoryOf
import org.koin.core.module.dsl.singleOf
import org.koin.core.module.dsl.viewModel
import org.koin.core.module.dsl.viewModelOf
import org.koin.dsl.bind
import org.koin.dsl.module

val appModule = module {
    // Gson is built with no configuration, so every component injecting it parses with default
    // naming and null handling.
    single { Gson() }
    singleOf(::DohClient)
    singleOf(::PrefManager)
    singleOf(::LegacyPrefHelper)
    // The database file is app.db in the app's storage. It is built once, and every DAO user goes
    // through this same database object.
    single { Room.databaseBuilder(androidContext(), AppDatabase::class.java, "app.db").build() }
    // The DAO comes from the database singleton. Constructors that ask for AppDao therefore get it
    // without depending on AppDatabase.
    single { get<AppDatabase>().dao() }
    // Points at the stored server once logged in, else at the fallback host, and adds the stored
    // code to every request.
    single {
        val pref = get<PrefManager>()
        // If reading the stored link data throws, runCatching turns it into null. Null selects the
        // fallback host instead of failing the lookup.
        val serverUrl = runCatching { pref.getMediaPLayerLinkData().serverUrl }.getOrNull()
        // Built once per process, and a later login changes this same instance's base URL and
        // interception (see LoginUseCase). For example, being logged in with a blank serverUrl
        // still gives the fallback host.
        RetrofitWrapper(
            baseUrl = if (pref.isLoggedIn && !serverUrl.isNullOrBlank()) serverUrl else "https://fallback.example/",
            uid = DeviceInfoHelper(androidContext()).getDeviceId()
        ).apply { pref.activeCode?.let { startActivationCodeInterception(it) } }
    }
    singleOf(::PingManager)
    // bind registers the one RepositoryImpl singleton under the Repository interface as well.
    // Callers asking for either type share the same instance and its cache.
    singleOf(::RepositoryImpl) bind Repository::class
    // Every component that injects this holder sees the same instance and whatever state it holds.
    singleOf(::SearchPlayableHolder)

    // factoryOf builds a new instance per injection. The use cases below keep only injected
    // references, plus, for LoginUseCase, a parser built per instance.
    factoryOf(::AccessAppUpdateStateUseCase)
    factoryOf(::AccessColumnTypeUseCase)
    factoryOf(::AccessErrorsUseCase)
    factoryOf(::AccessLiteModeState)
    factoryOf(::AccessMediaPlayerUseCase)
    factoryOf(::AccessUiLastSavedDataUseCase)
    factoryOf(::GetCategoriesUseCase)
    factoryOf(::GetChannelByIdUseCase)
    factoryOf(::GetChannelsByCategoryUseCase)
    factoryOf(::GetEpgByChannelUseCase)
    factoryOf(::GetFavoriteChannelsUseCase)
    factoryOf(::GetSettingsUseCase)
    factoryOf(::LoginUseCase)
    factoryOf(::SetSettingsUseCase)
    factoryOf(::StoreEncryptionDataUseCase)
    factoryOf(::UpdateAllAppDataUseCase)
    factoryOf(::UpdateCategoryUseCase)
    factoryOf(::UpdateChannelFavoriteStateUseCase)
    factoryOf(::UpdateSettingsUseCase)

    // viewModelOf fills every constructor parameter from the container and keeps the instance in
    // the caller's ViewModelStoreOwner.
    viewModelOf(::MainViewModel)
    viewModelOf(::LoginViewModel)
    viewModelOf(::NavigationViewModel)
    viewModelOf(::WelcomeViewModel)
    // The navigation view model is the caller's parameter; viewModelOf would build a new one.
    viewModel { HomeViewModel(get(), it.get(), get(), get()) }
    // it.get() takes the passed parameter whose type matches this constructor slot. If the caller
    // passes none, the lookup fails.
    viewModel { FavoriteViewModel(get(), it.get(), get(), get()) }
    viewModel { SettingsViewModel(get(), it.get(), get(), get(), get(), get(), get(), get(), get(), get()) }
    // Here the caller's parameter fills the fifth constructor slot. It is still matched by type,
    // not by position.
    viewModel { SearchPlayerViewModel(get(), get(), get(), get(), it.get()) }
}
