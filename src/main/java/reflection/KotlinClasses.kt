/*
 * Turns a Java Class into its Kotlin KClass.
 */
package reflection

object KotlinClasses {
    @JvmStatic fun <T : Any> of(c: Class<T>) = c.kotlin
}
