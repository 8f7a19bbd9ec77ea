package com.mitevel.preferenceeditor.view

import com.mitevel.preferenceeditor.adb.AdbCommands
import com.mitevel.preferenceeditor.adb.Device
import tornadofx.runLater

/**
 * Load the device's app packages into `mPackages`, and enable the view UI.
 *
 * @param view The instance of MainView. Used to access mPackages ObservableList and UI
 * @param device An instance of ADB device class. Used to run needed ADB commands
 */
class MainViewPackagesLoader(private val view: MainView, private val device: Device) : () -> Unit {

    /**
     * Runs off the FX thread; blank lines from the ADB output are dropped before sorting.
     */
    override fun invoke() {
        val packages = AdbCommands.getPackages(device).filter { it.isNotBlank() }
        // List and UI changes must happen on the FX thread, and the root stays disabled until the
        // packages are in place.
        runLater {
            view.mPackages.addAll(packages.sorted())
            view.root.isDisable = false
        }
    }
}
