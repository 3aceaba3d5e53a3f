/*
 * Checks, during the FIR phase, whether a class symbol carries the skip-drop-transforms
 * annotation, resolved through the given session.
 */
package dev.allanix.rakii.compiler

import org.jetbrains.kotlin.fir.FirSession
import org.jetbrains.kotlin.fir.declarations.hasAnnotation
import org.jetbrains.kotlin.fir.symbols.impl.FirClassSymbol

fun FirClassSymbol<*>.shouldSkipDropTransforms(session: FirSession): Boolean {
    return hasAnnotation(RAkIINames.SkipDropTransforms.id, session)
}
