/*
 * Predicate whose test returns true for every string, so nothing is filtered out.
 */
package com.mitevel.preferenceeditor.view

import java.util.function.Predicate

object MainViewFilteredPackages : Predicate<String> {
    override fun test(it: String): Boolean {
        return true
    }

}
