/*
 * Inflates four choices into a content dialog and wires each one, through a numbered choice, to
 * one callback of the listener. A tap always closes the dialog. If a listener is set, it is then
 * told which kind was picked.
 */
package com.my.file.free.function.fileexplorer;

import android.app.Activity;
import android.view.View;

import com.my.file.free.R;
import com.my.file.free.ui.dialog.ContentDialog;

/**
 * "Open as": the user picks the kind of file (document, music, video, image) to open a file of an
 * unknown type with.
 */
public class FileExplorerDialog extends ContentDialog {

    private FileExplorerDialogListener listener;

    public FileExplorerDialog(Activity activity, boolean cancelable) {
        super(activity, true);
        // The caller decides whether back can close the dialog; this is applied after the
        // superclass constructor has run.
        setCancelable(cancelable);
        View view = View.inflate(activity, R.layout.dialog_file_explorer, null);
        bind(view, R.id.tv_open_as_document, 0);
        bind(view, R.id.tv_open_as_music, 1);
        bind(view, R.id.tv_open_as_video, 2);
        bind(view, R.id.tv_open_as_image, 3);
        setContentView(view);
    }

    private void bind(View root, int id, final int choice) {
        root.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener is checked, so a tap closes it even
                // with no listener. The listener is read at tap time, so setListener may be called
                // after construction.
                dismiss();
                if (listener == null) {
                    return;
                }
                switch (choice) {
                    case 0:
                        listener.onOpenAsDocument();
                        break;
                    case 1:
                        listener.onOpenAsMusic();
                        break;
                    case 2:
                        listener.onOpenAsVideo();
                        break;
                    // Choice 3 reaches the default branch, so tv_open_as_image opens the file as
                    // an image.
                    default:
                        listener.onOpenAsImage();
                        break;
                }
            }
        });
    }

    public void setListener(FileExplorerDialogListener listener) {
        this.listener = listener;
    }

    public interface FileExplorerDialogListener {
        void onOpenAsDocument();

        void onOpenAsMusic();

        void onOpenAsVideo();

        void onOpenAsImage();
    }
}
