package com.my.file.free.function;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.my.file.free.TheApplication;
import com.my.file.free.function.privacy.PrivacyAgreement;
import com.my.file.free.function.zipfile.NotificationController;
import com.my.file.free.globaldata.GlobalFileManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.zip.CRC32;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;
import net.lingala.zip4j.util.Zip4jUtil;

import org.robolectric.Robolectric;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for the media and archive jobs: a media-store provider over files the test made,
 * the app's start (consent given, so TheApplication runs its first scan), waiting for the
 * background work, and the test files (JPEG, zip, a stored RAR 4 archive).
 */
public final class MediaTestSupport {
    private MediaTestSupport() {
    }

    /** The "media" provider: every file the test registered, by the store's tables. */
    public static class FakeMediaStore extends ContentProvider {
        public static final List<String> FILES = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            String path = uri.getPath();
            if (path.endsWith("/audio/albums")) {
                MatrixCursor albums = new MatrixCursor(new String[]{"album_key", "album_art"});
                albums.addRow(new Object[]{"album", null});
                return albums;
            }
            MatrixCursor cursor = new MatrixCursor(path.endsWith("/audio/media")
                    ? new String[]{"_data", "album_key"} : new String[]{"_data"});
            for (String file : FILES) {
                String ext = file.substring(file.lastIndexOf('.') + 1).toLowerCase();
                boolean image = ext.equals("jpg") || ext.equals("png");
                boolean video = ext.equals("mp4");
                boolean audio = ext.equals("mp3");
                if (path.endsWith("/images/media") && image || path.endsWith("/video/media") && video) {
                    cursor.addRow(new Object[]{file});
                } else if (path.endsWith("/audio/media") && audio) {
                    cursor.addRow(new Object[]{file, "album"});
                } else if (path.endsWith("/file")) {
                    cursor.addRow(new Object[]{file});
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    public static File root() {
        return Environment.getExternalStorageDirectory();
    }

    /**
     * The app's start after consent, with these files in the media store: the provider is there
     * and TheApplication runs its first scan. The app's singletons of an earlier test are dropped
     * first, as a new process would.
     */
    public static void startApp(File... files) {
        mediaStore(files);
        PrivacyAgreement.setPrivacyAgreed();
        if (TheApplication.getInstance().isInitialized()) {
            // Consent kept from an earlier test: the start-up already ran, before the provider.
            GlobalFileManager.getInstance().startScan();
        } else {
            TheApplication.getInstance().initialize();
        }
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return GlobalFileManager.getInstance().isLoaded();
            }
        });
    }

    /** The media store holds these files, with the app's singletons of an earlier test dropped. */
    public static void mediaStore(File... files) {
        FakeMediaStore.FILES.clear();
        for (File f : files) {
            FakeMediaStore.FILES.add(f.getAbsolutePath());
        }
        try {
            for (Class<?> c : new Class<?>[]{GlobalFileManager.class, NotificationController.class}) {
                Field field = c.getDeclaredField("instance");
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
    }

    /** Runs the main looper and lets the background threads work until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                shadowOf(Looper.getMainLooper()).idle();
                if (System.currentTimeMillis() > end) {
                    fail("timed out");
                }
                Thread.sleep(20);
            }
            shadowOf(Looper.getMainLooper()).idle();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static File write(File file, byte[] data) throws IOException {
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        return file;
    }

    /** A noisy picture as a JPEG of the best quality, so that a lower quality makes it smaller. */
    public static File jpeg(File file, int size) throws IOException {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(size);
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                image.setRGB(x, y, random.nextInt(0xFFFFFF));
            }
        }
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        param.setCompressionQuality(1f);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        MemoryCacheImageOutputStream out = new MemoryCacheImageOutputStream(bytes);
        writer.setOutput(out);
        writer.write(null, new IIOImage(image, null, null), param);
        out.close();
        return write(file, bytes.toByteArray());
    }

    /** Zips the folder's content (its files and sub-folders), with a password when one is given. */
    public static File zip(File zip, File folder, String password) throws Exception {
        ZipParameters params = new ZipParameters();
        params.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
        params.setIncludeRootFolder(false);
        if (password != null) {
            params.setEncryptFiles(true);
            params.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
            params.setPassword(password);
        }
        zip.getParentFile().mkdirs();
        new ZipFile(zip).addFolder(folder, params);
        return zip;
    }

    /**
     * A RAR 4 archive with stored (uncompressed) entries; a name ending in "\" is a folder.
     * No served tool writes RAR, so the test builds the format itself.
     */
    public static File rar(File file, String[] names, String[] contents) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{0x52, 0x61, 0x72, 0x21, 0x1A, 0x07, 0x00});
        block(out, 0x73, 0, new byte[6], null);
        long time = Zip4jUtil.javaToDosTime(System.currentTimeMillis());
        for (int i = 0; i < names.length; i++) {
            boolean dir = names[i].endsWith("\\");
            String name = dir ? names[i].substring(0, names[i].length() - 1) : names[i];
            byte[] data = dir ? new byte[0] : contents[i].getBytes("UTF-8");
            byte[] nameBytes = name.getBytes("UTF-8");
            CRC32 crc = new CRC32();
            crc.update(data);
            ByteArrayOutputStream h = new ByteArrayOutputStream();
            le(h, data.length, 4);
            le(h, data.length, 4);
            h.write(0);
            le(h, dir ? 0 : crc.getValue(), 4);
            le(h, time, 4);
            h.write(20);
            h.write(0x30);
            le(h, nameBytes.length, 2);
            le(h, dir ? 0x10 : 0x20, 4);
            h.write(nameBytes);
            block(out, 0x74, 0x8000 | (dir ? 0x00E0 : 0), h.toByteArray(), data);
        }
        block(out, 0x7B, 0x4000, new byte[0], null);
        return write(file, out.toByteArray());
    }

    private static void block(ByteArrayOutputStream out, int type, int flags, byte[] rest, byte[] data) throws IOException {
        ByteArrayOutputStream h = new ByteArrayOutputStream();
        h.write(type);
        le(h, flags, 2);
        le(h, 7 + rest.length, 2);
        h.write(rest);
        byte[] body = h.toByteArray();
        CRC32 crc = new CRC32();
        crc.update(body);
        le(out, crc.getValue() & 0xFFFF, 2);
        out.write(body);
        if (data != null) {
            out.write(data);
        }
    }

    private static void le(OutputStream out, long value, int bytes) throws IOException {
        for (int i = 0; i < bytes; i++) {
            out.write((int) (value >> (8 * i)) & 0xFF);
        }
    }
}
