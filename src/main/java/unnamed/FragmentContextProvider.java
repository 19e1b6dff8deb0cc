package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;

import com.my.file.free.TheApplication;

import java.lang.ref.WeakReference;

/**
 * Fragment 上下文提供者类，提供 Context、LoaderManager 和 Activity。
 * 实现 FileListContract.FragmentHost 接口，用于简化获取组件上下文的操作。
 * 使用弱引用避免内存泄漏。
 */
public class FragmentContextProvider implements FileListContract.FragmentHost {

    /**
     * 构造函数，传入一个 Fragment 实例的弱引用。
     *
     * @param fragment 关联的 Fragment 实例
     */
    public FragmentContextProvider(Fragment fragment) {
        // Weak, so this provider never keeps the fragment alive.
        this.fragmentRef = new WeakReference<>(fragment);
    }

    /**
     * 获取应用上下文。
     *
     * @return 应用级别的 Context 实例
     */
    @Override
    public Context getContext() {
        // Always the application context, so it outlives the fragment but carries no activity
        // theme.
        return TheApplication.getAppContext();
    }

    /**
     * 获取 Fragment 关联的 LoaderManager。
     *
     * @return LoaderManager 实例，若 Fragment 引用为空则返回 null
     */
    @Override
    public LoaderManager getLoaderManager() {
        // Returns null once the fragment has been garbage-collected; callers must check.
        return (fragmentRef != null && fragmentRef.get() != null) ? fragmentRef.get().getLoaderManager() : null;
    }

    /**
     * 获取宿主 Fragment 所在的 Activity 实例。
     *
     * @return 宿主 Activity 实例，若 Fragment 引用为空则返回 null
     */
    @Override
    public Activity getActivity() {
        // The fragment's own getActivity is also null while it is not attached.
        return (fragmentRef != null && fragmentRef.get() != null) ? fragmentRef.get().getActivity() : null;
    }

    /**
     * 持有 Fragment 的弱引用。
     */
    WeakReference<Fragment> fragmentRef;
}
