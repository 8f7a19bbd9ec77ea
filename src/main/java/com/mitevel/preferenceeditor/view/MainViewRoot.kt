package com.mitevel.preferenceeditor.view

import javafx.geometry.Insets
import javafx.geometry.Pos
import javafx.scene.layout.BorderPane
import tornadofx.BorderPaneConstraint
import tornadofx.action
import tornadofx.bottom
import tornadofx.button
import tornadofx.center
import tornadofx.top

/**
 * MainView -> MainViewRoot(BorderPane)
 */
class MainViewRoot(val parent: MainView) : (BorderPane) -> Unit {

    /**
     * @param receiver the root BorderPane of the view
     */
    override fun invoke(receiver: BorderPane) {
        // Top
        receiver.top(DevicePane(this))
        // Center: SplitPane with a left and a right box
        receiver.center(MainViewCenter(this))
        // Bottom: "Open" Button
        receiver.bottom {
            // The button label is Japanese for "Open"; clicking it opens the preferences editor.
            button("開く") {
                // The alignment and margin only take effect inside the bottom BorderPane slot, so
                // they are applied as constraints on the button itself.
                BorderPaneConstraint(this).apply {
                    alignment = Pos.CENTER_RIGHT
                    margin = Insets(10.0, 10.0, 10.0, 10.0)
                }.applyToNode(this)
                // Padding sits inside the button and widens it, while the margin keeps space
                // around it.
                padding = Insets(5.0, 20.0, 5.0, 20.0)
                // Show the preferences editor
                action { this@MainViewRoot.parent.prefsEditorShow() }
            }
        }
    }
}
