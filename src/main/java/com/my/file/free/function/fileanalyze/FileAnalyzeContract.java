package com.my.file.free.function.fileanalyze;

/**
 * The storage analysis screens and their data: FileAnalyzePresenter drives a FileAnalyzeView
 * (FileAnalyzeActivity, GuideAnalyzeActivity) from a FileAnalyzeDataSource (StorageInfoProvider).
 */
public interface FileAnalyzeContract {

    interface FileAnalyzeView {
        void refreshView();

        void showContent();

        void showLoading();

        /**
         * Used share of the storage, from 0 to 1.
         */
        void showUsagePercent(float percent);
    }

    interface FileAnalyzeDataSource {
        boolean hasSecondaryStorage();

        float getUsagePercent();

        float getExternalUsagePercent();
    }
}
