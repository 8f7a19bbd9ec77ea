/*
 * Describes one adb device as filled in by AdbCommands.getDevices.
 */
package com.mitevel.preferenceeditor.adb

data class Device(
    var name: String = "",
    var serial: String? = null,
    var ip: String? = null,
    var type: ConnectType? = null,
    var rooted: Boolean = false
) {
    /**
     * Value for adb -s: serial for USB, ip for NETWORK, otherwise an empty string.
     */
    val specific: String?
        get() {
            return when (type) {
                ConnectType.USB -> serial
                ConnectType.NETWORK -> ip
                else -> ""
            }
        }
    override fun toString(): String {
        return "$specific: $name ${if(rooted) "(Rooted)" else ""}"
    }

    enum class ConnectType{
        USB,NETWORK,OFFLINE,UNAUTHORIZED
    }

}
