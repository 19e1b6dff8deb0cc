/*
 * Tests of the util rules the lists and screens use, each checked with fixed inputs and expected
 * outputs. They cover FileSizeFormatter2's size strings, FileUtils.getTotalSize on a folder that
 * cannot be listed, FileTypeResolver's kind by extension, ClickThrottle's interval on the main
 * looper's clock, and DateUtils' day blocks with a slash date that parses back. The default locale
 * is saved, set to US for each test and restored afterwards, so that the expected texts and
 * decimal points are fixed.
 */
package com.my.file.free.util;

import android.os.Looper;

import com.my.file.free.function.scanframe.bean.common.FileType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The util rules the lists and screens rest on: sizes in 1024-based units, a file's kind by its
 * extension, the double-tap guard and the day a file is grouped under.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {
    /**
     * The default locale at the start of a test, put back in tearDown.
     */
    private Locale locale;

    @Before
    public void setUp() {
        locale = Locale.getDefault();
        Locale.setDefault(Locale.US);
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    @Test
    public void sizesAreShownIn1024BasedUnits() {
        // 1023 stays in bytes, while 1024 becomes "1.00 KB". 3 * 512 * 1024 = 1572864 is 1.5 *
        // 1024 * 1024, shown as "1.50 MB". 1536 / 1024 = 1.5 KB, and 2L << 30 is 2 GB. 3.5 * 2^40
        // splits into the number "3.50" and the unit "TB".
        assertEquals("0 B", FileSizeFormatter2.formatSize(0));
        assertEquals("1023 B", FileSizeFormatter2.formatSize(1023));
        assertEquals("1.00 KB", FileSizeFormatter2.formatSize(1024));
        assertEquals("1.50 MB", FileSizeFormatter2.format(3 * 512 * 1024));
        assertEquals("1.5 KB", FileSizeFormatter2.formatSizeOneDecimal(1536));
        assertEquals("2.0GB", FileSizeFormatter2.formatSizeCompact(2L << 30));
        assertArrayEquals(new String[]{"3.50", "TB"}, FileSizeFormatter2.splitSize(3.5 * (1L << 40)));
    }

    @Test
    public void aFolderThatCannotBeListedAddsNothingToATotalSize() throws IOException {
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "locked");
        assertTrue(folder.mkdirs());
        try (FileOutputStream out = new FileOutputStream(new File(folder, "a.bin"))) {
            out.write(new byte[10]);
        }
        // The one 10-byte file is counted while the folder can be listed.
        assertEquals(10, FileUtils.getTotalSize(folder));
        // As for a folder without read permission, the listing gives null.
        File unreadable = new File(folder.getPath()) {
            @Override
            public File[] listFiles() {
                return null;
            }
        };
        assertEquals(0, FileUtils.getTotalSize(unreadable));
    }

    @Test
    public void aFileKindComesFromItsExtension() {
        assertEquals(FileType.IMAGE, FileTypeResolver.getFileType("/sdcard/DCIM/a.jpg"));
        assertEquals(FileType.VIDEO, FileTypeResolver.getFileType("/sdcard/b.mp4"));
        assertEquals(FileType.MUSIC, FileTypeResolver.getFileType("/sdcard/c.mp3"));
        assertEquals(FileType.APK, FileTypeResolver.getFileType("/sdcard/d.apk"));
        assertEquals(FileType.COMPRESSION, FileTypeResolver.getFileType("/sdcard/e.zip"));
        assertEquals(FileType.DOCUMENT, FileTypeResolver.getFileType("/sdcard/f.docx"));
        assertEquals(FileType.DOCUMENT, FileTypeResolver.getFileType("/sdcard/g.pdf"));
        // The dot in the folder name "dir.v1" does not count as an extension; a file name without
        // one is OTHER.
        assertEquals(FileType.OTHER, FileTypeResolver.getFileType("/sdcard/dir.v1/noext"));
    }

    @Test
    public void aSecondTapOnTheSameViewIsDroppedUntilTheIntervalPasses() {
        // With a 300 ms interval, a second tap on id 1 is flagged while id 2 is tracked on its
        // own. After 301 ms on the main looper's clock, id 1 is no longer throttled.
        ClickThrottle throttle = new ClickThrottle(300L);
        assertFalse(throttle.isFastClick(1));
        assertTrue(throttle.isFastClick(1));
        assertFalse(throttle.isFastClick(2));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(301));
        assertFalse(throttle.isThrottled(1));
    }

    @Test
    public void filesOfOneDayShareATimeBlockAndADateTextReadsBack() {
        Calendar morning = Calendar.getInstance();
        morning.set(2023, Calendar.MARCH, 5, 8, 15, 30);
        Calendar evening = (Calendar) morning.clone();
        evening.set(Calendar.HOUR_OF_DAY, 23);
        // 08:15 and 23:15 on the same day share a block; one hour after 23:15 is 00:15 on the next
        // day, which falls in a later block.
        assertEquals(DateUtils.floorToTimeBlock(morning.getTimeInMillis()), DateUtils.floorToTimeBlock(evening.getTimeInMillis()));
        assertTrue(DateUtils.floorToTimeBlock(evening.getTimeInMillis() + 3600_000L) > DateUtils.floorToTimeBlock(evening.getTimeInMillis()));

        // The month index MARCH prints as 03 and the seconds are dropped. Parsing the text back
        // gives the time floored to the minute, which removes both the 30 s and the milliseconds
        // Calendar.getInstance carried.
        String text = DateUtils.formatSlashDateTime(morning.getTimeInMillis());
        assertEquals("2023/03/05 08:15", text);
        assertEquals(morning.getTimeInMillis() / 60_000 * 60_000, DateUtils.getTimeBlock(text));
        // Given a length in milliseconds, getTimeBlock counts whole days, so 3 days plus 5 ms
        // gives 3.
        assertEquals(3, DateUtils.getTimeBlock(3 * 24 * 3600_000L + 5));
    }
}
