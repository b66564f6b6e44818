/*
 * Logs each ad lifecycle callback it receives as an AdEventListener, writing one line per event
 * through SynerixAd.logger and keeping no state of its own. Every message starts with a bracketed
 * tag from buildLogTag. That tag finds the network name by searching for the ad id across all
 * registered ad modules. The event name and whatever arguments that callback carries follow the
 * tag. Because the search runs on every event, the cost of logging grows with the number of
 * registered ad instances.
 */
package com.synerix.android.basead3.util

import com.synerix.android.basead3.SynerixAd
import com.synerix.android.basead3.ad.AdType
import adevent.AdEventListener
import admodule.AdInstance
import admodule.AppAdModule
import app.ads.report.AdEarnedReward
import app.ads.report.AdLoadErrorInfo
import app.ads.report.AdShowErrorInfo
import app.ads.report.AdValueInfo
import com.synerix.android.admob3.processor.data.AdPlatformEnum
import logging.log

class AdAnalysisLogger : AdEventListener {
    override fun onShowFailedWhenIntercepted(adId: String) {
        SynerixAd.logger.log {
            "[${buildLogTag(adId)}]showFailedWhenIntercepted"
        }
    }

    override fun onSkipLoadWhenIntercepted(adId: String) {
        SynerixAd.logger.log {
            "[${buildLogTag(adId)}]onSkipLoadWhenIntercepted"
        }
    }

    override fun onSkipShowWhenShowed(adId: String) {
        SynerixAd.logger.log {
            "[${buildLogTag(adId)}]onSkipShowWhenShowed"
        }
    }

    override fun onAdDismissedFullScreenContent(
        adId: String,
        adType: AdType
    ) {
        SynerixAd.logger.log {
            "[${buildLogTag(adId)}]onAdDismissedFullScreenContent"
        }
    }

    override fun onSkipLoadWhenClosed(adId: String) {
        SynerixAd.logger.log {
            "[${buildLogTag(adId)}]onSkipLoadWhenClosed"
        }
    }

    override fun onAdShowedFullScreenContent(
        adId: String,
        adType: AdType
    ) {
        SynerixAd.logger.log {
            "[${buildLogTag(adId)}]onAdShowedFullScreenContent"
        }
    }

    override fun onSkipLoadWhenLoading(adId: String) {
        SynerixAd.logger.log {
            "[${buildLogTag(adId)}]onSkipLoadWhenLoading"
        }
    }

    override fun onShowFailedWhenIsShowing(adId: String) {
        SynerixAd.logger.log {
            "[${buildLogTag(adId)}]showFailedWhenIsShowing"
        }
    }

    override fun onShowFailedWhenNoActivity(adId: String) {
        SynerixAd.logger.log {
            "[${buildLogTag(adId)}]showFailedWhenNoActivity"
        }
    }

    override fun onAdClicked(adId: String) {
        SynerixAd.logger.log {
            "[${buildLogTag(adId)}]onAdClicked"
        }
    }

    /**
     * The three flags are logged as received, so a failed show can be traced to the state that
     * blocked it, e.g. "[N(a1)]showFailedWhenAdNotValid: loading=true, cacheValid=false,
     * hasAd=false".
     */
    override fun onShowFailedWhenAdNotValid(
        adId: String,
        loading: Boolean,
        cacheValid: Boolean,
        hasAd: Boolean
    ) {
        SynerixAd.logger.log {
            "[${buildLogTag(adId)}]showFailedWhenAdNotValid: loading=${loading}, cacheValid=${cacheValid}, hasAd=${hasAd}"
        }
    }

    override fun onUserEarnedReward(adId: String, adEarnedReward: AdEarnedReward) {
        SynerixAd.logger.log {
            "[${buildLogTag(adId)}]onUserEarnedReward: ${adEarnedReward}"
        }
    }

    /**
     * adNetwork comes from the caller, while the tag's network name comes from the module search,
     * so both appear and may differ.
     */
    override fun onPaidEvent(
        adId: String, adNetwork: String, adValueInfo: AdValueInfo
    ) {
        SynerixAd.logger.log {
            "[${buildLogTag(adId)}]adNetwork: $adNetwork, onPaidEvent: ${adValueInfo}"
        }
    }

    /**
     * isRetry separates a first load from a retry, and onAdLoaded below also logs how long the
     * load took in takeTimeMs.
     */
    override fun onAdLoadStart(adId: String, isRetry: Boolean) {
        SynerixAd.logger.log {
            "[${buildLogTag(adId)}]onAdLoadStart, isRetry=${isRetry}"
        }
    }

    override fun onAdLoaded(adId: String, takeTimeMs: Long, isRetry: Boolean) {
        SynerixAd.logger.log {
            "[${buildLogTag(adId)}]onAdLoaded, takeTimeMs=${takeTimeMs}, isRetry=${isRetry}"
        }
    }

    override fun onAdFailedToLoad(
        adId: String,
        errorInfo: AdLoadErrorInfo,
        isRetry: Boolean
    ) {
        SynerixAd.logger.log {
            "[${buildLogTag(adId)}]onAdFailedToLoad, ${errorInfo}, isRetry=${isRetry}"
        }
    }

    override fun onAdFailedToShowFullScreenContent(
        adId: String,
        adShowErrorInfo: AdShowErrorInfo
    ) {
        SynerixAd.logger.log {
            "[${buildLogTag(adId)}]onAdFailedToShowFullScreenContent, ${adShowErrorInfo}"
        }
    }

    override fun onAdImpression(adId: String, cacheSeconds: Int) {
        SynerixAd.logger.log {
            "[${buildLogTag(adId)}]onAdImpression, cacheSeconds=${cacheSeconds}"
        }
    }

    override fun onSkipLoadWhenValid(adId: String) {
        SynerixAd.logger.log {
            "[${buildLogTag(adId)}]onSkipLoadWhenValid"
        }
    }

    /**
     * hasRetriedTimes is the caller's count, and onFinishLoad below logs the same field when
     * loading ends.
     */
    override fun onWaitForRetry(adId: String, hasRetriedTimes: Int) {
        SynerixAd.logger.log {
            "[${buildLogTag(adId)}]onWaitForRetry, hasRetriedTimes=$hasRetriedTimes"
        }
    }

    override fun onFinishLoad(adId: String, hasRetriedTimes: Int) {
        SynerixAd.logger.log {
            "[${buildLogTag(adId)}]onFinishLoad, hasRetriedTimes=$hasRetriedTimes"
        }
    }

    /**
     * Produces "name(id)". For an id that no module has registered the name is empty, giving
     * "(id)".
     */
    private fun buildLogTag(adId: String): String {
        return "${findAdNetworkName(adId)}(${adId})"
    }

    /**
     * Walks every module in SynerixAd.appAdModules and every instance inside it, then returns the
     * network name of the first instance whose id equals adId. If ids repeat, the first match in
     * map iteration order wins. The return leaves the whole function from inside the nested
     * lambdas, which works because forEach is inline.
     */
    fun findAdNetworkName(adId: String): String {
        SynerixAd.appAdModules.forEach { (_: AdPlatformEnum, module: AppAdModule) ->
            module.adInstances.forEach { (_: String, instance: AdInstance) ->
                if (instance.id == adId) {
                    return instance.networkName
                }
            }
        }
        // An empty result means no registered instance has this id.
        return ""
    }
}
