/*
 * Result of an ad operation: either Success wrapping data or Failure wrapping load error info.
 */
package app.ads.report

sealed class AdResult<out T> {
    /**
     * The base toString prints this case as Success[data=...].
     */
    data class Success<out T>(val data: T) : AdResult<T>()
    data class Failure(val errorInfo: AdLoadErrorInfo) : AdResult<Nothing>() {
        override fun toString(): String = "Error(errorInfo=$errorInfo)"
    }

    override fun toString(): String {
        return when (this) {
            is Success<*> -> "Success[data=$data]"
            is Failure -> "Error[errorInfo=$errorInfo]"
        }
    }
}
