/*
 * Marks interstitial ads, adding nothing to AdContract's load and show.
 */
package app.ads

interface InterstitialAd2 : AdContract
