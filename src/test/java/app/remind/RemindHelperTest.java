/*
 * Converts old-format JSON reminder times with DBMigrateHelper, then checks that converting the
 * result again leaves it unchanged. It also checks that RemindHelper parses it into two times:
 * 9:30 first, and 21:00 with day "*" second.
 */
package app.remind;

import static org.junit.Assert.assertEquals;

import co.melrenex.pinkbird.local.model.RemindTime;
import co.melrenex.pinkbird.room.DBMigrateHelper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemindHelperTest {

    @Test
    public void oldJsonTimesAreMigratedAndReadBackAsTheReminderTimes() {
        String stored = DBMigrateHelper.Companion.getRemindValidTimeStr(
                "[{\"min\":30,\"hour\":9,\"day\":\"*\"},{\"min\":0,\"hour\":21,\"day\":\"*\"}]");

        assertEquals(stored, DBMigrateHelper.Companion.getRemindValidTimeStr(stored));
        List<RemindTime> times = RemindHelper.INSTANCE.parseRemindTimes(stored);
        assertEquals(2, times.size());
        assertEquals(9, times.get(0).getHour());
        assertEquals(30, times.get(0).getMin());
        assertEquals(21, times.get(1).getHour());
        assertEquals("*", times.get(1).getDay());
    }
}
