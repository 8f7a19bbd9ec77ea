/*
 * Builds the Files column: a header label over a list bound directly to the shared mFiles list,
 * with the selection written back to mSelectFile. The whole column stays disabled until mFiles
 * holds a real entry. Double-clicking a row calls prefsEditorShow on the same shared owner.
 */
package com.mitevel.preferenceeditor.view

import javafx.collections.ListChangeListener
import javafx.scene.layout.VBox
import tornadofx.bindSelected
import tornadofx.hbox
import tornadofx.label
import tornadofx.listview
import tornadofx.onDoubleClick
import tornadofx.useMaxHeight
import tornadofx.useMaxWidth

class FilesPane(private val parent: SplitPaneContent) : (VBox) -> Unit {

    override fun invoke(vbox: VBox) {
        with(vbox) {
            // This is set up front because the listener below runs only on later changes, not on
            // the list's current contents.
            isDisable = true
            // Stays disabled while there is no real file in the list
            this@FilesPane.parent.parent.parent.parent.mFiles.addListener(object : ListChangeListener<String> {
                override fun onChanged(change: ListChangeListener.Change<out String>?) {
                    val files = this@FilesPane.parent.parent.parent.parent.mFiles
                    // Only the first entry is checked. For example, [] or ["Not Find File", ...]
                    // disables the column, while ["prefs.xml"] enables it.
                    isDisable = if (files.isNotEmpty()) files[0] == "Not Find File" else true
                }
            })

            hbox {
                prefHeight = 25.0
                label("Files") {
                    useMaxHeight = true
                }
            }
            listview<String> {
                useMaxWidth = true
                useMaxHeight = true
                items = this@FilesPane.parent.parent.parent.parent.mFiles

                bindSelected(this@FilesPane.parent.parent.parent.parent.mSelectFile)

                with(this@FilesPane.parent.parent.parent.parent) {
                    cellFormat {

                        graphic = label(it)

                        onDoubleClick {
                            this@FilesPane.parent.parent.parent.parent.prefsEditorShow()
                        }
                    }
                }
            }
        }
    }
}
