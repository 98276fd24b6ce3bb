/*
 * Combines a horizontal and a vertical position, each limited to three fixed values, into nine
 * predefined alignments. Both constructors are private, so callers can only use the companion
 * constants. equals and hashCode compare the two parts. The companion also exposes the single-axis
 * values on their own.
 */
package layout

class Alignment private constructor(
    val horizontal: Horizontal,
    val vertical: Vertical,
) {
    /**
     * Stored as a bare Int where the compiler can inline it; 0, 1 and 2 mean start, center and
     * end, and the private constructor keeps other values out.
     */
    @Suppress("EXPERIMENTAL_FEATURE_WARNING")
    @JvmInline
    value class Horizontal private constructor(
        private val value: Int,
    ) {
        companion object {
            val Start = Horizontal(0)
            val CenterHorizontal = Horizontal(1)
            val End = Horizontal(2)
        }
    }

    /**
     * Same scheme as Horizontal, with 0, 1 and 2 meaning top, center and bottom.
     */
    @Suppress("EXPERIMENTAL_FEATURE_WARNING")
    @JvmInline
    value class Vertical private constructor(
        private val value: Int,
    ) {
        companion object {
            val Top = Vertical(0)
            val CenterVertical = Vertical(1)
            val Bottom = Vertical(2)
        }
    }

    /**
     * Written by hand because Alignment is not a data class; the javaClass check makes null or any
     * other type unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Alignment

        if (horizontal != other.horizontal) return false
        if (vertical != other.vertical) return false

        return true
    }

    /**
     * Mixes the two parts with factor 31 so equal alignments always hash alike, matching equals.
     */
    override fun hashCode(): Int {
        var result = horizontal.hashCode()
        result = 31 * result + vertical.hashCode()
        return result
    }

    override fun toString(): String {
        return "Alignment(horizontal=$horizontal, vertical=$vertical)"
    }

    /**
     * Names give the vertical part first, then the horizontal; for example, CenterEnd is
     * Vertical.CenterVertical with Horizontal.End.
     */
    companion object {
        val TopStart = Alignment(
            horizontal = Horizontal.Start,
            vertical = Vertical.Top
        )
        val TopCenter = Alignment(
            horizontal = Horizontal.CenterHorizontal,
            vertical = Vertical.Top
        )
        val TopEnd = Alignment(
            horizontal = Horizontal.End,
            vertical = Vertical.Top
        )

        val CenterStart = Alignment(
            horizontal = Horizontal.Start,
            vertical = Vertical.CenterVertical
        )
        val Center = Alignment(
            horizontal = Horizontal.CenterHorizontal,
            vertical = Vertical.CenterVertical
        )
        val CenterEnd = Alignment(
            horizontal = Horizontal.End,
            vertical = Vertical.CenterVertical
        )

        val BottomStart = Alignment(
            horizontal = Horizontal.Start,
            vertical = Vertical.Bottom
        )
        val BottomCenter = Alignment(
            horizontal = Horizontal.CenterHorizontal,
            vertical = Vertical.Bottom
        )
        val BottomEnd = Alignment(
            horizontal = Horizontal.End,
            vertical = Vertical.Bottom
        )

        /**
         * Vertical alignment at the top.
         */
        val Top: Vertical = Vertical.Top

        /**
         * Vertical alignment in the center.
         */
        val CenterVertical: Vertical = Vertical.CenterVertical

        /**
         * Vertical alignment at the bottom.
         */
        val Bottom: Vertical = Vertical.Bottom

        /**
         * Horizontal alignment at the start.
         */
        val Start: Horizontal = Horizontal.Start

        /**
         * Horizontal alignment in the center.
         */
        val CenterHorizontal: Horizontal = Horizontal.CenterHorizontal

        /**
         * Horizontal alignment at the end.
         */
        val End: Horizontal = Horizontal.End
    }
}
