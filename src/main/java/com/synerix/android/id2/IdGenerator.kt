package com.synerix.android.id2

import java.util.UUID

/**
 * Holds no state; each call makes a new random value.
 */
object IdGenerator {
    /** 32 hex characters of a random UUID. */
    fun generate(): String = UUID.randomUUID().toString().replace("-", "")
}
