/*
 * An empty object that is passed as the shared data to the discovery and inline visitors.
 */
package dev.allanix.rakii.compiler

class DropLoweringContext
