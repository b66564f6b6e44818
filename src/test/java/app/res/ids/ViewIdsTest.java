package app.res.ids;

import static org.junit.Assert.assertEquals;

import co.melrenex.pinkbird.R;
import java.lang.reflect.Field;
import org.junit.Test;

public class ViewIdsTest {

    /** Each id number written in the code resolves, through aapt's R, to the view id of the same name. */
    @Test
    public void idNumbersOfTheCodeArePinnedInR() throws Exception {
        for (Field field : ViewIds.class.getFields()) {
            // The field name is the message, so a mismatch names the id; a name absent from R
            // throws instead.
            assertEquals(field.getName(), field.getInt(null), R.id.class.getField(field.getName()).getInt(null));
        }
    }
}
