/*
 * Checks Alignment's equality and text form on its nine named constants: all are distinct, two are
 * equal exactly when both horizontal and vertical parts match, Center differs from CenterVertical,
 * and toString gives BottomCenter as horizontal 1, vertical 2.
 */
package layout

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test

class AlignmentTest {
    private val all = with(Alignment) {
        listOf(TopStart, TopCenter, TopEnd, CenterStart, Center, CenterEnd, BottomStart, BottomCenter, BottomEnd)
    }

    @Test
    fun equalOnlyWithTheSameHorizontalAndVertical() {
        assertEquals(9, all.toSet().size)
        for (a in all) for (b in all) {
            assertEquals(a.horizontal == b.horizontal && a.vertical == b.vertical, a == b)
        }
        assertNotEquals(Alignment.Center, Alignment.CenterVertical)
    }

    @Test
    fun toStringNamesBoth() {
        assertEquals("Alignment(horizontal=Horizontal(value=1), vertical=Vertical(value=2))",
            Alignment.BottomCenter.toString())
    }
}
