/*
 * Fills in the bodies of functions that this plugin's DropGenerationExtension generated, so that
 * each one drops the class's drop-delegate fields. The visitor walks the whole IR tree by
 * recursing from visitElement. When it reaches a function with the matching plugin origin inside a
 * class that is not marked to skip drop transforms, it collects the class's properties whose
 * backing field has the drop-delegate type. It then replaces the function body with one drop call
 * per field, in reverse declaration order.
 */
package dev.allanix.rakii.compiler

import org.jetbrains.kotlin.backend.common.extensions.IrPluginContext
import org.jetbrains.kotlin.cli.common.messages.CompilerMessageSeverity
import org.jetbrains.kotlin.cli.common.messages.MessageCollector
import org.jetbrains.kotlin.ir.IrElement
import org.jetbrains.kotlin.ir.UNDEFINED_OFFSET
import org.jetbrains.kotlin.ir.declarations.IrClass
import org.jetbrains.kotlin.ir.declarations.IrDeclarationOrigin
import org.jetbrains.kotlin.ir.declarations.IrField
import org.jetbrains.kotlin.ir.declarations.IrProperty
import org.jetbrains.kotlin.ir.declarations.IrSimpleFunction
import org.jetbrains.kotlin.ir.declarations.createBlockBody
import org.jetbrains.kotlin.ir.expressions.IrCall
import org.jetbrains.kotlin.ir.expressions.impl.IrCallImpl
import org.jetbrains.kotlin.ir.expressions.impl.IrGetFieldImpl
import org.jetbrains.kotlin.ir.expressions.impl.IrGetValueImpl
import org.jetbrains.kotlin.ir.util.kotlinFqName
import org.jetbrains.kotlin.ir.util.parentClassOrNull
import org.jetbrains.kotlin.ir.util.properties
import org.jetbrains.kotlin.ir.visitors.IrVisitorVoid
import org.jetbrains.kotlin.ir.visitors.acceptChildrenVoid

class DropGenerationVisitor(
    private val pluginContext: IrPluginContext
) : IrVisitorVoid() {
    /**
     * Used only to report LOGGING-level messages while scanning and rewriting.
     */
    private val messageCollector: MessageCollector = pluginContext.messageCollector

    /**
     * Default recursion, so that functions nested anywhere in the module reach
     * visitSimpleFunction.
     */
    override fun visitElement(element: IrElement) {
        element.acceptChildrenVoid(this)
    }

    /**
     * Properties without a backing field yield null and are excluded by the elvis false; the
     * result keeps the order in which the class declares them.
     */
    private fun findDroppableProperties(declaration: IrClass): List<IrProperty> {
        return declaration.properties.filter {
            it.backingField?.type?.isDropDelegate() ?: false
        }.onEach {
            messageCollector.report(
                CompilerMessageSeverity.LOGGING,
                "Found droppable property ${it.name} in ${declaration.kotlinFqName}"
            )
        }.toList()
    }

    private fun createDropCall(field: IrField, declaration: IrSimpleFunction): IrCall {
        // first() throws if the drop function cannot be resolved on the classpath.
        val symbol = pluginContext.referenceFunctions(RAkIINames.DropDelegate.drop).first()
        val call = IrCallImpl(
            UNDEFINED_OFFSET, UNDEFINED_OFFSET, pluginContext.irBuiltIns.unitType, symbol
        )
        val getField = IrGetFieldImpl(
            UNDEFINED_OFFSET, UNDEFINED_OFFSET, field.symbol, field.type
        )
        // Throws when the generated function has no dispatch receiver; the field read needs this
        // as its receiver.
        val thisParam = declaration.dispatchReceiverParameter!!
        getField.receiver = IrGetValueImpl(
            UNDEFINED_OFFSET, UNDEFINED_OFFSET, thisParam.type, thisParam.symbol
        )
        // The field's value becomes the receiver, giving this.field.drop().
        call.dispatchReceiver = getField
        return call
    }

    override fun visitSimpleFunction(declaration: IrSimpleFunction) {
        // Children are visited before the body below is replaced.
        super.visitSimpleFunction(declaration)
        val origin = declaration.origin
        if (origin is IrDeclarationOrigin.GeneratedByPlugin && origin.pluginKey == DropGenerationExtension.Key) {
            // Functions without an enclosing class are ignored.
            val clazz = declaration.parentClassOrNull ?: return
            if (clazz.shouldSkipDropTransforms()) return
            val properties = findDroppableProperties(clazz)
            messageCollector.report(
                CompilerMessageSeverity.LOGGING, "Processing drop function for ${declaration.kotlinFqName.asString()}"
            )
            // Drop fields in reverse declaration order
            declaration.body = pluginContext.irFactory.createBlockBody(
                UNDEFINED_OFFSET, UNDEFINED_OFFSET
            ) {
                // Any previous body is discarded. For example, fields a, b and c declared in that
                // order produce c.drop(), b.drop() and then a.drop().
                statements.addAll(
                    properties.mapNotNull { it.backingField }.reversed().map { createDropCall(it, declaration) })
            }
        }
    }
}
