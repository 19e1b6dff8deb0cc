/*
 * Base fragment that subclasses extend for shared lifecycle plumbing. It creates two click
 * throttles in onCreate, keeps the host when it is a BaseFragmentActivity, and stamps lastTime
 * when its view is created or on request. handleBackPress raises backPressing only around the
 * host's back handling. onShown, onHidden, onDataLoad and canGoBack are overridable hooks with
 * empty or permissive defaults.
 */
package com.my.file.free;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.file.free.function.image.app.BaseFragmentActivity;
import com.my.file.free.util.ClickThrottle;

public class BaseFragment extends Fragment {

    public boolean isBackPressing() {
        return backPressing;
    }

    /**
     * True only while handleBackPress is inside the host's onBackPressed call, letting code run by
     * that call tell it apart from a user back press.
     */
    private boolean backPressing;
    protected ClickThrottle mainTimer;
    protected ClickThrottle debounceTimer;

    private BaseFragmentActivity baseActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stays null when hosted by any other activity type.
        if (context instanceof BaseFragmentActivity) {
            this.baseActivity = (BaseFragmentActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mainTimer = new ClickThrottle();
        // mainTimer uses the default constructor, while debounceTimer is given 300.
        this.debounceTimer = new ClickThrottle(300L);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Placeholder view showing the subclass name, such as "BaseFragment"; subclasses override
        // to supply real layouts.
        TextView tv = new TextView(getContext());
        tv.setText(getClass().getSimpleName());
        return tv;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.lastTime = System.currentTimeMillis();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mainTimer != null) {

            mainTimer = null;
        }
    }

    private long lastTime;

    public void onShown() {

    }

    public boolean canGoBack() {
        return true;
    }

    public void onHidden() {


    }

    public void onDataLoad() {
    }

    protected void handleBackPress() {
        this.backPressing = true;
        this.getActivity().onBackPressed();
        // Reset only after onBackPressed returns, so the flag is not cleared while that call is
        // still running.
        this.backPressing = (false);
    }

    public void updateLastTime() {
        lastTime = System.currentTimeMillis();
    }

    public long getLastTime() {
        return lastTime;
    }
}
