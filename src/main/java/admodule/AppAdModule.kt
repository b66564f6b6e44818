package admodule

import com.synerix.android.admob3.processor.data.AdPlatformEnum

/**
 * One ad network as SynerixAd runs it.
 */
interface AppAdModule {
    /**
     * The ad units of this module by name.
     */
    val adInstances: Map<String, AdInstance>

    /**
     * The network this module runs.
     */
    fun platform(): AdPlatformEnum

    suspend fun init()

    suspend fun close()
}
