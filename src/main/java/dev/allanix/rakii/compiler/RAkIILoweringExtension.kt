/*
 * Runs the plugin's IR passes over each module fragment. DropGenerationVisitor first fills in the
 * bodies of the generated drop functions. The discovery visitor and then the inline visitor
 * traverse the module after that.
 */
package dev.allanix.rakii.compiler

import org.jetbrains.kotlin.backend.common.extensions.IrGenerationExtension
import org.jetbrains.kotlin.backend.common.extensions.IrPluginContext
import org.jetbrains.kotlin.cli.common.messages.CompilerMessageSeverity
import org.jetbrains.kotlin.ir.declarations.IrModuleFragment
import org.jetbrains.kotlin.ir.visitors.acceptVoid

class RAkIILoweringExtension : IrGenerationExtension {
    override fun generate(
        moduleFragment: IrModuleFragment, pluginContext: IrPluginContext
    ) {
        pluginContext.messageCollector.report(
            CompilerMessageSeverity.LOGGING, "Running RAkII IR lowering pass for ${moduleFragment.name}"
        )
        // Runs first, so the later passes see the drop bodies already filled in.
        moduleFragment.acceptVoid(DropGenerationVisitor(pluginContext))

        // One context instance is handed to both visitors in turn.
        val context = DropLoweringContext()
        moduleFragment.accept(DropDiscoveryVisitor(), context)
        moduleFragment.accept(DropMemberInlineVisitor(), context)
    }
}
