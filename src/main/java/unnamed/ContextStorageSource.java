/*
 * Supplies the storage screen's figures. Per-type counts come from the global file manager, and
 * the volume check uses the storage volume path list. Used and total bytes come from
 * MediaPathUtil, and each free ratio is derived from the matching pair of byte methods.
 */
package unnamed;

import android.content.Context;

import com.my.file.free.globaldata.GlobalFileManager;
import com.my.file.free.util.FileUtils;
import com.my.file.free.util.MediaPathUtil;

/**
 * ContextStorageSource 类实现了 StorageSource 接口，通过 Android 上下文和文件管理工具类获取存储相关数据。
 */
public class ContextStorageSource implements StorageContract.StorageSource {
    private Context context;

    /**
     * 构造函数，传入 Android Context 实例。
     * @param context Android 上下文对象
     */
    ContextStorageSource(Context context) {
        this.context = context;
    }

    /**
     * 获取指定类型的统计数量，委托给全局文件管理器。
     * @param type 类型常量
     * @return 数量
     */
    @Override
    public int getSetting(int type) {
        return GlobalFileManager.getInstance().getCountByType(type);
    }

    /**
     * 判断存储卷是否多于一个
     * @return true 表示存在
     */
    @Override
    public boolean hasExternalStorage() {
        String[] volumes = FileUtils.getStorageVolumePaths(context);
        if (volumes != null) {
            // Only a second volume counts, so a single path or a null array gives false.
            return volumes.length > 1;
        }
        return false;
    }

    /**
     * 获取外部存储已使用的字节数
     */
    @Override
    public long getExternalUsedBytes() {
        return MediaPathUtil.getDefaultStorageSize().used;
    }

    /**
     * 获取外部存储总容量（字节）
     */
    @Override
    public long getExternalTotalBytes() {
        return MediaPathUtil.getDefaultStorageSize().total;
    }

    /**
     * 获取外部存储的空闲比例
     */
    @Override
    public float getExternalFreeRatio() {
        // This reads the storage size twice. For example, 30 used of 120 total gives 1 - 0.25 =
        // 0.75. The 1f factor forces float division so the quotient isn't truncated to 0, and a
        // zero total yields a non-finite float instead of an exception.
        return 1 - getExternalUsedBytes() * 1f / getExternalTotalBytes();
    }

    /**
     * 获取内部存储已使用的字节数
     */
    @Override
    public long getInternalUsedBytes() {
        return MediaPathUtil.getStorageSize(context).used;
    }

    /**
     * 获取内部存储总容量（字节）
     */
    @Override
    public long getInternalTotalBytes() {
        return MediaPathUtil.getStorageSize(context).total;
    }

    /**
     * 获取内部存储的空闲比例
     */
    @Override
    public float getInternalFreeRatio() {
        // The same derivation as the external ratio, using the context-based internal size.
        return 1 - getInternalUsedBytes() * 1f / getInternalTotalBytes();
    }
}
