/*
 * Shows the chosen device in a label: every change to the watched selection writes the new
 * device's string form into the label's text.
 */
package com.mitevel.preferenceeditor.view

import com.mitevel.preferenceeditor.adb.Device

import javafx.beans.value.ChangeListener
import javafx.beans.value.ObservableValue
import javafx.scene.control.Label

class DeviceLabelListener(val label: Label) : ChangeListener<Device> {
    override fun changed(observable: ObservableValue<out Device>?, oldValue: Device?, newValue: Device?) {
        // A null device (nothing picked) empties the label.
        label.text = newValue?.toString()
    }
}
