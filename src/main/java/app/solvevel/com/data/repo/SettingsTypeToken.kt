/*
 * Type token for a single SettingRemoteDto object, not a list.
 */
package app.solvevel.com.data.repo

import app.solvevel.com.data.remote.remoteDtos.SettingRemoteDto
import com.google.gson.reflect.TypeToken

internal class SettingsTypeToken : TypeToken<SettingRemoteDto>()
