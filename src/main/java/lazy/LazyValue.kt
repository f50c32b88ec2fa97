/*
 * LazyMode names must match LazyThreadSafetyMode constants, because LazyFactory looks them up by
 * name.
 */
package lazy

interface LazyValue<T> : Lazy<T>

enum class LazyMode { NONE }
