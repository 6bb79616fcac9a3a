package app.sysprops

internal object SystemPropertyReader {
    /**
     * Read once, the first time the object is used; later changes to the processor count are not
     * seen.
     */
    val availableProcessors: Int = Runtime.getRuntime().availableProcessors()

    // Returns null when the property is missing or access to it is denied.
    @JvmStatic
    fun systemProperty(propertyName: String): String? {
        return try {
            System.getProperty(propertyName)
        } catch (e: SecurityException) {
            null
        }
    }
}
