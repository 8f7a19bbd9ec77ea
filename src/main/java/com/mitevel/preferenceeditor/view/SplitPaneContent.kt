package com.mitevel.preferenceeditor.view

import javafx.scene.control.SplitPane
import tornadofx.BorderPaneConstraint
import tornadofx.vbox

/**
 * MainView -> MainViewCenter -> SplitPaneContent -> SplitPane
 *
 * We are inside SplitPane now. + two VBox objects, for left and right boxes.
 */
class SplitPaneContent(val parent: MainViewCenter) : (SplitPane) -> Unit {

    /**
     * Each call adds two new VBoxes, so it should run only once per SplitPane.
     */
    override fun invoke(receiver: SplitPane) {
        // The top margin applies only while the SplitPane sits in a BorderPane, where it spaces it
        // from the top region.
        BorderPaneConstraint(receiver).apply {
            marginTop = 10.0
        }.applyToNode(receiver)
        // left box
        receiver.vbox(op = PackagesPane(this@SplitPaneContent))
        // right box
        receiver.vbox(op = FilesPane(this@SplitPaneContent))
    }
}
