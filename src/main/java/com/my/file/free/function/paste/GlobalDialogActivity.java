/*
 * Reads the dialog type and its details from the intent, shows the matching dialog, and turns each
 * answer into a call on the FileClipboard singleton. All three dialogs go through
 * showUntilDismissed. It finishes the activity whenever the dialog is dismissed, and it runs a
 * fallback answer when the user cancels the dialog. Each button handler answers FileClipboard
 * before dismissing, so its answer is given ahead of the finish.
 */
package com.my.file.free.function.paste;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.my.file.free.ui.dialog.DuplicateFilePasteDialog;
import com.my.file.free.ui.dialog.PasteFailedDialog;
import com.my.file.free.ui.dialog.SubFolderPasteDialog;

import java.io.File;
import java.util.ArrayList;

import unnamed.FileClipboard;

/**
 * A see-through screen that asks the question a running paste (FileClipboard) is waiting on.
 * "dialog_type" 1: a file of the same name is there (replace or skip, optionally for all);
 * 2: a folder would go into itself (skip it or stop); 3: some files failed (try them again).
 * The answer goes back to FileClipboard and the screen closes with the dialog.
 */
public class GlobalDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing or unknown type shows nothing and closes the screen at once.
        switch (intent.getIntExtra("dialog_type", 0)) {
            case 1:
                showDuplicateDialog(intent.getStringExtra("paste_duplicate_file_path"),
                        intent.getBooleanExtra("paste_duplicate_file_is_single", true));
                break;
            case 2:
                showSubFolderDialog(intent.getStringExtra("paste_sub_folder_source_path"));
                break;
            case 3:
                // Missing extras default to a copy (true) and to file type 0.
                showPasteFailedDialog(intent.getStringArrayListExtra("paste_failed_source_path"),
                        intent.getBooleanExtra("paste_failed_is_copy", true),
                        intent.getStringExtra("paste_failed_dest_path"),
                        intent.getIntExtra("paste_failed_file_type", 0));
                break;
            default:
                finish();
                break;
        }
    }

    private void showDuplicateDialog(final String path, boolean isSingle) {
        DuplicateFilePasteDialog dialog = new DuplicateFilePasteDialog(this, path, isSingle,
                new DuplicateFilePasteDialog.DuplicatePasteListener() {
                    @Override
                    public void onConfirm(DuplicateFilePasteDialog dialog, boolean applyAll) {
                        // Confirm passes true and cancel passes false as the second argument; both
                        // pass on the dialog's apply-to-all choice.
                        FileClipboard.getInstance().continueTask(path, true, applyAll);
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(DuplicateFilePasteDialog dialog, boolean applyAll) {
                        FileClipboard.getInstance().continueTask(path, false, applyAll);
                        dialog.dismiss();
                    }
                });
        // Leaving the dialog any other way skips the file.
        showUntilDismissed(dialog, new Runnable() {
            @Override
            public void run() {
                FileClipboard.getInstance().continueTask(path, false, false);
            }
        });
    }

    private void showSubFolderDialog(final String path) {
        SubFolderPasteDialog dialog = new SubFolderPasteDialog(this, path,
                new SubFolderPasteDialog.SubFolderPasteListener() {
                    @Override
                    public void onConfirm(SubFolderPasteDialog dialog) {
                        // Confirm gives the same answer as a skip in the duplicate dialog (false,
                        // not for all), and the paste goes on. Cancel instead stops the task for
                        // this path.
                        FileClipboard.getInstance().continueTask(path, false, false);
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(SubFolderPasteDialog dialog) {
                        FileClipboard.getInstance().cancelTask(path);
                        dialog.dismiss();
                    }
                });
        showUntilDismissed(dialog, new Runnable() {
            @Override
            public void run() {
                // Cancelling this dialog with back stops the task, just like its cancel button.
                FileClipboard.getInstance().cancelTask(path);
            }
        });
    }

    private void showPasteFailedDialog(final ArrayList<String> paths, final boolean isCopy,
                                       final String destPath, final int fileType) {
        // The dialog shows the first failed path; with no list it gets an empty string.
        String first = paths == null || paths.isEmpty() ? "" : paths.get(0);
        PasteFailedDialog dialog = new PasteFailedDialog(this, first, new PasteFailedDialog.PasteFailedListener() {
            @Override
            public void onConfirm(PasteFailedDialog dialog, String filePath) {
                // Tries the failed files once more.
                ArrayList<File> files = new ArrayList<>();
                // A missing path list retries with an empty file list.
                if (paths != null) {
                    for (String path : paths) {
                        files.add(new File(path));
                    }
                }
                if (isCopy) {
                    FileClipboard.getInstance().setCopyFiles(files);
                } else {
                    FileClipboard.getInstance().clearCopyFiles();
                    FileClipboard.getInstance().setCutFiles(files);
                }
                // The retry pastes into the original destination with the original file type.
                FileClipboard.getInstance().paste(destPath, fileType, null);
                dialog.dismiss();
            }

            @Override
            public void onCancel(PasteFailedDialog dialog) {
                dialog.dismiss();
            }
        });
        // There is no fallback here: cancelling a failed-paste dialog only closes the screen, just
        // like its cancel button.
        showUntilDismissed(dialog, null);
    }

    /**
     * Every dialog button answers first, so a second answer from onCancelled finds no pending
     * task and does nothing.
     */
    private void showUntilDismissed(android.app.Dialog dialog, final Runnable onCancelled) {
        // Dialog.cancel also dismisses, so on cancel this fallback runs first and the dismiss
        // listener then finishes the screen.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (onCancelled != null) {
                    onCancelled.run();
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Every way the dialog closes ends the activity, which sets no content view of its
                // own.
                finish();
            }
        });
        dialog.show();
    }
}
