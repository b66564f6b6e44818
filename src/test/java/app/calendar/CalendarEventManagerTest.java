/*
 * Registers a fake CalendarContract provider through Robolectric so that CalendarEventManager
 * writes to it. The test checks that events the manager adds are kept in the app's own
 * CalendarEventDatabase. It also checks that deleteAllEvents empties that table and deletes each
 * event, by id, from the provider. The provider records every id it is asked to delete in a static
 * list that the test compares afterward.
 */
package app.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;

import com.zalsabex.android.calendar.CalendarEventDatabase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalendarEventManagerTest {

    /** The system calendar: one calendar (id 3); events get ids from 100 on. */
    public static class SystemCalendar extends ContentProvider {
        /**
         * Static so the test can read it without the provider instance that Robolectric creates.
         */
        static final List<Long> deleted = new ArrayList<>();
        private long nextId = 100;

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query gets the same single row, whatever its selection, so any calendar lookup
            // finds id 3.
            MatrixCursor cursor = new MatrixCursor(new String[]{CalendarContract.Calendars._ID});
            cursor.addRow(new Object[]{3L});
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Appending the id to the insert uri gives the caller a uri it can parse back to the
            // event id: the first insert gets 100, the second 101.
            return ContentUris.withAppendedId(uri, nextId++);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // parseId reads the trailing id of the delete uri, so the list holds system event ids
            // in the order they were deleted.
            deleted.add(ContentUris.parseId(uri));
            return 1;
        }

        @Override public String getType(Uri uri) { return null; }

        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** J26: the events added to the system calendar are remembered, and deleting them all removes each one there too. */
    @Test
    public void addedEventsAreDeletedFromTheSystemCalendar() {
        Robolectric.setupContentProvider(SystemCalendar.class, CalendarContract.AUTHORITY);
        CalendarEventManager manager = CalendarEventManager.getInstance(RuntimeEnvironment.getApplication());

        manager.addEvent(new CalendarEvent.Builder().withStartTime(1_000L).withEndTime(1_000L).withTitle("a#Pinkbird#"));
        manager.addEvent(new CalendarEvent.Builder().withStartTime(2_000L).withEndTime(2_000L).withTitle("b#Pinkbird#"));
        CalendarEventDao dao = CalendarEventDatabase.getInstance(RuntimeEnvironment.getApplication()).calendarEventDao();
        List<Long> ids = dao.getCalendarEventIds();
        assertEquals(2, ids.size());

        manager.deleteAllEvents();

        assertTrue(dao.getCalendarEventIds().isEmpty());
        // List equality needs the same order as well as the same ids. So the dao's stored ids must
        // be the ids the inserts returned, and deletion must follow the dao's order.
        assertEquals(ids, SystemCalendar.deleted);
    }
}
