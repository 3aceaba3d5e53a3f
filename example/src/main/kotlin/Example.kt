import dev.allanix.rakii.DropDelegate
import dev.allanix.rakii.SkipDropTransforms

/**
 * A resource that prints when it is closed.
 */
class Resource(private val name: String) : AutoCloseable {
    override fun close() = println("closed $name")
}

/**
 * Holds three resources. The plugin gives it a drop() that closes them, last declared first.
 */
class Connection {
    val socket by DropDelegate(Resource("socket"))
    val buffer: DropDelegate<Resource> = DropDelegate(Resource("buffer"))
    val log by DropDelegate(Resource("log"))
}

/**
 * Gets no generated drop() and keeps its own.
 */
@SkipDropTransforms
class Manual {
    fun drop() = println("Manual's own drop")
}

fun main() {
    Connection().drop()
    Manual().drop()
}
