/*
 * Gives Gson the full List<EpgRemoteDto> type, which erasure would otherwise lose.
 */
package app.solvevel.com.data.repo

import app.solvevel.com.data.remote.remoteDtos.EpgRemoteDto
import com.google.gson.reflect.TypeToken

internal class AllEpgsTypeToken : TypeToken<List<EpgRemoteDto>>()
