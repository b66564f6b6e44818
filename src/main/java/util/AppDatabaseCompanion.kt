package util

/**
 * Holds one instance built by creator from the first argument passed to getInstance.
 */
open class AppDatabaseCompanion<T, A>(private val creator: (A) -> T) {
    @Volatile
    private var instance: T? = null

    fun getInstance(arg: A): T {
        // The volatile read skips the lock once an instance is set. The arg of any later call is
        // ignored.
        return instance ?: synchronized(this) {
            instance ?: creator(arg).also { instance = it }
        }
    }
}
