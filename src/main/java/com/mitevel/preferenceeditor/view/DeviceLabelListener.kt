package com.mitevel.preferenceeditor.view

import com.mitevel.preferenceeditor.adb.Device

import javafx.beans.value.ChangeListener
import javafx.beans.value.ObservableValue
import javafx.scene.control.Label

class DeviceLabelListener(val label: Label) : ChangeListener<Device> {
    override fun changed(observable: ObservableValue<out Device>?, oldValue: Device?, newValue: Device?) {
        // Assumes the new value is never null; clearing the selection would throw here.
        label.text = newValue!!.toString()
    }
}
