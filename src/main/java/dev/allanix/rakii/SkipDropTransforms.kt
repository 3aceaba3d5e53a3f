package dev.allanix.rakii

/**
 * A class with this annotation is given no drop() by the plugin.
 */
annotation class SkipDropTransforms
