package com.mitevel.preferenceeditor.view

import javafx.geometry.Orientation
import javafx.scene.layout.BorderPane
import tornadofx.splitpane

/**
 * MainView -> MainViewCenter -> SplitPane
 *
 * Adds a horizontal SplitPane to the center of the root BorderPane.
 *
 * @param parent the enclosing MainViewRoot
 */
class MainViewCenter(val parent: MainViewRoot) : (BorderPane) -> Unit {

    /**
     * The split is horizontal, so the two boxes sit side by side.
     */
    override fun invoke(receiver: BorderPane) {
        // splitpane content
        receiver.splitpane(Orientation.HORIZONTAL, op = SplitPaneContent(this@MainViewCenter))
    }
}
