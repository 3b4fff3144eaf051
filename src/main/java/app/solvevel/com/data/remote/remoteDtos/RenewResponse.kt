/*
 * Defaults let an incomplete renew list parse, with the status off and no hosts listed.
 */
package app.solvevel.com.data.remote.remoteDtos

/**
 * The remote config's "renewlist": while [status] is set, hosts in [testList] see only the QR code
 * and the welcome text.
 */
data class RenewResponse(
    val status: Boolean = false,
    val testList: List<String> = emptyList(),
    val qrCode: QrCode = QrCode(),
    val welcome: String = "",
) {
    data class QrCode(val image: String = "")
}
