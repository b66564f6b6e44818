package ads.loader.sdk.core.callback

/**
 * Gets the result of AdLoader.load through its Request.
 */
interface AdLoadCallback<T> {
    /**
     * cacheMode: the ad came from an earlier load rather than this one.
     */
    fun onAdLoadSuccess(id: String, ad: T, cacheMode: Boolean)

    /**
     * extra is the ad type the load was asked for.
     */
    fun onAdLoadFailed(code: Int, id: String, extra: Int)
}
