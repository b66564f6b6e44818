/*
 * Small Result helpers: one rethrows a held failure, the other builds a failed Result.
 */
package app.version

internal fun <R> Result<R>.throwOnFailure() {
    val exception = exceptionOrNull()
    if (exception != null) throw exception
}

internal fun <R> failure(exception: Throwable): Result<R> = Result.failure(exception)
