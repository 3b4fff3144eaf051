/*
 * Subclassing TypeToken keeps List<ChannelRemoteDto> at runtime; loadLocalChannels parses with it.
 */
package app.solvevel.com.data.repo

import app.solvevel.com.data.remote.remoteDtos.ChannelRemoteDto
import com.google.gson.reflect.TypeToken

internal class ChannelsTypeToken : TypeToken<List<ChannelRemoteDto>>()
