/*
 * Copies a stream by reading it into a fixed buffer over and over until read returns -1. Each
 * chunk is written out and its length is added to a running total. readBytes sizes its buffer to
 * at least DEFAULT_BUFFER_SIZE, copies the whole stream into memory and returns the bytes.
 */
package app.io

import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.OutputStream

/**
 * Copy and read helpers for InputStream.
 */
fun InputStream.copyTo(out: OutputStream, bufferSize: Int = DEFAULT_BUFFER_SIZE): Long {
    val buffer = ByteArray(bufferSize)
    var bytesCopied = 0L
    var bytes = read(buffer)
    // A read of 0 bytes keeps the loop going; only -1 ends it.
    while (bytes >= 0) {
        out.write(buffer, 0, bytes)
        bytesCopied += bytes
        bytes = read(buffer)
    }
    return bytesCopied
}

fun InputStream.readBytes(): ByteArray {
    // available() is only an estimate, so the ByteArrayOutputStream still grows if the stream
    // holds more.
    val buffer = ByteArrayOutputStream(maxOf(DEFAULT_BUFFER_SIZE, this.available()))
    copyTo(buffer)
    return buffer.toByteArray()
}
