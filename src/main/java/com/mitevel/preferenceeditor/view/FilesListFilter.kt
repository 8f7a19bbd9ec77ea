/*
 * Predicate that keeps any file name except the empty string.
 */
package com.mitevel.preferenceeditor.view

import java.util.function.Predicate

object FilesListFilter : Predicate<String> {

    /**
     * Whitespace-only names such as " " still pass.
     */
    override fun test(name: String): Boolean = name.isNotEmpty()

}
