/*
 * Checks ValueList ordering: the newest value comes first, a re-added value moves to the head
 * instead of repeating, and remove drops a match and ignores a missing value.
 */
package com.velvovik.sdk.base

import org.junit.Assert.assertEquals
import org.junit.Test

class ValueListTest {

    private fun ValueList<String>.values(): List<String> =
        generateSequence(getHead()) { it.getNext() }.map { it.getValue() }.toList()

    @Test
    fun newestFirstUniqueAndRemoveFirstMatch() {
        val list = ValueList<String>()
        list.add("a"); list.add("b"); list.add("c")
        list.add("a")
        assertEquals(listOf("a", "c", "b"), list.values())
        list.remove("c")
        list.remove("missing")
        assertEquals(listOf("a", "b"), list.values())
        list.remove("a")
        assertEquals(listOf("b"), list.values())
    }
}
