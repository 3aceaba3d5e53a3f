package dev.allanix.rakii.compiler

import org.jetbrains.kotlin.name.CallableId
import org.jetbrains.kotlin.name.ClassId
import org.jetbrains.kotlin.name.FqName
import org.jetbrains.kotlin.name.Name

/**
 * Names of the runtime classes in dev.allanix.rakii that the plugin looks for.
 */
object RAkIINames {
    object DropDelegate {
        val fqName: FqName = FqName("dev.allanix.rakii.DropDelegate")
        val drop: CallableId = CallableId(ClassId.topLevel(fqName), Name.identifier("drop"))
    }

    object SkipDropTransforms {
        val id: ClassId = ClassId.topLevel(FqName("dev.allanix.rakii.SkipDropTransforms"))
    }
}
