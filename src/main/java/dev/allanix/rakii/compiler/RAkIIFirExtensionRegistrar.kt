/*
 * Adds DropGenerationExtension as a FIR declaration generation extension. Through the factory,
 * each session gets its own instance, which shares this message collector. A LOGGING-level message
 * is reported each time the plugin is configured for a session.
 */
package dev.allanix.rakii.compiler

import org.jetbrains.kotlin.cli.common.messages.CompilerMessageSeverity
import org.jetbrains.kotlin.cli.common.messages.MessageCollector
import org.jetbrains.kotlin.fir.extensions.FirDeclarationGenerationExtension
import org.jetbrains.kotlin.fir.extensions.FirExtensionRegistrar

class RAkIIFirExtensionRegistrar(
    private val messageCollector: MessageCollector
) : FirExtensionRegistrar() {
    override fun ExtensionRegistrarContext.configurePlugin() {
        messageCollector.report(
            CompilerMessageSeverity.LOGGING, "Configuring RAkII FIR generation extension"
        )
        +FirDeclarationGenerationExtension.Factory { DropGenerationExtension(it, messageCollector) }
    }
}
