/*
 * Registered through AutoService so that the compiler discovers it as a plugin registrar. It
 * declares K2 support and installs two extensions. The first is a FIR registrar that adds the
 * drop-function generator, and the second is an IR extension that fills in and lowers the
 * generated code.
 */
package dev.allanix.rakii.compiler

import com.google.auto.service.AutoService
import org.jetbrains.kotlin.backend.common.extensions.IrGenerationExtension
import org.jetbrains.kotlin.compiler.plugin.CompilerPluginRegistrar
import org.jetbrains.kotlin.config.CompilerConfiguration
import org.jetbrains.kotlin.config.messageCollector
import org.jetbrains.kotlin.fir.extensions.FirExtensionRegistrarAdapter

@AutoService(CompilerPluginRegistrar::class)
class RAkIICompilerPluginRegistrar : CompilerPluginRegistrar() {
    override val supportsK2: Boolean = true

    override fun ExtensionStorage.registerExtensions(configuration: CompilerConfiguration) {
        // The FIR side receives the configuration's message collector for its logging.
        FirExtensionRegistrarAdapter.registerExtension(RAkIIFirExtensionRegistrar(configuration.messageCollector))
        IrGenerationExtension.registerExtension(RAkIILoweringExtension())
    }
}
