package unnamed;

import com.my.file.free.globaldata.bean.RecentGroupBean;

import java.util.List;

/**
 * 存储页面的契约接口，定义 View、Presenter 和 DataSource 之间的约定
 */
public interface StorageContract {

    /**
     * 数据源接口，提供存储相关的原始数据与状态信息
     */
    interface StorageSource {
        /**
         * The key is a type code; the presenter asks for codes 1, 2, 3, 4, 5, 6, 8 and 16384.
         */
        int getSetting(int key); // 获取指定类型的数量
        /**
         * True means more than one volume was found; the presenter fills the internal figures only
         * then.
         */
        boolean hasExternalStorage(); // 判断是否检测到多个存储卷
        long getExternalUsedBytes(); // 获取外置存储已使用字节数
        long getExternalTotalBytes(); // 获取外置存储总容量
        /**
         * Computed as 1 minus used/total; for example, used 30 and total 120 give 0.75.
         */
        float getExternalFreeRatio(); // 获取外置存储空闲比例
        long getInternalUsedBytes(); // 获取内置存储已使用字节数
        long getInternalTotalBytes(); // 获取内置存储总容量
        float getInternalFreeRatio(); // 获取内置存储空闲比例
    }

    /**
     * View 接口，用于更新 UI 中与存储状态相关的显示内容
     */
    interface StorageView {
        void setInternalFreeRatio(float ratio); // 设置内置存储空闲比例
        void setInternalBytes(long used, long total); // 刷新内置存储使用量
        void setExternalFreeRatio(float ratio); // 设置外置存储空闲比例
        void setExternalBytes(long used, long total); // 刷新外置存储使用量
        /**
         * Called only with the -5000 group.
         */
        void setRecentGroups(List<RecentGroupBean> groups); // 设置“最近”内容分组
        void setHasExternalStorage(boolean has); // 设置是否存在多个存储卷
        void setValue(int type, int count); // 设置某类型的计数值
    }

    /**
     * Presenter 接口，定义业务逻辑入口，如加载数据和注销监听
     */
    interface Presenter {
        void loadData(); // 加载存储数据与最近内容
        void unregister(); // 注销全局监听器
    }
}
