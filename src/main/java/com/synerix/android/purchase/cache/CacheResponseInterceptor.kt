package com.synerix.android.purchase.cache

import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Response
import strategy.CacheHeaders
import strategy.ForceCacheStrategy

/**
 * 拦截器
 * 用于对匹配的请求，在响应成功时改变缓存策略
 */
class CacheResponseInterceptor : Interceptor {

    /**
     * Created on first intercept and then reused for each later request.
     */
    private val forceCacheStrategy by lazy {
        ForceCacheStrategy()
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (forceCacheStrategy.isForceCacheUrl(chain.request().url.toString())) {
            if (response.isSuccessful) {
                return response.newBuilder()
                        .removeHeader("Pragma")
                        .header("Cache-Control", CacheHeaders.forceCacheControl(CacheControl.Builder()))
                        .build()
            }
        }
        return response
    }


}
