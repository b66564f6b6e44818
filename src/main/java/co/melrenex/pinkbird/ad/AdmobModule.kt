package co.melrenex.pinkbird.ad

/**
 * The app's AdMob placements; app/analytics/AdmobModule.kt reads its ad through this object.
 */
object AdmobModule
