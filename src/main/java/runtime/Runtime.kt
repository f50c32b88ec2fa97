/*
 * A Java Class to KClass lookup, and a marker class that nothing outside it can construct.
 */
package runtime

object ClassRefs {
    @JvmStatic fun <T : Any> of(c: Class<T>) = c.kotlin
}

class ConstructorMarker private constructor()
