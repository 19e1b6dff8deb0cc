/*
 * Checks for an app update and shows the update prompt for one activity, which is held weakly so
 * the manager does not keep it alive. The constructor starts a check when UpdateChecker allows it.
 * showUpdateDialog later builds a fresh UpdateDialog and posts an UpdateDialogTask one second
 * ahead, replacing any dialog or pending task from an earlier call. The task fills the dialog from
 * PreferenceCache values and writes the user's answer back into the same preferences, steered by
 * update_way.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.ui.dialog.ActionDialog;
import com.my.file.free.ui.dialog.UpdateDialog;

import java.lang.ref.WeakReference;

public class UpdateDialogManager {

    private WeakReference<Activity> activityRef;

    /**
     * Set when a dialog is scheduled; cleared when the dialog reports confirm, cancel or back.
     */
    private boolean updating;

    /**
     * Bound to the constructing thread's Looper, so the manager must be built on a thread that has
     * one, such as the main thread.
     */
    private final Handler handler = new Handler();
    private UpdateDialog updateDialog;
    private UpdateDialogTask updateTask;

    public UpdateDialogManager(Activity activity){
        activityRef = new WeakReference<>(activity);
        checkUpdate();
    }

    private void checkUpdate(){
        if (!UpdateChecker.shouldCheck()) {
            return;
        }

        new UpdateChecker().check();
    }

    /**
     * 显示升级对话框
     */
    public void showUpdateDialog() {
        if (!UpdateChecker.hasNewVersion()) {
            return;
        }

        updating = true;

        // A visible dialog is dismissed; a dialog not yet shown still has its task queued, which
        // is removed so only the newest one appears.
        if (updateDialog != null) {
            if (updateDialog.isShowing()) {
                updateDialog.dismiss();
            } else {
                handler.removeCallbacks(updateTask);
            }
        }

        updateDialog = new UpdateDialog(activityRef.get(), false);
        updateTask = new UpdateDialogTask(updateDialog, activityRef.get());
        // The dialog is filled and shown by the task after 1000 ms, not here.
        handler.postDelayed(updateTask, 1000);
    }

    class UpdateDialogTask implements Runnable {
        private UpdateDialog dialog;
        private Context context;
        private PreferenceCache prefs;

        public UpdateDialogTask(UpdateDialog dialog, Context context){
            this.dialog = dialog;
            this.context = context;
            prefs = PreferenceCache.getInstance(context);
        }

        @Override
        public void run() {
            dialog.setTitleText(R.string.update_notice);
            // update_way defaults to 2; the value 1 hides the decline button and changes what
            // confirm and back do below.
            if (prefs.getInt("update_way", 2) == 1) {
                dialog.hideNoButton();
            }

            dialog.setYesText(R.string.update_update);

            dialog.setContent(prefs.getString("update_version_detail", ""));

            dialog.setListener(new ActionDialog.ActionListener() {

                @Override
                public void onConfirm() {
                    PreferenceCache prefs = PreferenceCache.getInstance(TheApplication.getInstance());

                    // Unless update_way is 1, confirming also records the 'later' flag with the
                    // current time.
                    if (prefs.getInt("update_way", 2) != 1) {
                        prefs.putBoolean("update_version_later", true);
                        prefs.putLong("update_version_later_time", System.currentTimeMillis());
                    }

                    String url = prefs.getString("update_gp_url", "market://details?id=com.my.file.free");
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // Restricting the intent to the store package makes it fail rather than open
                    // another handler; on that failure the activity is finished.
                    intent.setPackage("com.android.vending");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException anfe) {
                        if (activityRef != null && activityRef.get() != null) {
                            activityRef.get().finish();
                        }
                    }

                    updating = false;
                }

                @Override
                public void onCancel() {
                    PreferenceCache prefs = PreferenceCache.getInstance(TheApplication.getInstance());

                    // The first decline records 'later' and its time; a decline when 'later' is
                    // already set records a cancel.
                    if (prefs.getBoolean("update_version_later", false)) {
                        prefs.putBoolean("update_version_cancel", true);
                    } else {
                        prefs.putBoolean("update_version_later", true);
                        prefs.putLong("update_version_later_time", System.currentTimeMillis());
                    }

                    updating = false;
                }

                @Override
                public void onBack() {
                    PreferenceCache prefs = PreferenceCache.getInstance(TheApplication.getInstance());
                    // Back acts like cancel unless update_way is 1, in which case it finishes the
                    // activity instead.
                    if (prefs.getInt("update_way", 2) != 1) {
                        if (prefs.getBoolean("update_version_later", false)) {
                            prefs.putBoolean("update_version_cancel", true);
                        } else {
                            prefs.putBoolean("update_version_later", true);
                            prefs.putLong("update_version_later_time", System.currentTimeMillis());
                        }
                    } else if (activityRef != null && activityRef.get() != null) {
                        activityRef.get().finish();
                    }

                    updating = false;
                }
            });

            // The task runs a second after scheduling, so by then the activity may be gone or
            // finishing; showing the dialog would then fail, so it is skipped.
            if (activityRef.get() != null && !activityRef.get().isFinishing()) {
                dialog.show();
            }
        }
    }
}
