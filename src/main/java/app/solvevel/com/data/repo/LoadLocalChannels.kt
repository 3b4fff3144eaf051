/*
 * Fetches live channels and decrypts the data only when is_encrypted is set. It parses the result
 * as a ChannelRemoteDto list and maps each entry to a ChannelLocalDto. Failures propagate to the
 * caller.
 */
package app.solvevel.com.data.repo

import app.solvevel.com.common.utils.EncryptionManager
import app.solvevel.com.data.local.localDto.ChannelLocalDto
import app.solvevel.com.data.remote.remoteDtos.ChannelRemoteDto

internal suspend fun RepositoryImplServices.loadLocalChannels(): Array<ChannelLocalDto> =
    retrofitWrapper.instance.loadLiveChannels().run {
        (if (is_encrypted) EncryptionManager.decrypt(this.data) else this.data).let { json ->
            gson.fromJson<List<ChannelRemoteDto>>(json, ChannelsTypeToken().type)
        }.map { ChannelLocalDto.fromChannel(it) }.toTypedArray()
    }
