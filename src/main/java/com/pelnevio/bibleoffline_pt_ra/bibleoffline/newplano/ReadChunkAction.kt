package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano

import java.io.BufferedInputStream
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

// Reads the next chunk of the stream into the buffer and returns the byte count
internal class ReadChunkAction constructor(
        private val bytesRead: Ref.IntRef,
        private val input: BufferedInputStream,
        private val buffer: ByteArray
) : Lambda<Int>(0), () -> Int {
    override fun invoke(): Int {
        // read returns -1 at end of stream; the count is also kept in the shared ref for the
        // caller's loop.
        bytesRead.element = input.read(buffer)
        return bytesRead.element
    }
}
