/*
 * Bottom action bar for the files a host has selected, offering cut, copy, delete and a popup with
 * details and rename. All data comes through OperateBarListener: a click first asks it for the
 * selection and does nothing without a listener or files, then hands the files to FileClipboard or
 * opens a dialog, and reports back through the listener's callbacks. The bar starts hidden, and
 * hiding it dismisses the popup, which lives in one field shared by showMoreMenu, the popup's
 * handlers, setVisibility and finalize. setDisableIcon only restyles the items and sets the flag
 * read by getDisable; onClick does not consult it.
 */
package com.my.file.free.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.globaldata.GlobalFileManager;
import com.my.file.free.ui.dialog.DeleteConfirmDialog;
import com.my.file.free.ui.dialog.MultiFilesDetailDialog;
import com.my.file.free.ui.dialog.RenameDialog;
import com.my.file.free.ui.dialog.SingleFileDetailDialog;
import com.my.file.free.util.ColorUtils;
import com.my.file.free.util.FileUtils;
import com.my.file.free.util.ScreenUtils;

import java.io.File;
import java.util.ArrayList;

import unnamed.FileClipboard;

public class BottomOperateBar extends CardView implements View.OnClickListener {

    private LinearLayout cutLayout;
    private LinearLayout copyLayout;
    private LinearLayout deleteLayout;
    private LinearLayout moreLayout;

    private ImageView cutIcon;
    private ImageView copyIcon;
    private ImageView deleteIcon;
    private ImageView moreIcon;

    private TextView cutText;
    private TextView copyText;
    private TextView deleteText;
    private TextView moreText;

    private Context context;
    private OperateBarListener listener;

    /**
     * Set only by setDisableIcon and returned by getDisable; false until setDisableIcon is first
     * called.
     */
    private boolean disabled;

    /**
     * showMoreMenu dismisses any earlier popup before replacing it; setVisibility, finalize and
     * the two popup item handlers dismiss it and set this back to null.
     */
    private PopupWindow popupWindow;

    public BottomOperateBar(Context context) {
        this(context, null);
    }

    public BottomOperateBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates common_operate_bar into this card so its items become children of the bar, then
     * starts hidden; that setVisibility(GONE) goes through the override below while popupWindow is
     * still null, so it only hides.
     */
    public BottomOperateBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        inflate(this.context, R.layout.common_operate_bar, this);

        setCardElevation(ScreenUtils.dpToPx(8));
        setRadius(0);

