package com.my.file.free.function.transfer;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.function.privacy.PrivacyAgreement;
import com.my.file.free.home.MainActivity;
import android.content.Context;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.database.Cursor;
import android.os.Looper;

import com.my.file.free.function.transfer.sdk.database.TransferProvider;
import com.my.file.free.function.transfer.sdk.entity.TransferFileManager;
import com.my.file.free.function.transfer.sdk.entity.TransferMsgWorker;
import com.my.file.free.function.transfer.sdk.entity.TransferNotifier;
import com.my.file.free.function.transfer.sdk.net.ipmsg.IpMessenger;
import com.my.file.free.function.transfer.sdk.net.ipmsg.TransferManager;
import com.my.file.free.function.transfer.sdk.net.ipmsg.UdpMessage;
import com.my.file.free.function.transfer.sdk.net.ipmsg.UdpReceiver;
import com.my.file.free.function.transfer.sdk.net.ipmsg.UdpSender;
import com.my.file.free.function.transfer.sdk.net.wifi.HotspotStandIn;
import com.my.file.free.function.transfer.sdk.net.wifi.WifiHotspotManager;
import com.my.file.free.function.transfer.sdk.net.wifi.WifiHotspotManager2;
import com.my.file.free.function.webshare.httpserver.ShareServerManager;
import com.my.file.free.globaldata.GlobalFileManager;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;

import unnamed.PreferenceCache;
import unnamed.TransferPrefs;
import unnamed.TransferSession;

/**
 * Shared steps of the transfer tests: a clean process state per test (the transfer keeps its
 * singletons in statics, and Robolectric keeps statics from test to test), the addresses that
 * point a run at this machine, waiting while the main looper runs, and a hand-made peer on UDP.
 */
public final class TransferTestSupport {

    private TransferTestSupport() {
    }

    /**
     * Closes what the previous test left open and drops the transfer singletons.
     */
    public static void resetTransferState() throws Exception {
        try {
            IpMessenger.getInstance().resetNetwork();
            TransferManager.getInstance().stopServer();
            TransferMsgWorker.getInstance().stop();
        } catch (Throwable ignored) {
        }
        Field server = ShareServerManager.class.getDeclaredField("instance");
        server.setAccessible(true);
        Object manager = server.get(null);
        if (manager != null) {
            Field http = ShareServerManager.class.getDeclaredField("httpServer");
            http.setAccessible(true);
            Object httpServer = http.get(manager);
            if (httpServer != null) {
                ((fi.iki.elonen.NanoHTTPD) httpServer).stop();
            }
        }
        EventBus bus = EventBus.getDefault();
        Field f = EventBus.class.getDeclaredField("typesBySubscriber");
        f.setAccessible(true);
        for (Object subscriber : new ArrayList<>(((Map<?, ?>) f.get(bus)).keySet())) {
            bus.unregister(subscriber);
        }
        dropSingletons(IpMessenger.class, TransferManager.class, TransferNotifier.class, TransferMsgWorker.class,
                TransferSession.class, TransferFileManager.class, TransferSelectionManager.class,
                WifiHotspotManager.class, WifiHotspotManager2.class, ShareServerManager.class,
                PreferenceCache.class, GlobalFileManager.class);
        Field prefs = TransferPrefs.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(null, null);
        HotspotStandIn.getInstance().setWifiApEnabled(null, false);
        TransferSelectionManager.lastPath = null;
        mountStorage();
        // The transfer screens animate without end (stars, waves); frames run only as the tests
        // move the clock, so idling the looper comes to an end.
        ShadowChoreographer.setPaused(true);
    }

