/*
 * Stores the given SavedStateRegistryOwner, which may be null, as a view tag under androidx's
 * view-tree owner id.
 */
package app.viewtree

import android.view.View
import androidx.savedstate.R
import androidx.savedstate.SavedStateRegistryOwner

fun View.setViewTreeSavedStateRegistryOwner(owner: SavedStateRegistryOwner?) {
	setTag(R.id.view_tree_saved_state_registry_owner, owner)
}
