package academy.truststack.app

import android.app.Application

/**
 * Global Application instance, set once in onCreate and reachable from anywhere in the app.
 */
class TrustStackApplication : Application() {

    companion object {
        /**
         * Reading instance before onCreate assigns it throws UninitializedPropertyAccessException.
         */
        lateinit var instance: TrustStackApplication
            private set
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
    }
}
