package app.io

import java.net.URL

/**
 * Reads the whole content of a URL.
 */
fun URL.readBytes(): ByteArray = openStream().use { it.readBytes() }
