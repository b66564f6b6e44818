/*
 * Checks that LocalIdManager treats a stored empty id as absent. It must create a non-empty one,
 * return the same id on later calls and save it to the same preferences file.
 */
package com.synerix.android.id2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.content.Context;

import com.synerix.android.appcontext.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalIdManagerTest {

    @Test
    public void storedEmptyIdIsReplacedByAFreshIdThatIsKept() {
        Application app = RuntimeEnvironment.getApplication();
        // The context holder is set up first, so LocalIdManager can reach shared preferences.
        new AppContextHolder().init(app);
        // commit writes the empty id synchronously, before getId reads it.
        app.getSharedPreferences("app_custom_id_sp", Context.MODE_PRIVATE).edit().putString("device_id", "").commit();

        String id = LocalIdManager.INSTANCE.getId("device_id");

        assertNotEquals("", id);
        assertEquals(id, LocalIdManager.INSTANCE.getId("device_id"));
        // The fresh id is written back to the same key, replacing the empty value.
        assertEquals(id, app.getSharedPreferences("app_custom_id_sp", Context.MODE_PRIVATE).getString("device_id", null));
    }
}
