/*
 * Builds the Packages column: a header with a filter text field, and a list showing
 * mFilteredPackages with its selection bound to mSelectPackage. Typing in the field swaps the
 * filter's predicate, and clicking a row calls setFilesListView. The column stays disabled until
 * the unfiltered mPackages holds a real entry.
 */
package com.mitevel.preferenceeditor.view

import javafx.beans.value.ChangeListener
import javafx.beans.value.ObservableValue
import javafx.collections.ListChangeListener
import javafx.event.EventHandler
import javafx.scene.layout.VBox
import tornadofx.bindSelected
import tornadofx.hbox
import tornadofx.label
import tornadofx.listview
import tornadofx.textfield
import tornadofx.useMaxHeight
import tornadofx.useMaxWidth

class PackagesPane(private val parent: SplitPaneContent) : (VBox) -> Unit {

    override fun invoke(vbox: VBox) {
        with(vbox) {
            isDisable = true
            // Stays disabled while there is no real package in the list
            this@PackagesPane.parent.parent.parent.parent.mPackages.addListener(object : ListChangeListener<String> {
                override fun onChanged(change: ListChangeListener.Change<out String>?) {
                    val packages = this@PackagesPane.parent.parent.parent.parent.mPackages
                    // This checks mPackages, not the filtered view, so a filter that hides every
                    // row does not disable the column. [] or ["Not Find Package"] disables it.
                    isDisable = if (packages.isNotEmpty()) packages[0] == "Not Find Package" else true
                }
            })

            hbox {
                prefHeight = 25.0
                label("Packages") {
                    useMaxHeight = true
                }
                textfield {
                    textProperty().addListener(object : ChangeListener<String> {
                        override fun changed(
                            observable: ObservableValue<out String>?,
                            oldValue: String?,
                            newValue: String?
                        ) {
                            // A null or whitespace-only query puts back the
                            // MainViewFilteredPackages predicate.
                            if (newValue == null || newValue.isBlank()) {
                                this@PackagesPane.parent.parent.parent.parent.mFilteredPackages.setPredicate(MainViewFilteredPackages)
                            } else {
                                // This is a case-sensitive substring match: typing "goo" keeps
                                // "com.google.app" but drops "com.Google.app".
                                this@PackagesPane.parent.parent.parent.parent.mFilteredPackages.setPredicate {
                                    it.contains(newValue)
                                }
                            }
                        }
                    })
                }
            }
            listview<String> {
                useMaxWidth = true
                useMaxHeight = true
                items = this@PackagesPane.parent.parent.parent.parent.mFilteredPackages

                bindSelected(this@PackagesPane.parent.parent.parent.parent.mSelectPackage)
                with(this@PackagesPane.parent.parent.parent.parent) {
                    cellFormat {
                        graphic = label(it)

                        // This fires on every click, single or double. Assigning the property
                        // replaces the handler a reused cell had for its previous item.
                        onMouseClicked =
                            EventHandler {
                                this@PackagesPane.parent.parent.parent.parent.setFilesListView()
                            }
                    }
                }
            }
        }
    }
}
