/*
 * Lays out the device row at the top of a BorderPane: a button whose action is a
 * RefreshDevicesButton, and a label beside it whose text follows mSelectDevice.
 */
package com.mitevel.preferenceeditor.view

import javafx.scene.layout.BorderPane
import tornadofx.button
import tornadofx.hbox
import tornadofx.hboxConstraints
import tornadofx.label
import tornadofx.paddingLeft
import tornadofx.vbox

class DevicePane(private val parent: MainViewRoot) : (BorderPane) -> Unit {
    override fun invoke(root: BorderPane) {
        with(root) {
            vbox {
                hbox {
                    button("Device選択", op = RefreshDevicesButton(this@DevicePane.parent.parent))
                    label {
                        hboxConstraints {
                            paddingLeft = 5.0
                            maxHeight = Double.MAX_VALUE
                        }
                        // The listener sits on state held two levels up, so the label changes
                        // whenever the selected device changes.
                        this@DevicePane.parent.parent.mSelectDevice.addListener(
                            DeviceLabelListener(this)
                        )
                    }
                }
            }
        }
    }
}
