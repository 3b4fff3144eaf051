/*
 * Downloads allepg.json from the stored EPG base URL, decrypting it when flagged, and returns the
 * parsed EpgRemoteDto list. Nothing is stored, and errors propagate.
 */
package app.solvevel.com.data.repo

import app.solvevel.com.common.utils.EncryptionManager
import app.solvevel.com.data.remote.remoteDtos.EpgRemoteDto

internal suspend fun RepositoryImplServices.loadRemoteEpgs() =
    retrofitWrapper.instance
        .getAllEpgWithUrl(pref.epgUrl + "/allepg.json")
        .run {
            val data = if (this.is_encrypted) EncryptionManager.decrypt(this.data) else this.data
            gson.fromJson<List<EpgRemoteDto>>(data, LocalEpgsTypeToken().type)
        }
