/*
 * Adds a drop(): Unit member to ordinary classes in the compiler's frontend. The compiler first
 * asks getCallableNamesForClass which member names a class should get. It then calls
 * generateFunctions once for each name returned. That call builds the function and marks it with
 * Key as its origin.
 */
package dev.allanix.rakii.compiler

import org.jetbrains.kotlin.GeneratedDeclarationKey
import org.jetbrains.kotlin.cli.common.messages.CompilerMessageSeverity
import org.jetbrains.kotlin.cli.common.messages.MessageCollector
import org.jetbrains.kotlin.descriptors.ClassKind
import org.jetbrains.kotlin.fir.FirSession
import org.jetbrains.kotlin.fir.extensions.FirDeclarationGenerationExtension
import org.jetbrains.kotlin.fir.extensions.MemberGenerationContext
import org.jetbrains.kotlin.fir.plugin.createMemberFunction
import org.jetbrains.kotlin.fir.symbols.impl.FirClassSymbol
import org.jetbrains.kotlin.fir.symbols.impl.FirNamedFunctionSymbol
import org.jetbrains.kotlin.fir.types.coneType
import org.jetbrains.kotlin.name.CallableId
import org.jetbrains.kotlin.name.Name

/**
 * Declares drop(): Unit in every class without the skip annotation. DropGenerationVisitor gives
 * the bodies.
 */
class DropGenerationExtension(
    session: FirSession,
    private val messageCollector: MessageCollector
) : FirDeclarationGenerationExtension(session) {
    /**
     * Origin key attached to every function this extension creates.
     */
    object Key : GeneratedDeclarationKey()

    override fun getCallableNamesForClass(classSymbol: FirClassSymbol<*>, context: MemberGenerationContext): Set<Name> {
        /**
         * Only ordinary classes qualify: interfaces, objects, enums and annotation classes have
         * another ClassKind and get nothing, as do classes for which shouldSkipDropTransforms
         * returns true.
         */
        if (classSymbol.classKind != ClassKind.CLASS || classSymbol.shouldSkipDropTransforms(session)) return emptySet()
        /**
         * Takes the name part of DropDelegate.drop, so the generated member is named drop.
         */
        return setOf(RAkIINames.DropDelegate.drop.callableName)
    }

    override fun generateFunctions(callableId: CallableId, context: MemberGenerationContext?): List<FirNamedFunctionSymbol> {
        // A null context or owner yields no function.
        val owner = context?.owner ?: return emptyList()
        messageCollector.report(
            CompilerMessageSeverity.LOGGING, "Declaring drop function in ${owner.classId.asString()}"
        )
        // Declares the signature only, with no parameters and a Unit return type; no body is given
        // here.
        return listOf(
            createMemberFunction(owner, Key, callableId.callableName, session.builtinTypes.unitType.coneType).symbol
        )
    }
}
