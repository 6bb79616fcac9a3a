package app.jvm

import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KClass

/**
 * Java class of this KClass, with primitive types mapped to their boxed classes.
 */
@Suppress("UNCHECKED_CAST")
val <T : Any> KClass<T>.javaObjectType: Class<T>
    get() {
        // Assumes this KClass is backed by a Java class.
        val jClass = (this as ClassBasedDeclarationContainer).jClass
        return if (!jClass.isPrimitive) {
            jClass as Class<T>
        } else {
            boxedClass(jClass) as Class<T>
        }
    }

// Outside the KClass extension, so that `java` names the package and not KClass.java.
private fun boxedClass(jClass: Class<*>): Class<*> =
    // Primitive classes are mapped by name to their wrappers, so Int::class gives
    // java.lang.Integer instead of int. Any other name returns the class unchanged.
    when (jClass.name) {
        "boolean" -> java.lang.Boolean::class.java
        "char" -> java.lang.Character::class.java
        "byte" -> java.lang.Byte::class.java
        "short" -> java.lang.Short::class.java
        "int" -> java.lang.Integer::class.java
        "float" -> java.lang.Float::class.java
        "long" -> java.lang.Long::class.java
        "double" -> java.lang.Double::class.java
        "void" -> java.lang.Void::class.java
        else -> jClass
    }
