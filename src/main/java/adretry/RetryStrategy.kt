package adretry

import app.ads.report.AdLoadErrorInfo

/**
 * Waits 5 s before the first retry and doubles it for each further one.
 */
class RetryStrategy {
    /**
     * The error is not consulted. Count 0 waits 5 000 ms, 1 waits 10 000 and 3 waits 40 000. The
     * count must stay small and non-negative.
     */
    fun nextDelay(retryCount: Int, error: AdLoadErrorInfo): Long {
        return 5000L shl retryCount
    }
}
