package holders

/** The compass screen's views: root, arrow and heading text. */
class Trio(@JvmField val first: Any, @JvmField val second: Any, @JvmField val third: Any, mask: Int)
