package app.model

/**
 * One day of an online plan (Firestore planos/<plan>/dias/<day>): up to 16 readings, linha00 to
 * linha15, each a map of its fields.
 */
class PlanDocument {
    var linha00: HashMap<String, Any>? = null
    var linha01: HashMap<String, Any>? = null
    var linha02: HashMap<String, Any>? = null
    var linha03: HashMap<String, Any>? = null
    var linha04: HashMap<String, Any>? = null
    var linha05: HashMap<String, Any>? = null
    var linha06: HashMap<String, Any>? = null
    var linha07: HashMap<String, Any>? = null
    var linha08: HashMap<String, Any>? = null
    var linha09: HashMap<String, Any>? = null
    var linha10: HashMap<String, Any>? = null
    var linha11: HashMap<String, Any>? = null
    var linha12: HashMap<String, Any>? = null
    var linha13: HashMap<String, Any>? = null
    var linha14: HashMap<String, Any>? = null
    var linha15: HashMap<String, Any>? = null
}
