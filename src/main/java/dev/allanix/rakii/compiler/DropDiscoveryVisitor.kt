/*
 * Walks an IR tree depth-first, passing the same context into every element's children, and does
 * nothing else.
 */
package dev.allanix.rakii.compiler

import org.jetbrains.kotlin.ir.IrElement
import org.jetbrains.kotlin.ir.visitors.IrVisitor

class DropDiscoveryVisitor : IrVisitor<Unit, DropLoweringContext>() {
    override fun visitElement(element: IrElement, data: DropLoweringContext) = element.acceptChildren(this, data)
}
