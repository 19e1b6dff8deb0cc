package com.my.file.free.function.transfer;

import static com.my.file.free.function.transfer.TransferTestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.my.file.free.function.transfer.activity.CreateNetActivity;
import com.my.file.free.function.transfer.activity.TransferProgressActivity;
import com.my.file.free.function.transfer.sdk.net.ipmsg.IpMessenger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileWriter;
import java.security.MessageDigest;
import java.util.List;

import unnamed.FileUtils;
import unnamed.TransferSession;

/**
 * The second instance of the app for TransferLoopbackTest, run in its own JVM (its name keeps
 * it out of the ordinary test run). It is the host that presses "receive" on 127.0.0.1: it waits
 * for the sender, takes its files, writes what it received and its records to
 * ${transfer.peer.work}/received, and then goes away in the middle of the next file.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferPeer {

    @Test
    public void hostReceiveAndGoAway() throws Exception {
        File work = new File(System.getProperty("transfer.peer.work"));
        Application app = RuntimeEnvironment.getApplication();
        resetTransferState();
        useAddresses("127.0.0.1", "127.0.0.2", "02-00-00-00-00-01");
        TransferSession.getInstance().setUserName("Host");

        ActivityController<CreateNetActivity> create = Robolectric.buildActivity(CreateNetActivity.class,
                fromTransferTab(com.my.file.free.R.id.iv_receive)).setup();
        waitFor("the hotspot", 30000, () -> IpMessenger.getInstance().isEnabled());
        new File(work, "ready").createNewFile();

        waitFor("the sender", 180000, () -> create.get().isFinishing());
        Intent next = shadowOf(create.get()).getNextStartedActivity();
        Robolectric.buildActivity(TransferProgressActivity.class, next).setup();

        String[] expected = System.getProperty("transfer.peer.expect").split(",");
        waitFor("the files", 180000, () -> {
            List<String> rows = records(app.getContentResolver());
            int done = 0;
            for (String name : expected) {
                if (rows.contains(name + ":0:200")) {
                    done++;
                }
            }
            return done == expected.length;
        });

        StringBuilder report = new StringBuilder();
        report.append("savePath ").append(TransferSession.getInstance().getSavePath()).append('\n');
        for (String name : expected) {
            File file = name.contains(".") ? new File(FileUtils.getSavePathForFile(name)) : null;
            if (file != null) {
                report.append("file ").append(name).append(' ').append(md5(file)).append('\n');
            }
        }
        for (String picture : System.getProperty("transfer.peer.pictures").split(",")) {
            File file = new File(FileUtils.buildTargetPath("Camera", "/x/" + picture));
            report.append("file ").append(picture).append(' ').append(md5(file)).append('\n');
        }
        for (String row : records(app.getContentResolver())) {
            report.append("record ").append(row).append('\n');
        }
        File tmp = new File(work, "received.tmp");
        FileWriter writer = new FileWriter(tmp);
        writer.write(report.toString());
        writer.close();
        tmp.renameTo(new File(work, "received"));

        File big = new File(FileUtils.getSavePathForFile("big.bin"));
        long end = System.currentTimeMillis() + 180000;
        while (System.currentTimeMillis() < end) {
            if (big.exists() && big.length() > 0) {
                Runtime.getRuntime().halt(7);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(1);
        }
        throw new AssertionError("the big file never came");
    }

    static String md5(File file) throws Exception {
        if (!file.exists()) {
            return "missing";
        }
        MessageDigest digest = MessageDigest.getInstance("MD5");
        byte[] hash = digest.digest(read(file));
        StringBuilder hex = new StringBuilder();
        for (byte b : hash) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
