/*
 * Produces the text for a binding from an observable value, using the converter if given,
 * otherwise the format, otherwise toString.
 */
package com.mitevel.preferenceeditor.view

import java.text.Format
import java.util.concurrent.Callable
import javafx.beans.value.ObservableValue
import javafx.util.StringConverter

class PropertyTextCallable<V>(
    private val converter: StringConverter<V>?, private val property: ObservableValue<V>, private val format: Format?) : Callable<String?> {
    override fun call():
            String? {
        return if (converter != null) {
            converter.toString(property.value)
        } else if (format != null) {
            format.format(property.value)
        } else {
            // A null value yields null here, not the text "null".
            property.value?.toString()
        }
    }
}