    /**
     * The phone's storage: one mounted primary volume at the external storage folder.
     */
    private static void mountStorage() {
        StorageManager storage = (StorageManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.STORAGE_SERVICE);
        File root = Environment.getExternalStorageDirectory();
        root.mkdirs();
        shadowOf(storage).resetStorageVolumeList();
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("primary", root, "Storage",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
    }

    private static void dropSingletons(Class<?>... classes) throws Exception {
        for (Class<?> c : classes) {
            for (Field field : c.getDeclaredFields()) {
                int m = field.getModifiers();
                if (Modifier.isStatic(m) && !Modifier.isFinal(m) && field.getType() == c) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /**
     * Points this instance at one loopback address: its sockets bind there, its announcements go
     * to the peer's address, and it gets its own MAC so the peer does not take it for itself.
     */
    public static void useAddresses(String local, String peer, String mac) {
        TransferPrefs.getPrefs().edit()
                .putString("key_local_address", local)
                .putString("key_broadcast_address", peer)
                .putString("key_hotspot_address", local)
                .commit();
        TransferSession.getInstance().macAddress = mac;
    }

    /**
     * From the app's home screen: opens the "transfer" tab, taps the view and returns the screen
     * it starts.
     */
    public static Intent fromTransferTab(int viewId) {
        PrivacyAgreement.setPrivacyAgreed();
        // The start after consent: the application's set-up and first media scan.
        if (TheApplication.getInstance().isInitialized()) {
            GlobalFileManager.getInstance().startScan();
        } else {
            TheApplication.getInstance().initialize();
        }
        MainActivity home = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        ((ViewPager) home.findViewById(R.id.vp_main_phone_storage)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        while (shadowOf(home).getNextStartedActivity() != null) {
            // screens the home screen opened by itself
        }
        View button = home.findViewById(viewId);
        button.performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * Runs the main looper until the condition holds; fails after timeoutMillis.
     */
    public static void waitFor(String what, long timeoutMillis, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    public static File writeFile(File file, int size, long seed) throws IOException {
        file.getParentFile().mkdirs();
        byte[] data = new byte[size];
        new Random(seed).nextBytes(data);
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        return file;
    }

    public static byte[] read(File file) throws IOException {
        return java.nio.file.Files.readAllBytes(file.toPath());
    }

    /**
     * The transfer records as "filename:is_send:whole_status" rows, oldest first.
     */
    public static List<String> records(ContentResolver resolver) {
        List<String> rows = new ArrayList<>();
        Cursor cursor = resolver.query(TransferProvider.TransferUris.CONTENT_URI,
                new String[]{"filename", "is_send", "whole_status"}, null, null, "_id");
        while (cursor.moveToNext()) {
            rows.add(cursor.getString(0) + ":" + cursor.getInt(1) + ":" + cursor.getInt(2));
        }
        cursor.close();
        return rows;
    }

    /**
     * Another device on UDP 2424 at its own loopback address, speaking through the app's own
     * message classes.
     */
    public static class FakePeer implements AutoCloseable {
        public final DatagramSocket socket;
        public final String address;

        public FakePeer(String address) throws IOException {
            this.address = address;
            socket = new DatagramSocket(null);
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(address, IpMessenger.PORT));
            socket.setSoTimeout(50);
        }

        public void send(UdpMessage message, String to) throws IOException {
            new UdpSender(message, socket, InetAddress.getByName(to), IpMessenger.PORT, null).run();
        }

        /**
         * The next message of the given command, or null when none comes within timeoutMillis.
         */
        public UdpMessage receive(int commandNo, long timeoutMillis) throws IOException {
            long end = System.currentTimeMillis() + timeoutMillis;
            byte[] buf = new byte[32768];
            while (System.currentTimeMillis() < end) {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                try {
                    socket.receive(packet);
                } catch (java.net.SocketTimeoutException e) {
                    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
                    continue;
                }
                byte[] content = Arrays.copyOfRange(buf, 32, packet.getLength());
                UdpMessage message = new UdpMessage(UdpReceiver.decompress(content));
                if (message.commandNo == commandNo) {
                    return message;
                }
            }
            return null;
        }

        @Override
        public void close() {
            socket.close();
        }
    }

    public static UdpMessage presence(int commandNo, String name, String mac, boolean sender) {
        UdpMessage message = new UdpMessage();
        message.commandNo = commandNo;
        message.senderName = name;
        message.macAddress = mac;
        message.extras.put("isSender", sender);
        message.extras.put("isInGroup", false);
        message.extras.put("headIndex", 3);
        return message;
    }
}
