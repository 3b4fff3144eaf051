/*
 * Downloads the full EPG feed, decrypts it if flagged and parses it. Each remote entry is expanded
 * into domain EPGs, converted to local rows with times in milliseconds, and inserted in one DAO
 * call.
 */
package app.solvevel.com.data.repo

import android.util.Log
import app.solvevel.com.common.utils.EncryptionManager
import app.solvevel.com.data.mapper.toEpg
import app.solvevel.com.data.mapper.toLocal
import app.solvevel.com.data.remote.remoteDtos.EpgRemoteDto
import kotlin.coroutines.cancellation.CancellationException

/**
 * Returns false on any failure; a cancellation is passed on. The insert is the last step, so a
 * failed fetch, decrypt or parse writes nothing.
 */
internal suspend fun RepositoryImplServices.updateAllEpgs(): Boolean {

    // Only the catch block clears this.
    var success = true


    try {
        Log.d("tttttttttt",
            "https://epg.example/allepg-mob.json")

        val response =
            retrofitWrapper.instance.getAllEpgWithUrl("https://epg.example/allepg-mob.json")

        val json = response.run {
            if (this.is_encrypted) EncryptionManager.decrypt(this.data)
            else this.data
        }

        val epgResult = gson.fromJson<List<EpgRemoteDto>>(json, AllEpgsTypeToken().type)


        // toEpg yields a list per DTO, so flatten merges those lists into one. Start and stop are
        // read from the Epg before scaling, so 90 becomes 90000.
        epgResult
            .map { it.toEpg() }
            .flatten()
            .map {
                // seconds to milliseconds
                it.toLocal().let { localEpg ->
                    localEpg.copy(start = it.start * 1000, stop = it.stop * 1000)
                }.also { localDto -> Log.d("epggg2", localDto.toString()) }
            }
            .let {
                dao.insertEpg(it)
            }

    } catch (e: Throwable) {
        // Catching Throwable would otherwise swallow coroutine cancellation.
        if (e is CancellationException) throw e
        success = false
        Log.d("epgggg error", "Eeeeee", e)
    }


    return success
}
