/*
 * A lazily created singleton starts ExtractTask or ZipExtractTask on the thread pool and receives
 * their ZipTaskListener callbacks, turning them into one notification id that each update
 * replaces. The start methods and the callbacks share the fields: the start methods set
 * archivePath, onStart clears lastDestination, and onComplete stores it for onNotificationClick. A
 * start call made while a task is running is ignored, so callers must let the task finish or
 * cancel it first. Every toast, notification and announcement uses the application context.
 */
package com.my.file.free.function.zipfile;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.function.zipfile.dialog.ExtractSnackBar;
import com.my.file.free.function.zipfile.receiver.NotificationClickReceiver;

import java.util.ArrayList;
import java.util.List;

import unnamed.ExtractTask;
import unnamed.FileNameUtils;
import unnamed.ZipExtractTask;
import unnamed.ZipPreviewFileBean;
import unnamed.ZipTaskListener;

/**
 * Runs one extraction at a time (a whole archive or the entries picked in the preview) and shows
 * its progress as a notification. When it is done the folder is announced by ExtractSnackBar, and
 * a tap on the finished notification announces it again.
 */
public class NotificationController implements ZipTaskListener {
    /**
     * Channel used by every notification; notify creates it the first time on Android O and later.
     */
    private static final String CHANNEL_ID = "extract";
    private static final int NOTIFICATION_ID = 0x21b;

    private static NotificationController instance;

    /**
     * Kept after the task ends so that isRunning can read its status.
     */
    private AsyncTask<?, ?, ?> task;
    private String archivePath;
    private String lastDestination;
    /**
     * While false, onProgress posts nothing, so after dismiss later progress does not bring the
     * notification back; onComplete still posts its result.
     */
    private boolean showing;

    private NotificationController() {
    }

    public static synchronized NotificationController getInstance() {
        if (instance == null) {
            instance = new NotificationController();
        }
        return instance;
    }

    /**
     * Extracts the whole archive; the password is null when none is needed.
     */
    public void savePassword(String path, String password) {
        // The request is dropped, not queued, while an earlier task is running.
        if (isRunning()) {
            return;
        }
        archivePath = path;
        ExtractTask extractTask = new ExtractTask();
        extractTask.setListener(this);
        task = extractTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path, password);
    }

    /**
     * Extracts the given entries of the archive.
     */
    public void extract(String path, String password, List<ZipPreviewFileBean> entries) {
        if (isRunning()) {
            return;
        }
        archivePath = path;
        ZipExtractTask extractTask = new ZipExtractTask();
        extractTask.setListener(this);
        // The task gets its own copy of the list, so later changes to the caller's list do not
        // change what is extracted; the entry beans themselves are shared.
        task = extractTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path, password,
                new ArrayList<>(entries));
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Hides the progress; the extraction goes on and still announces its folder.
     */
    public void dismiss() {
        showing = false;
        getManager().cancel(NOTIFICATION_ID);
    }

    /**
     * Stops the extraction.
     */
    public void cancel() {
        if (isRunning()) {
            task.cancel(true);
        }
        // dismiss runs even when nothing is running, so it also clears a leftover notification.
        dismiss();
    }

    public void onNotificationClick() {
        // Only a finished extraction is announced again; during a new run lastDestination is null
        // and the tap does nothing.
        if (lastDestination != null && !isRunning()) {
            ExtractSnackBar.start(context(), lastDestination);
        }
    }

    private boolean isRunning() {
        // A task that was cancelled but has not yet stopped already counts as not running, so a
        // new extraction can start right after cancel.
        return task != null && task.getStatus() != AsyncTask.Status.FINISHED && !task.isCancelled();
    }

    @Override
    public void onStart() {
        showing = true;
        // Clears the previous result so that a tap during this run cannot announce the old folder.
        lastDestination = null;
        notify(context().getString(R.string.extract_notification_running, FileNameUtils.getFileName(archivePath)), 0, true);
    }

    @Override
    public void onProgress(float progress) {
        if (showing) {
            notify(context().getString(R.string.extract_notification_running, FileNameUtils.getFileName(archivePath)),
                    (int) (progress * 100), true);
        }
    }

    @Override
    public void onComplete(String destination) {
        showing = false;
        lastDestination = destination;
        // The final notification is not ongoing, has no bar and auto-cancels when tapped.
        notify(context().getString(R.string.extract_notification_done, destination), 100, false);
        ExtractSnackBar.start(context(), destination);
    }

    @Override
    public void onFailure() {
        showing = false;
        getManager().cancel(NOTIFICATION_ID);
        Toast.makeText(context(), context().getString(R.string.unable_to_extract, FileNameUtils.getFileName(archivePath)),
                Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCancel() {
        showing = false;
        getManager().cancel(NOTIFICATION_ID);
    }

    private void notify(String text, int progress, boolean running) {
        NotificationManager manager = getManager();
        // Checks for the channel before creating it, so it is created only once; low importance
        // keeps the frequent progress updates silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context().getString(R.string.extract_notification_channel), NotificationManager.IMPORTANCE_LOW));
        }
        // With request code 0 and FLAG_UPDATE_CURRENT, every notify reuses the same broadcast to
        // NotificationClickReceiver.
        PendingIntent click = PendingIntent.getBroadcast(context(), 0,
                new Intent(context(), NotificationClickReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context(), CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context().getString(R.string.app_name))
                .setContentText(text)
                .setContentIntent(click)
                .setOngoing(running)
                .setAutoCancel(!running);
        // Only a running notification carries a bar; its maximum of 100 matches the percent that
        // onProgress computes.
        if (running) {
            builder.setProgress(100, progress, false);
        }
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    private NotificationManager getManager() {
        return (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Context context() {
        return TheApplication.getAppContext();
    }
}
