/*
 * Declares the contracts for a file list screen. A host supplies context, loader manager and
 * activity. A view covers navigation, selection, clipboard and refresh operations. A task callback
 * surface covers loading, selection progress and enabling actions. Only signatures are declared
 * here, so behaviour comes from each implementation.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 契约类用于文件列表页面功能的接口定义。
 * 包含三个静态接口：FragmentHost、FileListView 和 FileTask。
 */
public class FileListContract {

    /**
     * Fragment 宿主接口定义。
     * 提供宿主的上下文、LoaderManager 和 Activity。
     */
    public interface FragmentHost {
        Context getContext();
        /**
         * May return null: the fragment-backed host does so once its weak reference is cleared.
         */
        LoaderManager getLoaderManager();
        /**
         * May be null for the same reason as getLoaderManager.
         */
        Activity getActivity();
    }

    /**
     * 文件列表视图接口，定义视图所需的操作。
     */
    public interface FileListView {
        void refresh();
        void restoreState(Bundle savedInstanceState);
        boolean isSelected(File file);
        /**
         * pendingData is passed through untyped, and its meaning is up to the implementation.
         */
        void open(File file, Object pendingData);
        void onItemClick(List<File> imageFiles, Object pendingData, File file);
        void onCrumbClick(String crumb);
        void switchStyle(boolean gridShown);
        void onDataChanged();
        void toggleSelection(File file);
        void notifyDataChanged();
        void destroy();
        /**
         * Returns a boolean so the caller can tell whether a mode was actually exited.
         */
        boolean exitMode();
        void cancelPaste();
        void paste();
        void toggleSelectAll();
        void startCopy();
        void startCut();
        void onRenamed();
        void onDeleted();
        /**
         * Mode and file type are plain ints whose values the implementation defines.
         */
        int getMode();
        int getFileType();
        void enterSelectMode();
        ArrayList<File> getSelectedFiles();
        ArrayList<File> getRoots();
        boolean isSelectionEmpty();
        void onPasted();
        void onFolderCreated();
        int getShownCount();
        int getMinCrumbCount();
        void goUp();
    }

    /**
     * 文件任务接口。
     */
    public interface FileTask {
        void onPrepare();
        void onFilesReady(List<File> files, File parentFolder);
        void exitSelectionMode(int progress);
        /**
         * needMoreSize is the number of bytes missing, a long so it is not limited to int range.
         */
        void showNotEnoughSpace(long needMoreSize);
        /**
         * enableActions and disableActions pair with isActionsDisabled, which reports the current
         * state.
         */
        void enableActions();
        void disableActions();
        void postSelectionState();
        void onModeChanged();
        void showGridStyle();
        void showListStyle();
        void onStop();
        boolean isActionsDisabled();
    }
}
