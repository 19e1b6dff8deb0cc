/*
 * Fills the storage screen. On loadData it pushes volume availability and byte figures from the
 * source to the view. Once the global file manager has loaded, it also pushes per-type counts and
 * requests the recent group asynchronously. As a registered GlobalData listener it repeats the
 * counts and request after the first scan and on each data change. The recent-groups callback
 * hands the groups to the view and then requests image groups. The constructor registers the
 * listener, so unregister is needed to stop callbacks.
 */
package unnamed;

import com.my.file.free.globaldata.GlobalData;
import com.my.file.free.globaldata.GlobalFileManager;
import com.my.file.free.globaldata.bean.BaseDataBean;
import com.my.file.free.globaldata.bean.BaseGroupBean;

import java.util.List;

/**
 * StoragePresenter 是存储页面的业务逻辑控制器，实现了 Presenter 接口，
 * 负责连接数据源（StorageSource）和视图接口（StorageView），并与全局文件管理器交互，
 * 实现数据的加载与展示逻辑。
 */
public class StoragePresenter extends GlobalData implements StorageContract.Presenter {

    private StorageContract.StorageView view; // 视图接口引用
    private StorageContract.StorageSource dataSource; // 数据源接口引用

    /**
     * 构造函数，初始化视图与数据源，并将自身注册为全局数据监听器。
     * @param view 视图接口实现
     * @param dataSource 数据源接口实现
     */
    StoragePresenter(StorageContract.StorageView view, StorageContract.StorageSource dataSource) {
        this.view = view;
        this.dataSource = dataSource;
        // Must be balanced by unregister, which removes this same instance.
        GlobalFileManager.getInstance().addListener(this);
    }

    /**
     * 加载所有数据（包括存储状态与统计项）
     */
    @Override
    public void loadData() {
        boolean hasExternalStorage = dataSource.hasExternalStorage();
        view.setHasExternalStorage(hasExternalStorage);
        view.setExternalBytes(dataSource.getExternalUsedBytes(), dataSource.getExternalTotalBytes());
        view.setExternalFreeRatio(dataSource.getExternalFreeRatio());
        // Internal figures are sent only when more than one volume exists, while external figures
        // are always sent.
        if (hasExternalStorage) {
            view.setInternalBytes(dataSource.getInternalUsedBytes(), dataSource.getInternalTotalBytes());
            view.setInternalFreeRatio(dataSource.getInternalFreeRatio());
        }
        // Before loading finishes, counts are skipped here, and onFirstScanDone supplies them
        // later.
        if (GlobalFileManager.getInstance().isLoaded()) {
            loadSettings();
            requestUpdate();
        }
    }

    /**
     * 解绑全局数据监听器
     */
    @Override
    public void unregister() {
        GlobalFileManager.getInstance().removeListener(this);
    }

    /**
     * 全局数据回调，刷新统计项并请求分组数据
     */
    @Override
    public void onFirstScanDone() {
        loadSettings();
        requestUpdate();
    }

    /**
     * 全局数据回调，刷新统计项并请求分组数据
     */
    @Override
    public void onDataChanged() {
        // Runs after every finished file operation, so the counts follow the changes.
        loadSettings();
        requestUpdate();
    }

    /**
     * 设置分组数据（仅处理 -5000 即“最近”分组），之后请求类型 1 的分组数据
     * @param groupingMode 分组模式
     * @param groups 分组数据列表
     */
    @Override
    public void onGroupsLoaded(int groupingMode, List<? extends BaseGroupBean> groups) {
        // Groups for any other mode, or a null list, are ignored. The raw List cast drops the
        // wildcard to fit the view's setter.
        if (groupingMode == BaseDataBean.FLAG_RECENTs && groups != null) {
            view.setRecentGroups((List) groups);
            GlobalFileManager.getInstance().loadGroupAsync(BaseDataBean.FLAG_IMAGE);
        }
    }

    // 需要统计的类型
    private int[] settingKeys = new int[]{BaseDataBean.FLAG_IMAGE, BaseDataBean.FLAG_VIDEO,
            BaseDataBean.FLAG_APPLICATION, BaseDataBean.FLAG_AUDIO, BaseDataBean.FLAG_DOCUMENT,
            BaseDataBean.FLAG_ZIPMODEL, BaseDataBean.FLAG_DOWNLOAD};

    /**
     * 加载并设置统计项信息到视图，其中 16384 类型需叠加类型 4 的数量
     */
    private void loadSettings() {
        for (int key : settingKeys) {
            // The application count adds the APK count. For example, 3 APKs plus 10 applications
            // shows 13.
            if (key == BaseDataBean.FLAG_APPLICATION) {
                int dupNum = dataSource.getSetting(BaseDataBean.FLAG_APK);
                int simNum = dataSource.getSetting(key);
                view.setValue(key, dupNum + simNum);
            } else {
                view.setValue(key, dataSource.getSetting(key));
            }
        }
    }

    /**
     * 请求刷新全局分组数据
     */
    private void requestUpdate() {
        // Asynchronous; the result comes back through onGroupsLoaded.
        GlobalFileManager.getInstance().loadGroupAsync(BaseDataBean.FLAG_RECENTs);// 发出数据加载请求
    }
}
