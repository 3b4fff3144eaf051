/*
 * Same type as AllEpgsTypeToken; loadRemoteEpgs uses it to parse EPG lists.
 */
package app.solvevel.com.data.repo

import app.solvevel.com.data.remote.remoteDtos.EpgRemoteDto
import com.google.gson.reflect.TypeToken

internal class LocalEpgsTypeToken : TypeToken<List<EpgRemoteDto>>()
