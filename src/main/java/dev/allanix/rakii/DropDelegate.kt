package dev.allanix.rakii

import kotlin.reflect.KProperty

/**
 * Holds a resource that the generated drop() of the owning class closes. Serves as a property
 * delegate, `val socket by DropDelegate(openSocket())`, or as a plain field type.
 */
class DropDelegate<T : AutoCloseable>(private val value: T) {
    operator fun getValue(thisRef: Any?, property: KProperty<*>): T = value

    fun drop() = value.close()
}
