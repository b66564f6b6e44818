/*
 * Supplies the purchase user id by reading it from a UserIdStore built from the given Context.
 */
package app.purchase.user

import android.content.Context
import app.common.UserIdProvider
import app.userid.UserIdStore

class ContextUserIdProvider(
    context: Context,
) : UserIdProvider {
    private val accountStore = UserIdStore(context)
    override fun getUserId(): String {
        return accountStore.getUserId()
    }
}
