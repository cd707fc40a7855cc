/*
 * Tests for file logging. LogManager sets itself up from manifest meta-data and writes to
 * bluetoothhelper.log in the external cache. Logger drops lines below its level, prefixes each
 * line with its level in brackets, and keeps the file within a byte limit. getLogLevel maps level
 * names, returning the given default for an unknown name. Each test checks its result by reading
 * the log file back.
 */
package com.seldanor.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    private static String read(File file) throws IOException {
        // The file is decoded with the platform default charset so that the non-ASCII messages can
        // be compared as strings.
        return new String(Files.readAllBytes(file.toPath()), Charset.defaultCharset());
    }

    @Test
    public void startLoggerFollowsTheManifestMetaData() throws IOException {
        LogManager.getInstance().initLogger(mContext);
        File file = new File(mContext.getExternalCacheDir(), "bluetoothhelper.log");
        LogManager.getInstance().getLogger().debug("写入%d字节", 3);
        String log = read(file);
        // The header reports the level and size limit taken from the manifest: DEBUG and 1048576,
        // the same values AppInfoTest reads.
        assertTrue(log.contains("当前日志打印级别:DEBUG,最大日志大小:1048576"));
        // The %d placeholder is filled with 3 before the line is written.
        assertTrue(log.contains("[DEBUG] 写入3字节"));
    }

    @Test
    public void linesBelowTheLevelAreNotWritten() throws IOException {
        File file = new File(mContext.getCacheDir(), "level.log");
        // The threshold is INFO, so debug() must write nothing.
        Logger logger = new Logger(file.getPath(), LogLevel.LOG_LV_INFO, 1000);
        logger.debug("debug %s", "line");
        logger.info("info %s", "line");
        logger.error("error %s", "line");
        String log = read(file);
        assertFalse(log.contains("debug line"));
        assertTrue(log.contains("[INFO] info line"));
        assertTrue(log.contains("[ERROR] error line"));
    }

    @Test
    public void fileStaysWithinTheMaxSize() throws IOException {
        File file = new File(mContext.getCacheDir(), "size.log");
        // Twenty "[INFO] line N" entries cannot all fit in 200 bytes, so the size is checked after
        // each write, not only at the end.
        Logger logger = new Logger(file.getPath(), LogLevel.LOG_LV_DEBUG, 200);
        for (int i = 0; i < 20; i++) {
            logger.info("line %d", i);
            assertTrue(file.length() <= 200);
        }
        // Whatever is dropped to stay under the limit, the newest line stays last, ending in a
        // newline.
        assertTrue(read(file).endsWith("line 19\n"));
    }

    @Test
    public void levelNamesMapToLevels() {
        assertEquals(LogLevel.LOG_LV_DEBUG, Logger.getLogLevel("DEBUG", 0));
        assertEquals(LogLevel.LOG_LV_PROTOCOL, Logger.getLogLevel("PROTOCOL", 0));
        assertEquals(LogLevel.LOG_LV_INFO, Logger.getLogLevel("INFO", 0));
        assertEquals(LogLevel.LOG_LV_WARN, Logger.getLogLevel("WARN", 0));
        assertEquals(LogLevel.LOG_LV_ERROR, Logger.getLogLevel("ERROR", 0));
        assertEquals(LogLevel.LOG_LV_FATAL, Logger.getLogLevel("FATAL", 0));
        // "VERBOSE" matches no level, so the supplied default is returned.
        assertEquals(LogLevel.LOG_LV_ERROR, Logger.getLogLevel("VERBOSE", LogLevel.LOG_LV_ERROR));
    }
}
