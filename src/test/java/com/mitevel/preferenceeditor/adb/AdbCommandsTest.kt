/*
 * Checks AdbCommands against a stub adb: getDevices must yield four Device values, one per connect
 * type, and a network device that is not rooted must support listing packages and preference
 * files, reading a file and writing one back. JUnit creates a new instance for each test, so each
 * test calls getDevices afresh through the field initialisers.
 */
package com.mitevel.preferenceeditor.adb

import java.io.File
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** Runs against stubs/adb and the copy of its devices that Surefire points ADB_DEVICES_DIR at. */
class AdbCommandsTest {
    private val devices = AdbCommands.getDevices()
    /**
     * single throws unless exactly one device matches, so the stub must list each of these devices
     * once.
     */
    private val rooted = devices.single { it.serial == "emulator-5554" }
    private val network = devices.single { it.type == Device.ConnectType.NETWORK }

    @Test
    fun `adb devices gives USB, network, offline and unauthorized devices`() {
        assertEquals(Device("Google Pixel 4 Android 11,API 30", "emulator-5554", null, Device.ConnectType.USB, true), rooted)
        assertEquals(Device("samsung SM-G991B Android 13,API 33", null, "127.0.0.1", Device.ConnectType.NETWORK, false), network)
        assertEquals(Device("", "emulator-5556", null, Device.ConnectType.OFFLINE, false), devices.single { it.serial == "emulator-5556" })
        assertEquals(Device("", "R58N30ABCDE", null, Device.ConnectType.UNAUTHORIZED, false), devices.single { it.serial == "R58N30ABCDE" })
        // The count catches extra devices that the single lookups above would not notice.
        assertEquals(4, devices.size)
    }

    @Test
    fun `a device that is not rooted reaches its debuggable packages through run-as`() {
        // Blank entries are dropped, so only real package names are compared.
        assertEquals(listOf("com.example.notes"), AdbCommands.getPackages(network).filter { it.isNotBlank() })
        assertEquals(listOf("settings.xml"), AdbCommands.getPreferenceFiles(network, "com.example.notes"))
        assertTrue(AdbCommands.readPreference(network, "com.example.notes", "settings.xml")
            .contains("""<string name="user_name">Hanako</string>"""))
        val text = "<map>\n    <string name=\"user_name\">Jiro</string>\n</map>"
        AdbCommands.writePreference(network, "com.example.notes", "settings.xml", text)
        val file = File(System.getenv("ADB_DEVICES_DIR"), "127.0.0.1:5555/data/data/com.example.notes/shared_prefs/settings.xml")
        // The write lands in the device copy under ADB_DEVICES_DIR and gains one trailing newline,
        // e.g. the text ends with a line break after "</map>".
        assertEquals("$text\n", file.readText())
    }
}
