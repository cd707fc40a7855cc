package com.seldanor.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.seldanor.log.LogManager;

/**
 * Application information
 */
public final class AppInfo {
    /**
     * Get application version name
     * @param c application context
     * @param defValue default value of version name
     * @return application version name
     */
    public static String getAppVersionName(Context c, String defValue) {
        // Any failure returns defValue, and the cause is logged at debug level only.
        String defaultVal = defValue;
        try {
            PackageInfo info = getPackageInfo(c, 0);
            defaultVal = info.versionName;
        } catch (Exception ex) {
            // Needs LogManager to be initialised first, or getLogger() returns null and this call
            // throws from inside the catch block.
            LogManager.getInstance().getLogger().debug("Fail to get app version name:%s",
                    ex.getMessage());
        }
        return defaultVal;
    }

    public static String getAppVersionName(Context c) {
        // The empty string is the fallback when the version name cannot be read.
        return getAppVersionName(c, "");
    }

    /**
     * Get application version code
     * @param c application context
     * @return application version code
     */
    public static int getAppVersionCode(Context c, int defValue) {
        int defaultVal = defValue;
        try {
            PackageInfo info = getPackageInfo(c, 0);
            // versionCode is an int here, so a caller gets defValue only when the package lookup
            // fails.
            defaultVal = info.versionCode;
        } catch (Exception ex) {
            LogManager.getInstance().getLogger().debug("Fail to get app version code:%s",
                    ex.getMessage());
        }
        return defaultVal;
    }

    public static int getAppVersionCode(Context c) {
        // A version code of 1 is the fallback when the lookup fails.
        return getAppVersionCode(c, 1);
    }

    /**
     * Get Manifest meta data for string
     * @param c application context
     * @param key meta data key
     * @param defValue default value
     * @return meta value for specified key
     */
    public static String getAppMetaData(Context c, String key, String defValue) {
        // These getAppMetaData overloads are picked by the type of defValue, so passing 1024*1024
        // reads an int and passing "ERROR" reads a string.
        String defaultVal = defValue;
        try {
            ApplicationInfo info = getApplicationInfo(c, PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data, and the resulting
            // NullPointerException is caught so defValue comes back.
            defaultVal = info.metaData.getString(key, defValue);
        } catch (Exception ex) {
            // LogManager.initLogger(Context) reads meta-data before its logger exists, so if this
            // debug call runs during that read it throws with a null logger, and the exception
            // propagates to the caller's catch.
            LogManager.getInstance().getLogger().debug("Fail to get app meta data for key:%s, " +
                    "cause:%s", key, ex.getMessage());
        }
        return defaultVal;
    }

    /**
     * Get Manifest meta data for int
     * @param c application context
     * @param key meta data key
     * @param defValue default value
     * @return meta value for specified key
     */
    public static int getAppMetaData(Context c, String key, int defValue) {
        int defaultVal = defValue;
        try {
            ApplicationInfo info = getApplicationInfo(c, PackageManager.GET_META_DATA);
            // Bundle.getInt returns defValue when the stored value is not an int, for example a
            // string written in the manifest.
            defaultVal = info.metaData.getInt(key, defValue);
        } catch (Exception ex) {
            LogManager.getInstance().getLogger().debug("Fail to get app meta data for key:%s, " +
                    "cause:%s", key, ex.getMessage());
        }
        return defaultVal;
    }

    /**
     * Get Manifest meta data for boolean
     * @param c application context
     * @param key meta data key
     * @param defValue default value
     * @return meta value for specified key
     */
    public static boolean getAppMetaData(Context c, String key, boolean defValue) {
        boolean defaultVal = defValue;
        try {
            ApplicationInfo info = getApplicationInfo(c, PackageManager.GET_META_DATA);
            defaultVal = info.metaData.getBoolean(key, defValue);
        } catch (Exception ex) {
            LogManager.getInstance().getLogger().debug("Fail to get app meta data for key:%s, " +
                    "cause:%s", key, ex.getMessage());
        }
        return defaultVal;
    }

    /**
     * Get Manifest meta data for float
     * @param c application context
     * @param key meta data key
     * @param defValue default value
     * @return meta value for specified key
     */
    public static float getAppMetaData(Context c, String key, float defValue) {
        float defaultVal = defValue;
        try {
            ApplicationInfo info = getApplicationInfo(c, PackageManager.GET_META_DATA);
            defaultVal = info.metaData.getFloat(key, defValue);
        } catch (Exception ex) {
            LogManager.getInstance().getLogger().debug("Fail to get app meta data for key:%s, " +
                    "cause:%s", key, ex.getMessage());
        }
        return defaultVal;
    }

    /**
     * Get application information
     * @param c application context
     * @param flags GET_META_DATA  Get application meta-data
     * @return ApplicationInfo of current application
     * @throws PackageManager.NameNotFoundException exception of current application
     */
    private static ApplicationInfo getApplicationInfo(Context c, int flags)
            throws PackageManager.NameNotFoundException {
        // Looks up the calling package's own entry, so NameNotFoundException is not expected in
        // normal use.
        PackageManager pm = c.getPackageManager();
        return pm.getApplicationInfo(c.getPackageName(), flags);
    }

    private static PackageInfo getPackageInfo(Context c, int flags)
            throws PackageManager.NameNotFoundException {
        PackageManager pm = c.getPackageManager();
        return pm.getPackageInfo(c.getPackageName(), flags);
    }
}
