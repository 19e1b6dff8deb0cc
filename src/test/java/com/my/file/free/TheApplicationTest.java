/*
 * Robolectric tests of the app under test. They cover the application's start-up, the shared event
 * bus, insert, update, query and delete through the document content provider including failed
 * writes, and writes through DatabaseHelper into the app database. Each test builds what it needs
 * and undoes its own registration or rows.
 */
package com.my.file.free;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.my.file.free.database.contentprovider.DocFileContentProvider;
import com.my.file.free.eventbus.ClearCacheEvent;
import com.my.file.free.eventbus.MainThreadSubscriber;
import com.my.file.free.function.privacy.PrivacyAgreement;
import com.my.file.free.globaldata.GlobalFileManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import unnamed.DatabaseHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TheApplicationTest {

    @Test
    public void startFromManifestRunsTheStartUpAfterConsent() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof TheApplication);
        // The runner creates the application from the manifest, and getAppContext must return that
        // same object.
        assertSame(RuntimeEnvironment.getApplication(), TheApplication.getAppContext());
        // GuidePageActivity's path when no GDPR page is needed.
        TheApplication.getInstance().delayInit();

        assertTrue(TheApplication.getInstance().isDelayInitDone());
        assertTrue(TheApplication.getInstance().isInitialized());
        // Either state is accepted, because the file scan may still be running or may have
        // finished when the assertion runs.
        assertTrue(GlobalFileManager.getInstance().isScanning() || GlobalFileManager.getInstance().isLoaded());
    }

    @Test
    public void oneBusReachesAnAnonymousSubscriber() {
        final List<ClearCacheEvent> received = new ArrayList<>();
        MainThreadSubscriber<ClearCacheEvent> subscriber = new MainThreadSubscriber<ClearCacheEvent>() {
            @Subscribe(threadMode = ThreadMode.MAIN)
            @Override
            public void onEventMainThread(ClearCacheEvent event) {
                received.add(event);
            }
        };
        // Unregistered in finally, so the subscriber can't receive events in later tests even when
        // an assertion fails.
        TheApplication.getInstance().register(subscriber);
        try {
            // Posts on EventBus.getDefault(); the subscriber came in through TheApplication.
            PrivacyAgreement.setPrivacyAgreed();
            TheApplication.getGlobalEventBus().post(new ClearCacheEvent());
            // Only ClearCacheEvent instances are collected, and one is posted explicitly, so the
            // second delivery has to come from setPrivacyAgreed.
            assertEquals(2, received.size());
            assertSame(EventBus.getDefault(), TheApplication.getEventBus());
        } finally {
            TheApplication.getInstance().unregister(subscriber);
        }
    }

    @Test
    public void docProviderCrudAndFailedWrites() {
        String authority = "com.my.file.free.database.contentprovider.DocFileContentProvider";
        DocFileContentProvider provider = Robolectric.setupContentProvider(DocFileContentProvider.class, authority);
        Uri table = Uri.parse("content://" + authority + "/doc_file_table");
        ContentValues values = new ContentValues();
        values.put("doc_name", "a.pdf");
        values.put("doc_size", 10);

        // insert returns the new row's URI, and its trailing ID must be positive.
        assertTrue(ContentUris.parseId(provider.insert(table, values)) > 0);
        values.put("doc_size", 20);
        // update returns the count of matched rows; exactly one row has the name "a.pdf".
        assertEquals(1, provider.update(table, values, "doc_name=?", new String[]{"a.pdf"}));
        Cursor cursor = provider.query(table, new String[]{"doc_size"}, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals(20, cursor.getInt(0));
        cursor.close();

        // A write the database refuses comes back as the provider's failure values.
        ContentValues bad = new ContentValues();
        bad.put("no_such_column", 1);
        // Refused writes return -1 for update and delete and null for insert, not an exception.
        assertEquals(-1, provider.update(table, bad, null, null));
        assertNull(provider.insert(table, bad));
        assertEquals(-1, provider.delete(table, "no_such_column=1", null));

        assertEquals(1, provider.delete(table, "doc_name=?", new String[]{"a.pdf"}));
    }

    @Test
    public void storesOnTheBaseHelperReachTheAppDatabase() {
        DatabaseHelper store = new DatabaseHelper(RuntimeEnvironment.getApplication());
        ContentValues values = new ContentValues();
        values.put("componentname", "com.a/.Main");

        // insert reports success as a boolean; an unknown table gives false instead of throwing.
        assertTrue(store.insert("applock_locker", values));
        assertFalse(store.insert("no_such_table", values));
        Cursor cursor = store.queryTable("applock_locker");
        // Exactly one row is expected, so the table must start empty in a fresh test database.
        assertEquals(1, cursor.getCount());
        cursor.close();
        assertEquals(1, store.delete("applock_locker", "componentname=?", new String[]{"com.a/.Main"}));
    }
}
