/*
 * A read-only List over a copy of the array, taken once at construction.
 */
package enums

class Entries<E>(valores: Array<E>) : List<E> by valores.toList()
