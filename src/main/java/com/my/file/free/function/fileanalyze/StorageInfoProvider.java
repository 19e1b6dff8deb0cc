/*
 * Supplies the presenter's storage figures using the application context fetched once at
 * construction. hasSecondaryStorage checks the volume paths, and the two usage methods each
 * compute one minus free over total, for internal or external storage.
 */
package com.my.file.free.function.fileanalyze;

import android.content.Context;

import com.my.file.free.TheApplication;
import com.my.file.free.util.FileUtils;
import com.my.file.free.util.MediaPathUtil;

public class StorageInfoProvider implements FileAnalyzeContract.FileAnalyzeDataSource {
    private Context context;

    public StorageInfoProvider() {
        context = TheApplication.getAppContext();
    }

    @Override
    public boolean hasSecondaryStorage() {
        String[] volumePaths = FileUtils.getStorageVolumePaths(context);
        // A null array or a single path gives false; two or more paths give true.
        return volumePaths != null ? volumePaths.length > 1 : false;
    }

    public long getUsedBytes() {
        return MediaPathUtil.getInternalStorageInfo().freeBytes;
    }

    public long getTotalBytes() {
        return MediaPathUtil.getInternalStorageInfo().totalBytes;
    }

    @Override
    public float getUsagePercent() {
        return 1.0f - (getUsedBytes() * 1.0f / getTotalBytes());
    }

    public long getExternalUsedBytes() {
        return MediaPathUtil.getExternalStorageInfo(context).freeBytes;
    }

    public long getExternalTotalBytes() {
        return MediaPathUtil.getExternalStorageInfo(context).totalBytes;
    }

    @Override
    public float getExternalUsagePercent() {
        // Same formula as the internal case: for example, 8 GB free of 32 GB gives 0.75. Each
        // getter queries the external info separately.
        return 1.0f - (getExternalUsedBytes() * 1.0f / getExternalTotalBytes());
    }
}
