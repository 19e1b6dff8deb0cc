/*
 * Links a FileAnalyzeView to a FileAnalyzeDataSource and the GlobalFileManager singleton. start
 * shows loading or content depending on whether the manager has loaded, registers a listener, and
 * pushes a usage fraction to the view. The listener reloads the recent-files group after the first
 * scan and asks the view to refresh when data changes. stop unregisters that same listener, so
 * each start should be matched by a stop.
 */
package com.my.file.free.function.fileanalyze;

import com.my.file.free.globaldata.GlobalData;
import com.my.file.free.globaldata.GlobalFileManager;
import com.my.file.free.globaldata.bean.BaseDataBean;
import com.my.file.free.globaldata.bean.BaseGroupBean;

import java.util.List;

/**
 * 这个就是Presenter,
 * 连接view和model，为view提供数据，调用model的方法，控制view显示内容
 */

public class FileAnalyzePresenter {

    private FileAnalyzeContract.FileAnalyzeView view;

    private FileAnalyzeContract.FileAnalyzeDataSource dataSource;

    private GlobalData globalDataListener;

    public FileAnalyzePresenter(FileAnalyzeContract.FileAnalyzeView view, FileAnalyzeContract.FileAnalyzeDataSource dataSource) {
        this.view = view;
        this.dataSource = dataSource;
        // One listener instance is kept so that stop can remove exactly what start added.
        globalDataListener = new GlobalData() {

            @Override
            public void onFirstScanDone() {
                refreshGlobalData();
            }

            @Override
            public void onGroupsLoaded(int type, List<? extends BaseGroupBean> list) {

            }

            @Override
            public void onDataChanged() {
                super.onDataChanged();
                FileAnalyzePresenter.this.view.refreshView();
            }


        };
    }

    public void start() {
        if (GlobalFileManager.getInstance().isLoaded()) {
            refreshGlobalData();
            view.showContent();
        } else {
            view.showLoading();
        }
        GlobalFileManager.getInstance().addListener(globalDataListener);
        // With more than one storage volume the external fraction is shown, otherwise the internal
        // one.
        if (dataSource.hasSecondaryStorage()) {
            view.showUsagePercent(dataSource.getExternalUsagePercent());
        } else {
            view.showUsagePercent(dataSource.getUsagePercent());
        }
    }

    private void refreshGlobalData() {
        GlobalFileManager.getInstance().loadGroupAsync(BaseDataBean.FLAG_RECENTs);
    }

    public void resume() {

    }

    public void pause() {

    }

    public void stop() {
        GlobalFileManager.getInstance().removeListener(globalDataListener);
    }

}
