package co.melrenex.pinkbird.ad

import com.synerix.android.basead3.SynerixAd
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object AdHelper {

    /**
     * Starts the ad SDK with the app's AdMob module; App calls it only for an unpaid user.
     */
    fun initSdk() {
        // Started on the main thread in a scope not tied to any screen, so leaving a screen does
        // not cancel it.
        GlobalScope.launch(Dispatchers.Main) {
            SynerixAd.init(listOf(GeneratedAdmobModule()), emptyList())
        }
    }
}
