/*
 * Holds no state; PredictionFragment only obtains it.
 */
package app.constants

import androidx.lifecycle.ViewModel

internal class PredictionViewModel : ViewModel()
