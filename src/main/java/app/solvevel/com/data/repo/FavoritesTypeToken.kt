/*
 * Captures List<FavoriteId> at runtime so Gson can parse favourite id arrays.
 */
package app.solvevel.com.data.repo

import app.solvevel.com.data.remote.remoteDtos.FavoriteId
import com.google.gson.reflect.TypeToken

internal class FavoritesTypeToken : TypeToken<List<FavoriteId>>()
