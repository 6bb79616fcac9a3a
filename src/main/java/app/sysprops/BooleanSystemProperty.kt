/*
 * Missing or unreadable properties yield default. Any value other than "true", ignoring case,
 * yields false.
 */
package app.sysprops

internal object BooleanSystemProperty {

    @JvmStatic
    fun readBooleanSystemProperty(propertyName: String, default: Boolean): Boolean {
        return SystemPropertyReader.systemProperty(propertyName)?.toBoolean() ?: default
    }
}
