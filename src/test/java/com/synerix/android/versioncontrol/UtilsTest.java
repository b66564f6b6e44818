/*
 * Checks the version-name helpers: comparison by numeric part, and the split of a name at its
 * first hyphen into core and suffix.
 */
package com.synerix.android.versioncontrol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * Version names as the version check compares and splits them.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void versionsCompareByNumberPartNotByText() {
        // As text "1.10" sorts before "1.9", but compared part by part 10 beats 9, giving 1.
        assertEquals(1, Utils.INSTANCE.compareVersions("1.10", "1.9"));
        // The extra trailing part 1 makes the longer name the newer one.
        assertEquals(-1, Utils.INSTANCE.compareVersions("1.22.0", "1.22.0.1"));
        // A missing part counts like 0, so the two names are equal.
        assertEquals(0, Utils.INSTANCE.compareVersions("1.22.0", "1.22.0.0"));
    }

    @Test
    public void channelIsWhatFollowsTheFirstHyphen() {
        // Only the first hyphen splits, so the suffix keeps its own hyphen: "gp-beta".
        assertEquals("1.22.0", Utils.INSTANCE.getVersionCore("1.22.0-gp-beta"));
        assertEquals("gp-beta", Utils.INSTANCE.getVersionSuffix("1.22.0-gp-beta"));
        assertEquals("", Utils.INSTANCE.getVersionSuffix("1.22.0"));
    }
}
