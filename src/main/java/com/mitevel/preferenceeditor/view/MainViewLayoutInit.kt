/*
 * Fills a BorderPane for a MainView, and every control works through the view's shared state. The
 * text area, save button and load button all use view.mPreferenceText, so editing, saving and
 * loading act on one value. The rewrite button hands its work to view.prefsRewriting. The save and
 * load buttons open a FileChooser that starts in the process working directory, shows .xml files
 * and moves the whole text to or from the chosen file.
 */
package com.mitevel.preferenceeditor.view

import java.io.File

import javafx.scene.layout.BorderPane
import javafx.stage.FileChooser
import javafx.stage.Stage

import tornadofx.action
import tornadofx.bind
import tornadofx.button
import tornadofx.center
import tornadofx.right
import tornadofx.textarea
import tornadofx.vbox

/**
 * Builds the editor layout: a text area bound to the preference text in the centre, and a column of
 * actions on the right.
 */
class MainViewLayoutInit(val view: MainView) : Function1<BorderPane, Unit> {
    override fun invoke(it: BorderPane) {
        it.center {
            textarea {
                bind(view.mPreferenceText)
            }

        }

        it.right {
            vbox {
                button("書き換え") {
                    action {
                        view.prefsRewriting()
                    }
                }
                button("ファイル出力") {
                    action {
                        val fileChooser = FileChooser()
                        fileChooser.title = "ファイル出力"
                        val path = System.getProperty("user.dir")
                        // Pre-fills the save dialog with the name held in view.mSelectFile.
                        fileChooser.initialFileName = view.mSelectFile.value
                        fileChooser.initialDirectory = File(path)
                        // 拡張子フィルター追加
                        fileChooser.extensionFilters.add(FileChooser.ExtensionFilter("xmlファイル", "*.xml"))
                        // showSaveDialog returns null when the user cancels, and then nothing is
                        // written.
                        val xmlFile: File? = fileChooser.showSaveDialog(Stage())
                        if (xmlFile != null) {
                            val content = view.mPreferenceText.value
                            // writeText replaces any existing contents of the file, encoding the
                            // text as UTF-8.
                            xmlFile.writeText(content)
                        }
                    }
                }
                button("ファイル読込") {
                    action {
                        val fileChooser = FileChooser()
                        fileChooser.title = "ファイル読込"
                        val path = System.getProperty("user.dir")
                        fileChooser.initialDirectory = File(path)
                        // 拡張子フィルター追加
                        fileChooser.extensionFilters.add(FileChooser.ExtensionFilter("xmlファイル", "*.xml"))
                        val xmlFile: File? = fileChooser.showOpenDialog(Stage())
                        if (xmlFile != null) {
                            // Replaces the entire editor text with the file's contents, read as
                            // UTF-8; a cancelled dialog leaves the text unchanged.
                            view.mPreferenceText.value = xmlFile.readText()
                        }
                    }
                }
            }
        }

    }
}
