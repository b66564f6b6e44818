package base

import android.app.Application
import androidx.startup.AppInitializer
import com.synerix.android.appcontext.AppContextHolder

/**
 * The app's Application base. App Startup's provider normally runs AppContextHolder before onCreate;
 * a host that creates providers after the Application (Robolectric) gets it here, once either way.
 */
open class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // AppInitializer keeps the instance it made, so if the provider already ran, this returns
        // it without running the initializer again.
        AppInitializer.getInstance(this).initializeComponent(AppContextHolder::class.java)
    }
}
