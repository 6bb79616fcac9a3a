package app.model

/**
 * A student of the signed-in teacher, under gep/users/<uid>/listaalunos/<key>. key is the node key,
 * set after reading. Every property has a default, so Kotlin also generates a no-argument
 * constructor.
 */
@com.google.firebase.database.IgnoreExtraProperties
class StudentEntry(
    var displayName: String? = null,
    var photoURL: String? = null,
    var cancelado: Boolean? = null,
    var batizado: Boolean? = null,
    var key: String? = null)
