/*
 * Runs the adb command-line tool as child processes to list connected devices, find which packages
 * are reachable, and read or overwrite their shared preference files. getDevices builds Device
 * objects whose specific value is passed to adb -s in every later call. Their rooted flag chooses
 * between su 0 with absolute data/data paths and run-as with paths relative to the app's data
 * directory. Most calls go through execute, which returns stdout as one string; writePreference
 * instead pipes text into an interactive adb shell.
 */
package com.mitevel.preferenceeditor.adb

import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.PrintWriter
import java.util.concurrent.TimeUnit
import javafx.scene.control.Alert
import kotlin.concurrent.thread
import kotlin.streams.toList
import tornadofx.alert

class AdbCommands {
    companion object {
        /**
         * Matches four dot-separated groups of one to three digits, with no range check; a match
         * marks a network device.
         */
        private const val IP_ADDRESS_PATTERN = """[0-9]{1,3}\.[0-9]{1,3}\.[0-9]{1,3}\.[0-9]{1,3}"""

        /**
         * Launching bare adb once sends execution down execute's failure path when the command
         * cannot be started.
         */
        fun init() {
            execute("adb")
        }

        /**
         * Wraps value in single quotes for the device shell, turning each embedded quote into '\''
         * so a'b becomes 'a'\''b'.
         */
        private fun shellQuote(value: String): String =
            "'" + value.replace("'", "'\\''") + "'"

        private fun execute(command: String): String {
            try {
                val p = Runtime.getRuntime().exec(command)
                // Drain stderr so the process cannot block on a full pipe
                thread {
                    BufferedReader(InputStreamReader(p.errorStream)).readLines()
                }
                // Lines containing linker warnings are dropped and the rest joined with \n.
                val s =  BufferedReader(InputStreamReader(p.inputStream)).readLines()
                    .filter { !it.contains("WARNING: linker:") }
                    .joinTo(StringBuffer(), "\n")
                    .toString()
                // Pairs of newlines collapse once per pass, so a run of three newlines ends as
                // two.
                return s.replace("\n\n","\n")
            } catch (e: Exception) {
                alert(Alert.AlertType.ERROR, "", "ADBコマンドが設定されていません。\n設定後再度起動してください。", title = "ADBコマンドが設定されていません。")
                System.exit(0)
                return ""
            }
        }

        /**
         * Sends exit to a device-side su; the device counts as rooted only if the process ends
         * with status 0 and prints nothing containing "not found". An interrupt or IOException
         * yields false.
         */
        private fun isRooted(device: Device):Boolean{
            try {
                val p = Runtime.getRuntime().exec("adb -s ${device.specific} shell \"su\"")
                val os = DataOutputStream(p.outputStream)
                os.writeBytes("exit\n")
                os.flush()
                return try{
                    p.waitFor()
                    val string =  BufferedReader(InputStreamReader(p.inputStream)).readLines()
                        .joinTo(StringBuffer(), "\n")
                        .toString()
                    p.exitValue() == 0 && !string.contains("not found")
                } catch (e: InterruptedException) {
                    false
                }

            }catch (e : IOException){
                return false
            }
        }

        private fun getDeviceName(device: Device): String{
            val model = execute("adb -s ${device.specific} shell getprop ro.product.model")
            val maker = execute("adb -s ${device.specific} shell getprop ro.product.manufacturer")
            val versionName = execute("adb -s ${device.specific} shell getprop ro.build.version.release")
            val versionCode = execute("adb -s ${device.specific} shell getprop ro.build.version.sdk")
            // Gives "maker model Android release,API sdk"; line breaks from each adb output are
            // stripped below.
            val sequence = "$maker $model Android $versionName,API $versionCode"
            return sequence.replace("[\r\n]".toRegex(), "")
        }


        /**
         * Skips blank lines and adb header or daemon lines. Offline and unauthorized lines get
         * only a serial and no root check or name, since adb cannot talk to them. Other lines
         * count as USB unless an address matches, in which case only ip is set.
         */
        fun getDevices(): List<Device> {
            val list = execute("adb devices")
            return list.split("\n")
                .filter { !it.isBlank() && !"List|daemon|adb server".toRegex().containsMatchIn(it) }
                .map {
                    val device = Device()
                    if (it.contains("offline")) {
                        device.type = Device.ConnectType.OFFLINE
                        device.serial = it.replace("offline", "").trim()
                    } else if (it.contains("unauthorized")) {
                        device.type = Device.ConnectType.UNAUTHORIZED
                        device.serial = it.replace("unauthorized", "").trim()
                    } else {
                        val ipAddress = IP_ADDRESS_PATTERN.toRegex().find(it)?.groupValues?.get(0)
                        if (ipAddress.isNullOrBlank()) {
                            device.type = Device.ConnectType.USB
                            device.serial = it.replace("device", "").trim()
                        } else {
                            device.type = Device.ConnectType.NETWORK
                            device.ip = ipAddress
                        }
                        // Root check and name lookup add five adb launches per online device.
                        device.rooted = isRooted(device)
                        device.name = getDeviceName(device)
                    }
                    device
                }
        }

        /**
         * On a rooted device every package is kept, since su can read any data directory.
         * Otherwise only packages that dumpsys marks DEBUGGABLE are kept, since run-as needs them;
         * each check is its own adb call, run in parallel.
         */
        fun getPackages(device: Device): List<String> {

            val packages =  execute("adb -s ${device.specific} shell  pm list packages")
                .split("\n")
                .map {
                    it.replace("package:", "")
                }

            if(device.rooted){
                return packages
            }
            return packages.parallelStream()
                    .filter { isDebuggable(device, it) }
                .toList()
        }

        fun getPreferenceFiles(device: Device, packageName: String): List<String> {
            val files = if(device.rooted){
                execute("adb -s ${device.specific} shell su 0 ls data/data/${shellQuote(packageName)}/shared_prefs")
            }else{
                execute("adb -s ${device.specific} shell run-as ${shellQuote(packageName)} ls shared_prefs")
            }
            // An ls error mentioning No such file gives an empty list.
            return if(files.contains("No such file")) emptyList() else  files.split("\n")
        }

        fun readPreference(device: Device, packageName: String, fileName: String): String {
            return if(device.rooted){
                execute("adb -s ${device.specific} shell su 0 cat data/data/${shellQuote(packageName)}/shared_prefs/${shellQuote(fileName)}")
            }else{
                execute("adb -s ${device.specific} shell run-as ${shellQuote(packageName)} cat shared_prefs/${shellQuote(fileName)}")
            }
        }

        fun writePreference(device: Device, packageName: String, fileName: String, text: String) {

            val texts = text.split("\n")

            // Commands reach the device shell's stdin through an auto-flushing writer.
            val p = Runtime.getRuntime().exec("adb -s ${device.specific} shell")
            val os = PrintWriter(p.outputStream, true)
            // su or run-as switches user first; cat > then truncates the file and copies stdin
            // into it until stdin closes.
            if(device.rooted){
                os.println("su")
                os.println("cat > data/data/${shellQuote(packageName)}/shared_prefs/${shellQuote(fileName)}")
            }else {
                os.println("run-as ${shellQuote(packageName)}")
                os.println("cat > shared_prefs/${shellQuote(fileName)}")
            }
            // Gives su or run-as time to start before the file contents arrive.
            Thread.sleep(1000L)
            for (line in texts) {
                os.println(line)
            }

            // Closing stdin ends cat's input and so the file, letting the shells exit.
            os.close()

            // Drains stdout so the shell cannot block on a full pipe, and waits for it to end, so
            // the file is written on return. A shell still running after ten seconds is destroyed;
            // one that failed shows its error output.
            thread { BufferedReader(InputStreamReader(p.inputStream)).readLines() }
            if (!p.waitFor(10, TimeUnit.SECONDS)) p.destroy()
            else if (p.exitValue() != 0) alert(Alert.AlertType.ERROR, "", BufferedReader(InputStreamReader(p.errorStream)).readText())
        }

        internal fun isDebuggable(device: Device, packageName: String): Boolean {
            val dumpsys = execute("adb -s ${device.specific} shell dumpsys package ${shellQuote(packageName)}")
            // True when dumpsys output has a Flags=[...] entry containing DEBUGGABLE.
            return """Flags=\[.*DEBUGGABLE.*]""".toRegex().containsMatchIn(dumpsys)
        }

    }
}
