package app.constants

/**
 * Top-level value of 300, shared across the package as limit.
 */
val limit: Int = 300
