package app.util

import android.app.Activity
import app.period.sync.DataStore
import co.melrenex.pinkbird.application.App
import co.melrenex.pinkbird.local.model.NewFunction
import co.melrenex.pinkbird.room.AppDatabase

/**
 * New functions the user has not tried yet, kept in the new_function table: 0 period/cycle length
 * on the Me tab, 2 the reminders. Their alert is the red dot on the main screen's tab.
 */
class NewFunctionHelper private constructor() {

    /** On for a fresh install, off after a restore. */
    var shouldShow = false

    private fun dao() = AppDatabase.getInstance(App.context).newFunctionDao()

    fun insertFunctions() {
        // Both functions start as unused.
        dao().insertList(FUNCTION_IDS.map { NewFunction(it, false) })
    }

    /**
     * A missing row counts as used, so an unknown id or an empty table never shows the dot.
     */
    fun isFunctionUsed(id: Int): Boolean = dao().get(id)?.used ?: true

    fun consumeFunction(id: Int) {
        val function = dao().get(id) ?: return
        if (!function.used) {
            function.used = true
            dao().update(function)
        }
        // Clears the dot even if another function is still unused. postValue lets this run off the
        // main thread.
        DataStore.reportRedDot().postValue(false)
    }

    fun consumeFunction2(id: Int) = consumeFunction(id)

    @Suppress("UNUSED_PARAMETER")
    fun tryShowAlert(activity: Activity) {
        if (shouldShow && FUNCTION_IDS.any { !isFunctionUsed(it) }) {
            // Setting .value requires the main thread.
            DataStore.reportRedDot().value = true
        }
    }

    companion object {
        private val FUNCTION_IDS = listOf(0, 2)

        @JvmField
        val instance = NewFunctionHelper()

        @JvmStatic
        fun getInstance() = instance
    }
}
