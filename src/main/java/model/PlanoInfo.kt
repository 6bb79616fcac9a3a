package model

/**
 * The Firestore document of an online plan (planos/<plan>): infoplano maps a language ("pt",
 * "en" ...) to the address of the plan's information page.
 */
class PlanoInfo {
    var infoplano: HashMap<String, Any>? = null
}
