package app.analytics

import co.melrenex.pinkbird.ad.AdmobModule
import co.melrenex.pinkbird.ad.GeneratedAdmobModule
import com.synerix.android.admob3.processor.data.AdPlatformEnum
import com.synerix.android.basead3.SynerixAd
import app.ads.InterstitialAd2
import app.ads.AdInfoVersionWrapper
import kotlinx.coroutines.flow.StateFlow

/**
 * Null when the module registered for Admob is missing or is not a GeneratedAdmobModule.
 */
val SynerixAd.admobModule
    get() = (SynerixAd.appAdModules[AdPlatformEnum.Admob] as? GeneratedAdmobModule)

/**
 * Returns null when there is no Admob module, so callers must handle a missing flow.
 */
fun AdmobModule.getAdmobFlow(): StateFlow<AdInfoVersionWrapper<InterstitialAd2>>? {
    return SynerixAd.admobModule?.run {
        observeAd("ca-app-pub-0000000000000000/0000000000")
    }
}

/**
 * Null either when there is no flow or when its current AdInfoVersionWrapper holds no ad.
 */
val AdmobModule.admobAdOrNull
    get() = AdmobModule.getAdmobFlow()?.value?.data
