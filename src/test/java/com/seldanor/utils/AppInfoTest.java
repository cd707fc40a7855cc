/*
 * Reads the version name, the version code and typed manifest meta-data through AppInfo, falling
 * back to the caller's default when the value is missing.
 */
package com.seldanor.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppInfoTest {
    @Test
    public void readsVersionAndManifestMetaData() {
        Context c = RuntimeEnvironment.getApplication();
        assertEquals("1.0", AppInfo.getAppVersionName(c));
        assertEquals(1, AppInfo.getAppVersionCode(c));
        assertEquals("DEBUG", AppInfo.getAppMetaData(c, "LOG_LEVEL", "ERROR"));
        // MAX_LOG_SIZE is stored as an integer, so an int default returns the stored value.
        assertEquals(1048576, AppInfo.getAppMetaData(c, "MAX_LOG_SIZE", 1));
        // a missing key or one of another type gives the default
        assertEquals("none", AppInfo.getAppMetaData(c, "MISSING", "none"));
        // LOG_LEVEL holds a string, so asking for it with an int default gives back 7.
        assertEquals(7, AppInfo.getAppMetaData(c, "LOG_LEVEL", 7));
    }
}
