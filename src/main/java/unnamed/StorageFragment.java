/*
 * Displays the contents of a storage folder as a list or a grid, with a breadcrumb bar, a bottom
 * operations bar, a paste/cancel strip and a popup for picking a storage root.
 * StoragePresenterImpl, created in onCreate, holds the state. It pushes files through
 * onFilesReady, switches layout through showGridStyle and showListStyle, and reports mode changes
 * through onModeChanged and exitSelectionMode. The fragment passes taps, long presses, crumb
 * clicks, the back key and EventBus events back to it. The two row adapters share the
 * BaseStorageAdapter base, the static sSelectionMode flag that decides whether check icons show,
 * and a soft reference to the presenter, whose getRoots() list marks storage root rows. The
 * adapters bound in onCreateView are built in onCreate, which the fragment lifecycle runs first,
 * and selection progress is broadcast as ProgressState events unless the fragment was opened from
 * a category.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.my.file.free.BaseFragment;
import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.home.MainActivity;
import com.my.file.free.ui.dialog.SpaceNotEnoughDialog;
import com.my.file.free.ui.widget.BottomOperateBar;
import com.my.file.free.ui.widget.CommonStatusView;
import com.my.file.free.ui.widget.HorizontalListView;
import com.my.file.free.util.imageloader.ImageLoader2;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements FileTask, the callbacks the presenter drives, and OnKeyListener so the root view can
 * route the back key into onKey.
 */
