/*
 * These are IR-phase predicates. A type is the drop delegate when its class FqName matches, and
 * classes or functions opt out of drop transforms through the skip annotation.
 */
package dev.allanix.rakii.compiler

import org.jetbrains.kotlin.ir.declarations.IrClass
import org.jetbrains.kotlin.ir.declarations.IrSimpleFunction
import org.jetbrains.kotlin.ir.types.IrType
import org.jetbrains.kotlin.ir.types.classFqName
import org.jetbrains.kotlin.ir.util.hasAnnotation

/**
 * Types with no class FqName compare unequal here, so the result is false.
 */
fun IrType.isDropDelegate(): Boolean = classFqName == RAkIINames.DropDelegate.fqName

fun IrClass.shouldSkipDropTransforms(): Boolean = hasAnnotation(RAkIINames.SkipDropTransforms.id)

fun IrSimpleFunction.shouldSkipDropTransforms(): Boolean = hasAnnotation(RAkIINames.SkipDropTransforms.id)