        setVisibility(GONE);
    }

    /**
     * Finds the four items with their icons and labels and makes this bar their click listener;
     * setDisableIcon and the click handling use these fields, which stay null until this has run.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        cutLayout = (LinearLayout)this.findViewById(R.id.ll_common_operate_bar_cut);
        copyLayout = (LinearLayout)this.findViewById(R.id.ll_common_operate_bar_copy);
        deleteLayout = (LinearLayout)this.findViewById(R.id.ll_common_operate_bar_delete);
        moreLayout = (LinearLayout)this.findViewById(R.id.ll_common_operate_bar_more);

        cutIcon = (ImageView) this.findViewById(R.id.cut_imag);
        copyIcon = (ImageView) this.findViewById(R.id.copy_imag);
        deleteIcon = (ImageView) this.findViewById(R.id.delete_imag);
        moreIcon = (ImageView) this.findViewById(R.id.more_imag);

        cutText = (TextView)this.findViewById(R.id.cut_tv);
        copyText = (TextView)this.findViewById(R.id.copy_tv);
        deleteText = (TextView)this.findViewById(R.id.delete_tv);
        moreText = (TextView)this.findViewById(R.id.more_tv);

        cutLayout.setOnClickListener(this);
        copyLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
        moreLayout.setOnClickListener(this);
    }


    /**
     * true shows the _tran icon set, a plain bottom_bar_item_normal_color background and the first
     * text colour; false restores the normal icons, the bottom_item_selector background and the
     * second text colour, and either branch records the choice in disabled.
     */
    public void setDisableIcon(boolean show){
        if (show) {
            cutIcon.setImageResource(R.drawable.ic_bottom_cut_tran);
            copyIcon.setImageResource(R.drawable.ic_bottom_copy_tran);
            deleteIcon.setImageResource(R.drawable.ic_bottom_delete_tran);
            moreIcon.setImageResource(R.drawable.ic_bottom_more_tran);

            cutLayout.setBackgroundResource(R.color.bottom_bar_item_normal_color);
            copyLayout.setBackgroundResource(R.color.bottom_bar_item_normal_color);
            deleteLayout.setBackgroundResource(R.color.bottom_bar_item_normal_color);
            moreLayout.setBackgroundResource(R.color.bottom_bar_item_normal_color);

            cutText.setTextColor(Color.parseColor("#A3A8B1"));
            copyText.setTextColor(Color.parseColor("#A3A8B1"));
            deleteText.setTextColor(Color.parseColor("#A3A8B1"));
            moreText.setTextColor(Color.parseColor("#A3A8B1"));

            disabled = true;
        }else {

            cutIcon.setImageResource(R.drawable.ic_bottom_cut);
            copyIcon.setImageResource(R.drawable.ic_bottom_copy);
            deleteIcon.setImageResource(R.drawable.ic_bottom_delete);
            moreIcon.setImageResource(R.drawable.ic_bottom_more);

            cutLayout.setBackgroundResource(R.drawable.bottom_item_selector);
            copyLayout.setBackgroundResource(R.drawable.bottom_item_selector);
            deleteLayout.setBackgroundResource(R.drawable.bottom_item_selector);
            moreLayout.setBackgroundResource(R.drawable.bottom_item_selector);

            cutText.setTextColor(Color.parseColor("#455164"));
            copyText.setTextColor(Color.parseColor("#455164"));
            deleteText.setTextColor(Color.parseColor("#455164"));
            moreText.setTextColor(Color.parseColor("#455164"));

            disabled = false;
        }

    }


    /**
     * Any state other than VISIBLE, INVISIBLE as well as GONE, closes the popup and clears the
     * field, so a later showMoreMenu builds a fresh one.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility != VISIBLE) {
            if (popupWindow != null) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }

        super.finalize();
    }

    public void setListener(OperateBarListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {

        // Guard shared by all four actions: with no listener, a null selection or an empty one, a
        // click does nothing. getSelectedFiles is called here twice and again inside each case, so
        // each case acts on whatever that last call returns.
        if (listener == null || listener.getSelectedFiles() == null || listener.getSelectedFiles().size() == 0) {
            return;
        }

        switch (v.getId()) {

            case R.id.ll_common_operate_bar_cut:

                ArrayList<File> cutFiles = listener.getSelectedFiles();
                // Cut and copy only store the list in FileClipboard and move no file here; the
                // Start callback fires first, then onCut or onCopied, back to back.
                FileClipboard.getInstance().setCutFiles(cutFiles);
                if (listener != null) {
                    listener.onCutStart();
                    listener.onCut();
                }
                break;

            case R.id.ll_common_operate_bar_copy:

                ArrayList<File> copiedFiles = listener.getSelectedFiles();
                FileClipboard.getInstance().setCopyFiles(copiedFiles);
                if (listener != null) {
                    listener.onCopyStart();
                    listener.onCopied();
                }
                break;

            case R.id.ll_common_operate_bar_delete:

                // Nothing is removed until the user confirms; onCancel only closes the dialog.
                DeleteConfirmDialog dialog = new DeleteConfirmDialog(listener.getActivity(), new DeleteConfirmDialog.DeleteConfirmListener() {
                    @Override
                    public void onConfirm(DeleteConfirmDialog dialog) {
                        dialog.dismiss();

                        if (BottomOperateBar.this.listener != null) {
                            // The selection is read again at confirm time, so the files deleted
                            // are those selected when the user confirms, not when the bar was
                            // tapped.
                            ArrayList<File> files = BottomOperateBar.this.listener.getSelectedFiles();

                            if (files != null) {
                                // Files are removed on disk before the media scan and before
                                // GlobalFileManager is told, with one path per file; e.g. two
                                // selected files give a paths array of length two.
                                FileUtils.deleteFiles(files);
                                ArrayList<String> filepaths = new ArrayList<>();
                                for (File file : files) {
                                    filepaths.add(file.getAbsolutePath());
                                }
                                String[] paths = filepaths.toArray(new String[files.size()]);
                                // Paths are collected before GlobalFileManager.deleteFiles runs.
                                // Null callbacks mean no scan result is waited for.
                                MediaScannerConnection.scanFile(TheApplication.getInstance(), paths, null, null);

                                GlobalFileManager.getInstance().deleteFiles(files, BottomOperateBar.this.listener.getListType());

                            }

                            // onDeleted fires after every confirm while a listener is set, even
                            // when the selection had become null and nothing was deleted.
                            BottomOperateBar.this.listener.onDeleted();
                        }
                    }

                    @Override
                    public void onCancel(DeleteConfirmDialog dialog) {
                        dialog.dismiss();
                    }
                });
                dialog.show();

                // onDeleteStart runs right after the dialog appears, before the user confirms or
                // cancels.
                if (listener != null) {
                    listener.onDeleteStart();
                }
                break;

            case R.id.ll_common_operate_bar_more:

                showMoreMenu();

                // onMoreShown fires even if showMoreMenu returned early without opening a popup,
                // for example when getActivity returned null.
                if (listener != null) {
                    listener.onMoreShown();
                }
                break;

            default:
                break;
        }
    }


    private void showMoreMenu() {
        if (listener == null || listener.getActivity() == null) {
            return;
        }

        ArrayList<File> files = listener.getSelectedFiles();
        if (files == null || files.size() <= 0) {
            return;
        }

        // More than one file picks the multi-file popup layout and exactly one picks the
        // single-file layout; e.g. three selected files inflate pop_mutli_file_operate_more.
        int resId = files.size() > 1 ? R.layout.pop_mutli_file_operate_more : R.layout.pop_single_file_operate_more;
        View pop = listener.getActivity().getLayoutInflater().inflate(resId, null);

        TextView detail = (TextView) pop.findViewById(R.id.tv_main_operate_more_detail);
        TextView rename = (TextView) pop.findViewById(R.id.tv_main_operate_more_rename);

        int width = (int) getResources().getDimension(R.dimen.popup_window_width);
        int margin = (int) getResources().getDimension(R.dimen.popup_window_margin_right);
        int top = (int) getResources().getDimension(R.dimen.popup_window_margin_target);

        if (popupWindow != null) {
            popupWindow.dismiss();
        }

        int popupWindowHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The fourth argument makes the popup focusable, so it takes focus while open.
        popupWindow = new PopupWindow(pop, width, popupWindowHeight, true);
        popupWindow.setTouchable(true);
        // Returning false passes every touch on to the popup's normal handling.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.setBackgroundDrawable(ColorUtils.getColorDrawable(listener.getActivity(), R.color.transparent));

        // From API 24 the popup is placed against the window's bottom-right corner, margin pixels
        // from the right and top plus the bar's height up from the bottom. Before that it drops
        // from the bar with an x offset that puts its right edge margin pixels from the bar's
        // right edge; e.g. a 1080-pixel bar, 480-pixel popup and 24-pixel margin give 1080 - 480 -
        // 24 = 576.
        if (Build.VERSION.SDK_INT >= 24) {
            popupWindow.showAtLocation(this, Gravity.BOTTOM | Gravity.RIGHT, margin, top + getHeight());
        }
        else {
            popupWindow.showAsDropDown(this, getWidth() - width - margin, top);
        }

        if (detail != null) {
            detail.getPaint().setAntiAlias(true);
            detail.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens the dialog first, then dismisses and clears the popup, then reports
                    // onDetailStart; the rename handler below follows the same order.
                    showDetailDialog();

                    if (popupWindow != null) {
                        popupWindow.dismiss();
                        popupWindow = null;
                    }

                    if (listener != null) {
                        listener.onDetailStart();
                    }
                }
            });
        }

        if (rename != null) {
            rename.getPaint().setAntiAlias(true);
            rename.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    showRenameDialog();

                    if (popupWindow != null) {
                        popupWindow.dismiss();
                        popupWindow = null;
                    }

                    if (listener != null) {
                        listener.onRenameStart();
                    }
                }
            });
        }
    }


    /**
     * Exactly one file gets the single-file dialog after an existence check with a toast; any
     * other count, zero included, gets the multi-file dialog with the whole list and no existence
     * check. showMoreMenu only opens with at least one file, but the list is read again here.
     */
    private void showDetailDialog() {
        if (listener == null) {
            return;
        }

        ArrayList<File> files = listener.getSelectedFiles();
        if (files == null || listener.getActivity() == null) {
            return;
        }

        if (files.size() == 1) {
            File file = files.get(0);
            if (file == null || !file.exists()) {
                ScreenUtils.showToast(context, context.getString(R.string.common_file_not_exist));
                return;
            }

            SingleFileDetailDialog dialog = new SingleFileDetailDialog(listener.getActivity(), files.get(0), new SingleFileDetailDialog.SingleFileDetailListener() {
                @Override
                public void onConfirm(SingleFileDetailDialog detailDialog) {
                    detailDialog.dismiss();
                }
            });
            dialog.show();
        }
        else {
            MultiFilesDetailDialog dialog = new MultiFilesDetailDialog(listener.getActivity(), files, new MultiFilesDetailDialog.MultiFilesDetailListener() {
                @Override
                public void onConfirm(MultiFilesDetailDialog detailDialog) {
                    detailDialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Rename needs exactly one selected file; any other count returns silently, and a file no
     * longer on disk shows the not-exist toast instead.
     */
    private void showRenameDialog() {
        if (listener == null || listener.getActivity() == null) {
            return;
        }

        ArrayList<File> files = listener.getSelectedFiles();
        if (files == null || files.size() != 1) {
            return;
        }

        File file = files.get(0);
        if (!file.exists()) {
            ScreenUtils.showToast(context, context.getString(R.string.common_file_not_exist));
            return;
        }

        RenameDialog dialog = new RenameDialog(listener.getActivity(), file, new RenameDialog.RenameListener() {
            @Override
            public void onRenamed(RenameDialog renameDialog, String oldFilePath, String newFileName, boolean success) {
                // The global file list is updated when the rename succeeded and both names are
                // non-empty. onRenamed fires in every case.
                if (success && !TextUtils.isEmpty(oldFilePath) && !TextUtils.isEmpty(newFileName)) {
                    GlobalFileManager.getInstance().renameFile(oldFilePath, new File(newFileName));
                }

                // The listener hears of it before the dialog is dismissed.
                if (listener != null) {
                    listener.onRenamed();
                }
                renameDialog.dismiss();
            }

            @Override
            public void onCancel(RenameDialog renameDialog) {
                renameDialog.dismiss();
            }
        });
        dialog.show();
    }

    public boolean getDisable(){
        return  disabled;
    }


    /**
     * Implemented by the screen that owns the selection. Callbacks come per action: onCutStart
     * then onCut, onCopyStart then onCopied, onDeleteStart when the dialog shows then onDeleted on
     * confirm, onMoreShown, then onDetailStart or onRenameStart from the popup and onRenamed when
     * a rename finishes.
     */
    public interface OperateBarListener {

        ArrayList<File> getSelectedFiles();

        /**
         * Passed only to GlobalFileManager.deleteFiles together with the deleted files.
         */
        int getListType();

        /**
         * Hosts the delete, detail and rename dialogs and inflates the popup; a null activity
         * stops the more menu, detail and rename before anything is shown.
         */
        Activity getActivity();

        void onCopyStart();

        void onCutStart();

        void onRenamed();

        void onDeleted();

        void onCopied();

        void onCut();

        void onDeleteStart();

        void onMoreShown();

        void onRenameStart();

        void onDetailStart();
    }
}
