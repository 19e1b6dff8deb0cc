/*
 * Defers a fragment's first-load work until it is both visible and its activity is created.
 * setUserVisibleHint records visibility and calls lazyLoad or onInvisible, and onResume repeats a
 * true hint. lazyLoad runs onFirstVisible once, then clears needLoad. initData runs on every
 * onActivityCreated, and the inflated root view is cached and returned again on later onCreateView
 * calls.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class LazyFragment extends Fragment {
    protected boolean visible;

    private boolean needLoad = true;

    private boolean activityCreated;

    protected View rootView;
    protected Context context;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.activityCreated = true;

        // lazyLoad is not called here, so a visible hint that arrived earlier only takes effect
        // when onResume sends it again.
        initData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // onInvisible runs on every false hint, even before the view or activity exists.
        if (getUserVisibleHint()) {
            this.visible = true;
            lazyLoad();
        } else {
            this.visible = false;
            onInvisible();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            setUserVisibleHint(true);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) rootView = inflateView(inflater, container, savedInstanceState);
        return rootView;
    }

    /**
     * @return 返回 fragment 容器
     */
    protected abstract View inflateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    protected void lazyLoad() {
        if (activityCreated && visible && needLoad) {
            onFirstVisible();
            needLoad = false;
        }
    }

    /**
     * Fragment失去焦点时调用
     */
    protected abstract void onInvisible();

    /**
     * Fragment首次获得焦点时调用
     */
    protected abstract void onFirstVisible();

    /**
     * Activity 创建完成后调用
     */
    protected abstract void initData();
}
