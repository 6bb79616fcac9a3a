package app.model

/**
 * A featured card (devotional series, store item, plan): link or playlist id, title, image name,
 * subtitle and the code that says what a tap opens. Every property has a default, so Kotlin also
 * generates a no-argument constructor.
 */
class DestaqueModel(
    var link: String? = null,
    var title: String? = null,
    var image: String? = null,
    var subtitle: String? = null,
    var tipo: String? = null)
