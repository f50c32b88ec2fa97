/*
 * Forwards each invocation to p and returns its result unchanged.
 */
package producers

class ChainedProducer<T>(private val p: () -> T, id: Int) : () -> T {
    override fun invoke() = p()
}
