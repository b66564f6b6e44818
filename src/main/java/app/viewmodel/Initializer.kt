/*
 * Pairs a ViewModel class with the function that builds it from Extras.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel

class Initializer<T>(val clazz: Class<T>, val initializer: (Extras) -> T) where T : ViewModel
