/*
 * Ad platform values; SynerixAd keys its registered modules by these.
 */
package com.synerix.android.admob3.processor.data

enum class AdPlatformEnum {
    Admob,
    None
}