public class StorageFragment extends BaseFragment implements
        FileListContract.FileTask,
        View.OnKeyListener {

    /**
     * Static, so it is shared by every instance of this fragment and by both adapters, which read
     * it to decide whether non-root rows show a check icon. A long press while browsing sets it,
     * and exitSelectionMode or a long press in another mode clears it.
     */
    private static boolean sSelectionMode = false;
    /**
     * True when the arguments carry from_category. In that case no ProgressState is posted, the
     * path picker opens at once, and dismissing the picker finishes the host activity.
     */
    private boolean fromCategory = false;
    private StorageListAdapter mAdapter;
    private GridAdapter mGridAdapter;
    private ListView mListView;
    private GridView mGridView;
    private ImageView mSwitcher;
    private HorizontalListView mListBarTitle;
    private BottomOperateBar mBottomBar;
    private LinearLayout mSecondContainer;
    /**
     * Most handlers below null-check this before use, because it is only assigned in onCreate.
     */
    private FileListContract.FileListView mPresenter;
    private CommonStatusView mStatusView;
    /**
     * Told after a paste or cancel tap, in each case after the presenter has been told. It is
     * cleared in onDestroy.
     */
    private ActionListener mActionListener;
    /**
     * Rebuilt on every tap of the path button. Any previous instance still showing is dismissed
     * first.
     */
    private PopupWindow popupWindow;
    /**
     * Shows which root was last chosen from the popup: the phone icon for the first root and the
     * SD card icon for the second.
     */
    private ImageView current;
    private TextView topTv;
    private TextView bottomTv;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created first because both adapter constructors read its getRoots()
        // list. The EventBus and ImageLoader2 registrations made here are undone in onDestroy.
        mPresenter = new StoragePresenterImpl(this, new FragmentContextProvider(this));
        mPresenter.restoreState(getArguments());
        mAdapter = new StorageListAdapter(getActivity(), mPresenter);
        mGridAdapter = new GridAdapter(getActivity(), mPresenter);
        // Subscribes the four @Subscribe handlers, all on the main thread. The matching unregister
        // call is the first step of onDestroy.
        EventBus.getDefault().register(this);
        // init runs with the application context before getInstance is used. register(this) is
        // paired with the unregister call in onDestroy.
        ImageLoader2.init(getActivity().getApplicationContext());
        ImageLoader2.getInstance().register(this);
    }

    @Subscribe(threadMode=ThreadMode.MAIN)
    public void browerActivityFinish(BrowserFinishEvent boxString) {
        if(mPresenter != null) {
            mPresenter.exitMode();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mPresenter != null) {
            mPresenter.refresh();
        }
        mListView.setAdapter(mAdapter);
        mGridView.setAdapter(mGridAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_main_storage, container, false);
        // Making the root focusable in touch mode and giving it focus lets it receive key events,
        // so the back key reaches onKey.
        root.setFocusableInTouchMode(true);
        root.requestFocus();
        root.setOnKeyListener(this);

        mStatusView = (CommonStatusView) root.findViewById(R.id.status);
        // This message and icon become visible only when onFilesReady receives an empty list.
        mStatusView
                .setStatus(
                        getActivity().getResources().getString(R.string.empty_folder),
                        R.drawable.ic_empty_nolargefiles);

        mSwitcher = (ImageView) root.findViewById(R.id.iv_main_storage_style_switcher);
        if (mSwitcher != null) {
            mSwitcher.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the current style (selected means grid, see showGridStyle), not the
                    // one being switched to.
                    boolean old = mSwitcher.isSelected();
                    if (mPresenter != null) {
                        mPresenter.switchStyle(old);
                    }
                }
            });
        }
        mListBarTitle = (HorizontalListView) root
                .findViewById(R.id.lv_dirs);
        // Crumb items are PathAdapter segments, which are Strings. The first segment is a root's
        // display name, not its path, so onCrumbClick receives display text.
        mListBarTitle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HorizontalListView list = (HorizontalListView) parent;
                ListAdapter adapter = list.getAdapter();
                String word = (String) adapter.getItem(position);
                if (mPresenter != null) {
                    mPresenter.onCrumbClick(word);
                }
            }
        });

        mListView = (ListView) root.findViewById(R.id.lv_main_storage_list);
        mListView.setAdapter(mAdapter);
        mGridView = (GridView) root.findViewById(R.id.gv_main_storage_grid);
        mGridView.setAdapter(mGridAdapter);

        mBottomBar = (BottomOperateBar) root
                .findViewById(R.id.bottom_operate_bar_container);
        // The bar pulls the selection and the list type from the presenter. Copy, cut, rename and
        // delete are forwarded to the presenter, while the remaining callbacks only report a
        // statistics id.
        mBottomBar.setListener(new BottomOperateBar.OperateBarListener() {
            @Override
            public ArrayList<File> getSelectedFiles() {
                if (mPresenter != null) {
                    return mPresenter.getSelectedFiles();
                }
                // Without a presenter the bar receives null instead of a list.
                return null;
            }

            @Override
            public int getListType() {
                return mPresenter.getFileType();
            }

            @Override
            public Activity getActivity() {
                return StorageFragment.this.getActivity();
            }

            @Override
            public void onCopyStart() {
                // Each of the four operations that change files first records action 3 with
                // RateManager and then calls the presenter.
                RateManager.getInstance().recordAction(3);
                if (mPresenter != null) {
                    mPresenter.startCopy();
                }
            }

            @Override
            public void onCutStart() {
                RateManager.getInstance().recordAction(3);
                if (mPresenter != null) {
                    mPresenter.startCut();
                }
            }

            @Override
            public void onRenamed() {
                RateManager.getInstance().recordAction(3);
                if (mPresenter != null) {
                    mPresenter.onRenamed();
                }
            }

            @Override
            public void onDeleted() {
                RateManager.getInstance().recordAction(3);
                if (mPresenter != null) {
                    mPresenter.onDeleted();
                }
            }

            @Override
            public void onCopied() {
                // Reports only a statistics event with this operation id. The presenter is not
                // called.
                StatisticsBean bean = StatisticsBean.create();
                bean.operateId = "c000_stor_copy";
                StatisticsReporter.reportStatistics(bean);
            }

            @Override
            public void onCut() {
                StatisticsBean bean = StatisticsBean.create();
                bean.operateId = "c000_stor_cut";
                StatisticsReporter.reportStatistics(bean);
            }

            @Override
            public void onDeleteStart() {
                StatisticsBean bean = StatisticsBean.create();
                bean.operateId = "c000_stor_delete";
                StatisticsReporter.reportStatistics(bean);
            }

            @Override
            public void onMoreShown() {
                StatisticsBean bean = StatisticsBean.create();
                bean.operateId = "c000_stor_more";
                StatisticsReporter.reportStatistics(bean);
            }

            @Override
            public void onRenameStart() {
                StatisticsBean bean = StatisticsBean.create();
                bean.operateId = "c000_stor_rename";
                StatisticsReporter.reportStatistics(bean);
            }

            @Override
            public void onDetailStart() {
                StatisticsBean bean = StatisticsBean.create();
                bean.operateId = "c000_stor_detail";
                StatisticsReporter.reportStatistics(bean);
            }
        });
        // The strip that holds the cancel and paste buttons. This fragment only ever hides it, in
        // onModeChanged for select mode and in exitSelectionMode.
        mSecondContainer = (LinearLayout) root.findViewById(R.id.ll_main_bottom_operate_second_container);
        if (mSecondContainer != null) {
            TextView cancelView = (TextView) mSecondContainer
                    .findViewById(R.id.tv_main_bottom_operate_second_container_cancel);
            if (cancelView != null) {
                TextPaint tp = cancelView.getPaint();
                tp.setAntiAlias(true);// 抗锯齿
                cancelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The presenter cancels the pending paste before the outer listener hears
                        // about it.
                        if (mPresenter != null) {
                            mPresenter.cancelPaste();
                        }
                        if (mActionListener != null) {
                            mActionListener.onCancel();
                        }
                    }
                });
            }
            TextView pasteView = (TextView) mSecondContainer
                    .findViewById(R.id.tv_main_bottom_operate_second_container_paste);
            if (pasteView != null) {
                TextPaint tp = pasteView.getPaint();
                tp.setAntiAlias(true);// 抗锯齿
                pasteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Records the same action 3 as the other file operations, then pastes
                        // through the presenter, then tells the action listener.
                        RateManager.getInstance().recordAction(3);
                        if (mPresenter != null) {
                            mPresenter.paste();
                        }
                        if (mActionListener != null) {
                            mActionListener.onPaste();
                        }
                    }
                });
            }
        }
        final View selectPath=root.findViewById(R.id.iv_select_path);
        current= (ImageView) root.findViewById(R.id.iv_current);
        selectPath.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    // The storage picker opens only while browsing.
                    if (mPresenter == null || mPresenter.getMode() == StoragePresenterImpl.MODE_BROWSE) {
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                        // A new popup is built on each tap, so the click listeners below capture
                        // the root files that are current at that moment.
                        popupWindow = new PopupWindow(getActivity());
                        View view = View.inflate(getContext(), R.layout.pop_select_path, null);
                        topTv= (TextView) view.findViewById(R.id.tv_top_path);
                        bottomTv= (TextView) view.findViewById(R.id.tv_bottom_path);
                        final View llTop=view.findViewById(R.id.ll_top);
                        final View llBottom=view.findViewById(R.id.ll_bottom);
                        popupWindow.setContentView(view);
                        popupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        // 设置popWindow成功点击其他地方会消失
                        popupWindow.setOutsideTouchable(true);
                        popupWindow.setFocusable(true);
                        // Works on a copy, so the remove(0) calls below leave the presenter's
                        // roots list untouched. The first root is offered as internal storage and
                        // a second root under its folder name. Any further roots are not offered,
                        // and with no roots at all the popup is never shown.
                        ArrayList<File> fs = new ArrayList(mPresenter.getRoots());
                        if (fs.size() > 0) {
                            final File topFile=fs.remove(0);
                            // Both rows start hidden and are shown again only for a non-null root,
                            // so a null entry leaves its row hidden.
                            topTv.setVisibility(View.GONE);
                            bottomTv.setVisibility(View.GONE);
                            llBottom.setVisibility(View.GONE);
                            llTop.setVisibility(View.GONE);
                            if (topFile != null) {
                                topTv.setText(R.string.main_internal_storage);
                                topTv.setVisibility(View.VISIBLE);
                                llTop.setVisibility(View.VISIBLE);
                                topTv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The popup is dismissed and the current-root icon updated
                                        // before the presenter opens the chosen root.
                                        popupWindow.dismiss();
                                        current.setImageResource(R.drawable.ic_phone);
                                        mPresenter.open(topFile,new Object());
                                    }
                                });
                            }
                            if (fs.size() > 0) {
                                final File bottomFile=fs.remove(0);
                                if (bottomFile != null) {
                                    bottomTv.setText(bottomFile.getName());
                                    bottomTv.setVisibility(View.VISIBLE);
                                    llBottom.setVisibility(View.VISIBLE);
                                    bottomTv.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            popupWindow.dismiss();
                                            current.setImageResource(R.drawable.ic_sdcard);
                                            mPresenter.open(bottomFile,new Object());
                                        }
                                    });
                                }
                            }
                            // The popup is anchored below the path button. This is reached only
                            // when at least one root exists.
                            popupWindow.showAsDropDown(selectPath);
                        }
                    }
                }
            }
        });
        // Opened from a category, the fragment skips normal browsing and shows the path picker
        // straight away.
        if (getArguments() != null && getArguments().getBoolean("from_category")) {
            fromCategory = true;
            showStorageDialog();
        }
        return root;
    }
    @Subscribe(threadMode=ThreadMode.MAIN)
    public void selectAll(SelectAllEvent all) {
        if(mPresenter!=null) {
            mPresenter.toggleSelectAll();
        }
    }

    @Subscribe(threadMode=ThreadMode.MAIN)
    public void clearAll(ClearAllEvent clear) {
        if (mPresenter != null) {
            mPresenter.exitMode();
        }
    }

    @Subscribe(threadMode=ThreadMode.MAIN)
    public void updateTab(IntBox i) {
        if(i.value==2) {
            if(mBottomBar.getVisibility()==View.VISIBLE) {
                postSelectionChanged(true);
            }
        }
    }

    /**
     * Called only when fromCategory has just been set, so the postSelectionState call posts
     * nothing. Only dismissal is handled: it finishes the host activity whether or not the dialog
     * was cancelable. The listener is attached after the dialog is shown.
     */
    private void showStorageDialog() {
        postSelectionState();
        PathPickerDialog storageDialog = new PathPickerDialog();
        Dialog dialog = storageDialog.init((AppCompatActivity) getActivity(),
                getArguments()).buildDialog();
        dialog.show();
        storageDialog.setListener(new PathPickerListener() {
            @Override
            public void onConfirmed() {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onFolderCreated() {

            }

            @Override
            public void onDismissed(boolean cancelable) {
                getActivity().finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPresenter != null) {
            mPresenter.onDataChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPresenter != null) {
            mPresenter.notifyDataChanged();
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (mPresenter != null) {
            mPresenter.destroy();
        }
        mActionListener = null;
        ImageLoader2.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            FragmentActivity activity = getActivity();
            if (activity instanceof MainActivity) {
                boolean handled = ((MainActivity) activity).handleBackPress();
                if (handled) {
                    return true;
                }
            }
            if (mPresenter.exitMode()) {
                return true;
            }
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).showCategoryTab();
                return true;
            }
            // Reached only when the host is not a MainActivity. Any exception, for example from a
            // crumb bar that has no adapter before showPathCrumbs first runs, falls through to
            // return false.
            try {
                ListAdapter lAdapt = mListBarTitle.getAdapter();
                int count = lAdapt.getCount();
                // Moves up only while the bar holds more segments than the presenter's minimum.
                // For example, if that minimum is 1, the crumbs Internal and DCIM give a count of
                // 2, so goUp runs and the key is consumed.
                if (count > mPresenter.getMinCrumbCount()) {
                    String word = (String) lAdapt.getItem(count - 2);
                    if (mPresenter != null) {
                        FlashLog.debug(" mPresenter.onClickPath(word);", word);
                        mPresenter.goUp();
                    }
                    return true;
                }
            } catch (Exception e) {
            }
        }

        return false;
    }

    @Override
    public void onPrepare() {
        mAdapter.notifyDataSetChanged();
        mGridAdapter.notifyDataSetChanged();
    }

    @Override
    public void postSelectionState() {
        postSelectionChanged(true);
    }

    /**
     * Paste mode opens the path picker. Select mode shows the bottom bar, with its icons disabled
     * while nothing is selected, and hides the paste/cancel container. Browse mode changes nothing.
     */
    @Override
    public void onModeChanged() {
        if (mPresenter != null) {
            int mode = mPresenter.getMode();
            if (mode == StoragePresenterImpl.MODE_PASTE) {
                postSelectionState();
                // Paste mode reuses the path picker. Confirming pastes, creating a folder is
                // reported to the presenter, and both cancelling and a cancelable dismissal return
                // to select mode.
                PathPickerDialog storageDialog = new PathPickerDialog();
                Dialog dialog = storageDialog.init((AppCompatActivity) getActivity(),
                        getArguments()).buildDialog();
                dialog.show();
                storageDialog.setListener(new PathPickerListener() {
                    @Override
                    public void onConfirmed() {
                        mPresenter.onPasted();
                    }

                    @Override
                    public void onCancelled() {
                       mPresenter.enterSelectMode();
                    }

                    @Override
                    public void onFolderCreated() {
                       mPresenter.onFolderCreated();
                    }

                    @Override
                    public void onDismissed(boolean cancelable) {
                        if (cancelable) {
                            mPresenter.enterSelectMode();
                        }
                    }
                });
            } else if (mode == StoragePresenterImpl.MODE_SELECT) {
                // The operation icons stay disabled while the selection is empty. They are enabled
                // again through enableActions.
                mBottomBar.setDisableIcon(mPresenter.isSelectionEmpty());
                mBottomBar.setVisibility(View.VISIBLE);
                mSecondContainer.setVisibility(View.GONE);
                postSelectionChanged(true);
            }
        }
    }

    /**
     * selectedCount is the number of selected files and totalCount is the presenter's shown count,
     * so getSelectedFiles() must not return null here. Nothing is posted when the fragment was
     * opened from a category.
     */
    private void postSelectionChanged(boolean done) {
        Log.d("AAA","走了可"+fromCategory);
        if(!fromCategory) {
            ProgressState state = new ProgressState();
            state.done = done;
            state.selectedCount = mPresenter.getSelectedFiles().size();
            state.totalCount = mPresenter.getShownCount();
            EventBus.getDefault().post(state);
        }
    }

    @Override
    public void exitSelectionMode(int progress) {
        mBottomBar.setVisibility(View.GONE);
        mSecondContainer.setVisibility(View.GONE);
        setSelectMode(false);
        if (!fromCategory) {
            ProgressState state = new ProgressState();
            state.done = false;
            EventBus.getDefault().post(state);
        }
    }

    @Override
    public void onFilesReady(List<File> files, File parentFolder) {
        if (files != null) {
            if (files.size() == 0) {
                mStatusView.setVisibility(View.VISIBLE);
            } else {
                mStatusView.setVisibility(View.GONE);
            }
            mAdapter.setItems(files);
            mGridAdapter.setItems(files);
            if (parentFolder != null) {
                showPathCrumbs(parentFolder);
            }
        } else {
            mAdapter.clearItems();
            mGridAdapter.clearItems();
        }
    }

    @Override
    public void showNotEnoughSpace(long needMoreSize) {
        new SpaceNotEnoughDialog(getActivity(), needMoreSize, new SpaceNotEnoughDialog.SpaceNotEnoughListener() {
            @Override
            public void onConfirm(SpaceNotEnoughDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onCancel(SpaceNotEnoughDialog dialog) {
                dialog.dismiss();
            }
        }).show();
    }

    @Override
    public void showGridStyle() {
        if (mGridView != null && mListView != null && mSwitcher != null) {
            mGridView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            mGridAdapter.notifyDataSetChanged();
            mSwitcher.setSelected(true);
        }
    }

    @Override
    public void showListStyle() {
        if (mGridView != null && mListView != null && mSwitcher != null) {
            mGridView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            mAdapter.notifyDataSetChanged();
            mSwitcher.setSelected(false);
        }
    }

    @Override
    public void enableActions() {
        // Clears the bottom bar's disable flag, which isActionsDisabled reads back.
        mBottomBar.setDisableIcon(false);
    }

    @Override
    public void disableActions() {
        mBottomBar.setDisableIcon(true);
    }

    /**
     * Reads the bottom bar's disable flag, which enableActions clears and disableActions sets.
     */
    @Override
    public boolean isActionsDisabled() {
        return mBottomBar.getDisable();
    }

    public void setActionListener(ActionListener listener) {
        mActionListener = listener;
    }

    private void showPathCrumbs(File path) {
        // Builds the crumb segments by swapping the first matching root's path for its display
        // name and splitting on the separator. A root matches if its path occurs anywhere in the
        // current path. For example, with internal root /storage/emulated/0, the path
        // /storage/emulated/0/DCIM/Camera becomes the internal storage label followed by
        // /DCIM/Camera, giving three segments.
        if (mPresenter != null) {
            String[] layers;
            ArrayList<File> roots = mPresenter.getRoots();
            String strPath = "";

            if (roots != null && roots.size() > 0) {
                int count = roots.size();
                for (int i = 0; i < count; i++) {
                    String currentPath = path.getAbsolutePath();
                    String rootPath = roots.get(i).getAbsolutePath();
                    // The break keeps the first root in list order that matches. A non-internal
                    // root is named by its last path element, so /storage/sd1/Music becomes
                    // sd1/Music.
                    if (currentPath.indexOf(rootPath) != -1) {
                        String replaceName = null;
                        if (com.my.file.free.util.FileUtils.isInternalStorage(getActivity(), rootPath)) {
                            replaceName = getString(R.string.main_internal_storage);
                        } else {
                            File file = new File(roots.get(i).getAbsolutePath());
                            replaceName = file.getName();
                        }
                        strPath = currentPath.replace(rootPath,
                                replaceName);
                        break;
                    }
                }

            }
            // If no root matched, strPath is still empty, and splitting an empty string gives a
            // single empty segment. The bar then shows one blank crumb.
            layers = strPath.split(File.separator);
            mListBarTitle.setVisibility(View.VISIBLE);
            mListBarTitle.setAdapter(new PathAdapter(Arrays.asList(layers)));
            // Posted, so the scroll runs after the bar has laid out its new adapter. The
            // Integer.MAX_VALUE offset aims at the end of the bar, where the current folder's
            // segment sits.
            mListBarTitle.post(new Runnable() {
                @Override
                public void run() {
                    mListBarTitle.scrollTo(Integer.MAX_VALUE);
                }
            });
        }
    }

    private void setSelectMode(boolean selectMode) {
        // The adapters are refreshed only when the flag actually changes. Setting the same value
        // twice costs nothing.
        if(selectMode != sSelectionMode) {
            sSelectionMode = selectMode;
            mAdapter.notifyDataSetChanged();
            mGridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Lets the owner hear about taps on the paste and cancel strip. It is set through
     * setActionListener.
     */
    public interface ActionListener {
        void onCancel();
        void onPaste();
    }

    /**
     * Holds the rows, prunes missing files, loads icons and recognises root rows for both layouts.
     * Each change to the items list is made while synchronized on the adapter.
     */
    private static abstract class BaseStorageAdapter extends BaseAdapter {
        /**
         * setItems replaces this by reference, so after onFilesReady it is the same list in both
         * adapters.
         */
        List<File> items = new ArrayList<>();
        List<File> selectedFiles;
        com.my.file.free.util.images.ImageFetcher imageLoader;
        int iconSize;

        /**
         * The context must be a FragmentActivity or the cast throws. files is kept by reference as
         * selectedFiles, and containsPath searches it. Both adapters pass the presenter's
         * getRoots() here, so a match marks a storage root row. iconSize is 30dp in pixels, for
         * example 90 px at density 3.0.
         */
        BaseStorageAdapter(Context context, List<File> files) {
            iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    30, context.getResources().getDisplayMetrics());
            imageLoader = com.my.file.free.util.images.ImageLoaderFactory.create((FragmentActivity) context, iconSize, R.drawable.file_type_photo);
            selectedFiles = files;
        }

        void clearItems() {
            // Empties the list in place. After setItems this is the shared list, so the other
            // adapter and the caller lose their entries too.
            synchronized (this) {
                items.clear();
            }
            notifyDataSetChanged();
        }

        @Override
        public void notifyDataSetChanged() {
            if (items != null && items.size() > 0) {
                synchronized (this) {
                    for (int i = items.size() - 1; i >= 0; i--) {
                        if (!items.get(i).exists()) {
                            items.remove(i);
                        }
                    }
                }
            }
            super.notifyDataSetChanged();
        }

        public File getFile(int position) {
            // Positions at or past the end give null instead of an exception.
            if (items != null && items.size() > position) {
                return items.get(position);
            }
            return null;
        }

        public List<File> getImageFiles(int position) {
            // position serves only as a bounds check. The result is every image in the current
            // items, in list order, chosen by the MIME type of the extension. For example, a.jpg,
            // b.txt and c.png give [a.jpg, c.png].
            List<File> imgfiles = new ArrayList<>();
            if (items != null && items.size() > position) {
                for (File sampleFile : items) {
                    if (sampleFile != null) {
                        String extension = FileNameUtils.getExtension(sampleFile.getName());
                        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                        if (!TextUtils.isEmpty(mimeType) && mimeType.startsWith("image/")) {
                            imgfiles.add(sampleFile);
                        }
                    }
                }
            }
            return imgfiles;
        }

        @Override
        public Object getItem(int position) {
            return getFile(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        void setItems(List<File> items) {
            synchronized (this) {
                this.items = items;
            }
            notifyDataSetChanged();
        }

        void loadThumbnail(final String filePath, ImageView iconView) {
            // Chooses the loader by the type id from FileUtils. Id 4 goes to ImageLoader2 with
            // app_icon as fallback, id 1 to a plain Glide bitmap, and id 2 to a center-cropped,
            // watermarked Glide bitmap with a placeholder and no disk cache. Any other id gets a
            // fixed small icon.
            int fileType = com.my.file.free.util.FileUtils.getDocumentTypeId(filePath);
            switch (fileType) {
                case 4: {
                    ImageLoader2.getInstance().displayIcon(filePath, iconView, R.drawable.app_icon);
                    break;
                }
                case 1: {
                    com.bumptech.glide.Glide.with(TheApplication.getInstance()).load(new File(filePath)).asBitmap().into(iconView);
                    break;
                }
                case 2: {
                    com.bumptech.glide.Glide.with(TheApplication.getInstance()).load(new File(filePath)).asBitmap().transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(TheApplication.getInstance()), new com.my.file.free.ui.view.WatermarkTransformation(TheApplication.getInstance())}).placeholder(R.drawable.icon_video_folder).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.NONE).into(iconView);
                    break;
                }
                default: {
                    iconView.setImageResource(com.my.file.free.util.FileUtils.getTypeIconSmall(fileType));
                    break;
                }
            }
        }

        boolean containsPath(String path) {
            // Compares exact absolute paths, so a folder inside a root does not match, only the
            // root itself. A null or empty list always gives false.
            if (selectedFiles != null && selectedFiles.size() > 0) {
                Iterator<File> files = selectedFiles.iterator();
                while(files.hasNext()) {
                    File f = files.next();
                    if(path.equals(f.getAbsolutePath())) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    private static class ListHolder {
        ImageView icon;
        TextView name;
        TextView sizeText;
        TextView description;
        ImageView checkIcon;
    }

    private static class GridHolder {
        ImageView icon;
        TextView name;
        ImageView checkIcon;
    }

    /**
     * Grid rows show only an icon, a name and a check icon. The presenter is held through a
     * SoftReference, so listeners are attached only while it is still reachable.
     */
    private static class GridAdapter extends BaseStorageAdapter {
        SoftReference<FileListContract.FileListView> presenterRef;

        GridAdapter(Context context, FileListContract.FileListView presenter) {
            super(context, presenter == null ? null : presenter.getRoots());
            presenterRef = new SoftReference<>(presenter);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (parent != null && parent.getContext() != null) {
                final GridHolder holder;
                Context context = parent.getContext();
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_main_storage_grid_style, null);
                    holder = new GridHolder();
                    holder.icon = (ImageView) convertView.findViewById(R.id.iv_main_storage_style_grid_item_icon);
                    holder.name = (TextView) convertView.findViewById(R.id.tv_main_storage_style_grid_item_name);
                    holder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_main_storage_style_grid_item_selected);
                    convertView.setTag(holder);
                } else {
                    holder = (GridHolder) convertView.getTag();
                    // A reused row may carry a background from an earlier bind, so it is reset
                    // here.
                    holder.icon.setBackgroundResource(0);
                }

                final File file = getFile(position);
                if (containsPath(file.getAbsolutePath())) {
                    // Root rows use INVISIBLE rather than GONE, so the grid cell keeps its space.
                    // They show the internal storage label or the folder name in upper case, for
                    // example SD1 for /storage/sd1.
                    holder.checkIcon.setVisibility(View.INVISIBLE);
                    boolean isInternal = com.my.file.free.util.FileUtils.isInternalStorage(context, file.getAbsolutePath());
                    String name = isInternal ? context.getString(R.string.main_internal_storage) : file.getName().toUpperCase();
                    holder.name.setText(name);
                } else {
                    holder.checkIcon.setVisibility(sSelectionMode ? View.VISIBLE : View.GONE);
                    holder.name.setText(file.getName());
                }
                if (file.isDirectory()) {
                    if (containsPath(file.getAbsolutePath())) {
                        boolean isInternal = com.my.file.free.util.FileUtils.isInternalStorage(context, file.getAbsolutePath());
                        holder.icon.setImageResource(isInternal ? R.drawable.img_phone_storage : R.drawable.img_sdcard_storage);

                    } else {
                        holder.icon.setImageResource(R.drawable.file_type_folder);
                    }
                } else {
                    loadThumbnail(file.getAbsolutePath(), holder.icon);
                }
                // The check state is taken from the presenter on every bind, so a recycled view
                // never keeps an earlier row's state.
                if (presenterRef != null && presenterRef.get() != null) {
                    if (presenterRef.get().isSelected(file)) {
                        holder.checkIcon.setSelected(true);
                    } else {
                        holder.checkIcon.setSelected(false);
                    }
                    holder.checkIcon.setTag(position);
                    holder.checkIcon.setTag(position);
                    // Listeners are rebuilt on every bind so they capture this row's position and
                    // file. A long press on a non-root row while browsing enters selection mode
                    // and toggles this row. In selection or paste mode, a long press leaves that
                    // mode. Either way the press is consumed.
                    convertView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (!containsPath(file.getAbsolutePath()) && presenterRef != null
                                    && presenterRef.get() != null) {
                                int mode = presenterRef.get().getMode();
                                if (mode == StoragePresenterImpl.MODE_BROWSE) {
                                    presenterRef.get().enterSelectMode();
                                    // Setting the static flag directly makes both adapters show
                                    // check icons from their next bind. The notify that follows
                                    // triggers that bind.
                                    sSelectionMode = true;
                                    if (mode == StoragePresenterImpl.MODE_SELECT || mode == StoragePresenterImpl.MODE_BROWSE) {
                                        final boolean currentChecked = holder.checkIcon.isSelected();
                                        holder.checkIcon.setSelected(!currentChecked);
                                        File sampleFile = getFile(position);
                                        presenterRef.get().toggleSelection(sampleFile);
                                    }
                                    notifyDataSetChanged();
                                } else {
                                    sSelectionMode = false;
                                    presenterRef.get().exitMode();
                                    notifyDataSetChanged();
                                }
                            }
                            return true;
                        }
                    });
                    // Taps beyond the current count are ignored, since pruning may have shortened
                    // items. While check icons are showing, a tap toggles this row only outside
                    // paste mode. Otherwise the tap hands the file to the presenter together with
                    // the folder's image files.
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (getCount() > position) {
                                if (holder.checkIcon.getVisibility() == View.VISIBLE) {
                                    if (presenterRef != null && presenterRef.get() != null) {
                                        int mode = presenterRef.get().getMode();
                                        if (mode == StoragePresenterImpl.MODE_SELECT || mode == StoragePresenterImpl.MODE_BROWSE) {
                                            final boolean currentChecked = holder.checkIcon.isSelected();
                                            holder.checkIcon.setSelected(!currentChecked);
                                            File sampleFile = getFile(position);
                                            presenterRef.get().toggleSelection(sampleFile);
                                        }
                                    }
                                } else {
                                    if (presenterRef.get() != null) {
                                        File sampleFile = getFile(position);
                                        presenterRef.get().onItemClick(getImageFiles(position), holder, sampleFile);
                                    }
                                }
                            }
                        }
                    });
                }
            }
            return convertView;
        }
    }

    /**
     * Same binding and input rules as GridAdapter. List rows also show a size or item-count text
     * and a last-modified description.
     */
    private static class StorageListAdapter extends BaseStorageAdapter {
        SoftReference<FileListContract.FileListView> presenterRef;

        StorageListAdapter(Context context, FileListContract.FileListView presenter) {
            super(context, presenter == null ? null : presenter.getRoots());
            presenterRef = new SoftReference<>(presenter);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (parent != null && parent.getContext() != null) {
                final ListHolder holder;
                Context context = parent.getContext();
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_main_storage_list_style, null);
                    holder = new ListHolder();
                    holder.icon = (ImageView) convertView.findViewById(R.id.iv_main_storage_style_list_item_icon);
                    holder.name = (TextView) convertView.findViewById(R.id.tv_main_storage_style_list_item_name);
                    holder.description = (TextView) convertView.findViewById(R.id.tv_main_storage_style_list_item_desc);
                    holder.sizeText = (TextView) convertView.findViewById(R.id.tv_main_storage_style_list_item);
                    holder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_main_storage_style_list_item_selected);
                    convertView.setTag(holder);
                } else {
                    holder = (ListHolder) convertView.getTag();
                    holder.icon.setBackgroundResource(0);
                }

                final File file = getFile(position);
                if (containsPath(file.getAbsolutePath())) {
                    // Root rows hide the check icon, the description and the size text. Other rows
                    // turn them back on, which a recycled row needs.
                    holder.checkIcon.setVisibility(View.GONE);
                    holder.description.setVisibility(View.GONE);
                    holder.sizeText.setVisibility(View.GONE);
                    boolean isInternal = com.my.file.free.util.FileUtils.isInternalStorage(context, file.getAbsolutePath());
                    String name = isInternal ? context.getString(R.string.main_internal_storage) : file.getName().toUpperCase();
                    holder.name.setText(name);
                } else {
                    holder.checkIcon.setVisibility(sSelectionMode ? View.VISIBLE : View.GONE);
                    holder.description.setVisibility(View.VISIBLE);
                    holder.sizeText.setVisibility(View.VISIBLE);
                    holder.name.setText(file.getName());
                }


                if (holder.description != null) {
                    // Folders show how many entries do not start with a dot. A count above 1 uses
                    // the plural string, while 0 or 1 uses the single string. For example, 5
                    // entries with 2 hidden give main_directory_count with 3. An unreadable
                    // folder, where listFiles returns null, leaves the size text empty.
                    String desc = "";
                    String linfo = "";
                    if (file.isDirectory()) {
                        File[] names = file.listFiles();
                        int count = 0;
                        if (names != null) {
                            for (File tempFile : names) {
                                if (!tempFile.getName().startsWith(".")) {
                                    count++;
                                }
                            }
                        }
                        if (names != null) {
                            if (count > 1) {//不显示.开头文件夹
                                linfo +=context.getString(R.string.main_directory_count, count);
                            } else {
                                linfo +=context.getString(R.string.main_directory_count_single, count);
                            }
                        } else {
                            linfo += desc;
                        }
                    } else {
                        // Plain files show their total size in compact form.
                        long size = com.my.file.free.util.FileUtils.getTotalSizeSafe(file);
                        linfo += com.my.file.free.util.FileSizeFormatter2.formatSizeCompact(size);
                    }
                    // Every row, folder or file, gets the last-modified time in the slash
                    // date-time format as its description.
                    desc += com.my.file.free.util.DateUtils.format(file.lastModified(), com.my.file.free.util.DateUtils.slashDateTimeFormat);
                    holder.sizeText.setText(linfo);
                    holder.description.setText(desc);
                }
                if (file.isDirectory()) {
                    if (containsPath(file.getAbsolutePath())) {
                        boolean isInternal = com.my.file.free.util.FileUtils.isInternalStorage(context, file.getAbsolutePath());
                        holder.icon.setImageResource(isInternal ? R.drawable.img_phone_storage : R.drawable.img_sdcard_storage);

                    } else {
                        holder.icon.setImageResource(R.drawable.file_type_folder);
                    }
                } else {
                    loadThumbnail(file.getAbsolutePath(), holder.icon);
                }
                if (presenterRef != null && presenterRef.get() != null) {
                    if (presenterRef.get().isSelected(file)) {
                        holder.checkIcon.setSelected(true);
                    } else {
                        holder.checkIcon.setSelected(false);
                    }
                    holder.checkIcon.setTag(position);
                    // Same long-press rule as GridAdapter: a long press on a non-root row while
                    // browsing enters selection mode and toggles that row, and in any other mode
                    // it leaves the mode.
                    convertView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (!containsPath(file.getAbsolutePath()) && presenterRef != null
                                    && presenterRef.get() != null) {
                                int mode = presenterRef.get().getMode();
                                if (mode == StoragePresenterImpl.MODE_BROWSE) {
                                    presenterRef.get().enterSelectMode();
                                    sSelectionMode = true;
                                    if (mode == StoragePresenterImpl.MODE_SELECT || mode == StoragePresenterImpl.MODE_BROWSE) {
                                        final boolean currentChecked = holder.checkIcon.isSelected();
                                        holder.checkIcon.setSelected(!currentChecked);
                                        File sampleFile = getFile(position);
                                        presenterRef.get().toggleSelection(sampleFile);
                                    }
                                    notifyDataSetChanged();
                                } else {
                                    sSelectionMode = false;
                                    presenterRef.get().exitMode();
                                    notifyDataSetChanged();
                                }
                            }
                            return true;
                        }
                    });
                    // Same rules as the grid: out-of-range taps are ignored, a toggle happens only
                    // outside paste mode, and any other tap hands the file and the folder's images
                    // to the presenter.
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (getCount() > position) {
                                if (holder.checkIcon.getVisibility() == View.VISIBLE) {
                                    if (presenterRef != null && presenterRef.get() != null) {
                                        int mode = presenterRef.get().getMode();
                                        if (mode == StoragePresenterImpl.MODE_SELECT || mode == StoragePresenterImpl.MODE_BROWSE) {
                                            final boolean currentChecked = holder.checkIcon.isSelected();
                                            holder.checkIcon.setSelected(!currentChecked);
                                            File sampleFile = getFile(position);
                                            presenterRef.get().toggleSelection(sampleFile);
                                        }
                                    }
                                } else {
                                    if (presenterRef.get() != null) {
                                        File sampleFile = getFile(position);
                                        presenterRef.get().onItemClick(getImageFiles(position), holder, sampleFile);
                                    }
                                }
                            }
                        }
                    });
                }
            }
            return convertView;
        }
    }

    /**
     * Feeds the breadcrumb bar. Its items are the String segments that onCrumbClick and onKey read
     * back through getItem.
     */
    private class PathAdapter extends BaseAdapter {

        private List<String> segments;

        PathAdapter(List<String> segments) {
            this.segments = segments;
        }

        public String getSegment(int position) {
            return segments.get(position);
        }

        @Override
        public int getCount() {
            return segments.size();
        }

        @Override
        public Object getItem(int position) {
            return getSegment(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            PathHolder holder;

            if (convertView == null) {
                holder = new PathHolder();
                convertView = View.inflate(parent.getContext(), R.layout.item_main_storage_list_dir,
                        null);
                holder.label = (TextView) convertView.findViewById(R.id.path);
                holder.arrow = (ImageView) convertView.findViewById(R.id.arrow_left);
                // The holder is stored under a key equal to the layout id, so it can be read back
                // from a recycled view with the same key.
                convertView.setTag(R.layout.item_main_storage_list_dir, holder);
            } else {
                holder = (PathHolder) convertView.getTag(R.layout.item_main_storage_list_dir);
            }

            // With three segments, the first has no leading arrow and the third, the current
            // folder, is drawn in the darker color 0xFF333333. Earlier segments use 0xFFBBBBBB.
            holder.arrow.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            holder.label
                    .setTextColor(position == getCount() - 1 ? 0xFF333333 : 0xFFBBBBBB);
            holder.label.setText(getSegment(position));

            return convertView;
        }

        private class PathHolder {
            TextView label;
            ImageView arrow;
        }
    }
}
