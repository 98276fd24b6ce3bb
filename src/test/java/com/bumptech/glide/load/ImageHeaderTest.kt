/*
 * Checks ImageHeaderParser helpers in a_2 against fake parsers that answer fixed values. Each fake
 * records the first byte it saw on every call, so a list shows how often a fake was asked and
 * whether it read from the start of the input. The test methods compare those lists with the
 * expected calls.
 */
package com.bumptech.glide.load

import android.os.ParcelFileDescriptor
import com.bumptech.glide.load.ImageHeaderParser.ImageType
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FilterInputStream
import java.io.InputStream
import java.nio.ByteBuffer

@RunWith(RobolectricTestRunner::class)
class ImageHeaderTest {
    /**
     * One pool, passed to every call as the ArrayPool argument.
     */
    private val pool = LruArrayPool()

    /** Answers as it is told, and keeps the first byte it read each time it was asked. */
    private class Parser(val type: ImageType, val orientation: Int) : ImageHeaderParser {
        // Holds one entry per recorded call, in call order.
        val firstBytes = mutableListOf<Int>()

        override fun getType(`is`: InputStream) = type.also { firstBytes += `is`.read() }
        // Absolute get(0) reads the first byte without moving the buffer's position.
        override fun getType(byteBuffer: ByteBuffer) = type.also { firstBytes += byteBuffer.get(0).toInt() }
        override fun getOrientation(`is`: InputStream, byteArrayPool: ArrayPool) = orientation.also { firstBytes += `is`.read() }
        // Records nothing, so buffer orientation calls leave no trace in firstBytes.
        override fun getOrientation(byteBuffer: ByteBuffer, byteArrayPool: ArrayPool) = orientation
    }

    @Test
    fun theFirstParserThatKnowsAnswersAndEachReadsFromTheStart() {
        val parsers = listOf(Parser(ImageType.UNKNOWN, -1), Parser(ImageType.PNG, 6), Parser(ImageType.GIF, 3))
        // markSupported is false, so the stream cannot be reset to its start by mark and reset.
        val unmarkable = object : FilterInputStream(ByteArrayInputStream(byteArrayOf(7, 8))) {
            override fun markSupported() = false
        }
        assertEquals(6, a_2.b(parsers, unmarkable, pool))
        assertEquals(ImageType.PNG, a_2.e(parsers, ByteArrayInputStream(byteArrayOf(7, 8)), pool))
        assertEquals(ImageType.PNG, a_2.f(parsers, ByteBuffer.wrap(byteArrayOf(7, 8))))
        // Worked through: the orientation, stream-type and buffer-type calls each ask the first
        // fake (UNKNOWN, -1) and then the second (PNG, 6), so each of those records 7 three times.
        // Every read saw the first byte, even from the unmarkable stream. The third fake is never
        // asked.
        assertEquals(listOf(listOf(7, 7, 7), listOf(7, 7, 7), listOf()), parsers.map { it.firstBytes })
    }

    @Test
    fun noAnswerOrNoInputGivesMinusOneOrUnknown() {
        val parsers = listOf(Parser(ImageType.UNKNOWN, -1))
        assertEquals(-1, a_2.b(parsers, ByteArrayInputStream(byteArrayOf(1)), pool))
        assertEquals(ImageType.UNKNOWN, a_2.f(parsers, ByteBuffer.wrap(byteArrayOf(1))))
        assertEquals(-1, a_2.b(parsers, null, pool))
        assertEquals(ImageType.UNKNOWN, a_2.e(parsers, null, pool))
        assertEquals(ImageType.UNKNOWN, a_2.f(parsers, null))
        // Only the two calls with real input reach the fake, each reading byte 1; the three null
        // inputs record nothing.
        assertEquals(listOf(1, 1), parsers[0].firstBytes)
    }

    // On the JVM, closing a FileInputStream closes its descriptor, which Android's leaves open: one
    // parser a descriptor here.
    @Test
    fun fileDescriptorIsReadFromItsStart() {
        val file = File.createTempFile("image", ".bin").apply { writeBytes(byteArrayOf(5, 6)) }
        file.deleteOnExit()
        // A new rewinder per call gives each parser its own open descriptor.
        fun rewinder() = ParcelFileDescriptorRewinder(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY))
        val parser = Parser(ImageType.JPEG, 8)
        assertEquals(8, a_2.a(listOf(parser), rewinder(), pool))
        assertEquals(ImageType.JPEG, a_2.d(listOf(parser), rewinder(), pool))
        // Both calls read 5, the file's first byte.
        assertEquals(listOf(5, 5), parser.firstBytes)
    }
}
