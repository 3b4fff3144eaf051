/*
 * Converts between the backend's DTOs, the stored rows and the domain models, filling defaults
 * where the backend can leave values out.
 */
package app.solvevel.com.data.mapper

import app.solvevel.com.data.local.localDto.CategoryLocalDto
import app.solvevel.com.data.local.localDto.EpgLocalDto
import app.solvevel.com.data.remote.remoteDtos.CategoryRemoteDto
import app.solvevel.com.data.remote.remoteDtos.EpgRemoteDto
import app.solvevel.com.data.remote.remoteDtos.SettingRemoteDto
import app.solvevel.com.domain.models.Epg
import app.solvevel.com.domain.models.SettingModel

/**
 * Times stay as the backend sends them (seconds); callers scale them.
 */
fun EpgRemoteDto.toEpg(): List<Epg> = programmes.map {
    // Every programme takes the parent's channel id; an empty programme list gives an empty
    // result.
    Epg(channelId = channelId, title = it.title, start = it.start, stop = it.stop)
}

fun Epg.toLocal() = EpgLocalDto(channelId = channelId, title = title, start = start, stop = stop)

fun EpgLocalDto.toEpg() = Epg(channelId = channelId, title = title, start = start, stop = stop)

/**
 * The backend carries no lock, so the caller supplies the one to keep.
 */
fun CategoryRemoteDto.toLocal(isLocked: Boolean) =
    CategoryLocalDto(id = id, index = index, name = name, type = type, isLocked = isLocked)

/**
 * Only the link gets a default, empty text when absent; every other field stays nullable.
 */
fun SettingRemoteDto.toModel() = SettingModel(
    language = language,
    firebaseLink = firebaseLink ?: "",
    remoteControlId = remoteControlId,
    remoteControlAndroidQrCode = remoteControlAndroidQrCode,
    remoteControlIosQrCode = remoteControlIosQrCode,
    androidQrCode = androidQrCode,
    firstSubCode = firstSubCode,
    iosQrCode = iosQrCode,
    secondSubCode = secondSubCode,
)
