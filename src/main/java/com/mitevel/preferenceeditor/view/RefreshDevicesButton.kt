/*
 * Gives a button an action that empties view.mDevices, refills it from AdbCommands.getDevices and
 * then shows the device selection stage.
 */
package com.mitevel.preferenceeditor.view

import com.mitevel.preferenceeditor.adb.AdbCommands

import javafx.scene.control.Button

import tornadofx.action

class RefreshDevicesButton(val view: MainView) : Function1<Button, Unit> {
    override fun invoke(it: Button) {
        it.action {
            view.mDevices.clear()
            view.mDevices.addAll(AdbCommands.getDevices())
            view.mDeviceSelectStage.show()
        }
    }
}
