package com.my.file.free.function.privacy;

import android.content.Intent;
import android.os.Bundle;

import com.my.file.free.BaseActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * A screen that is built only once the privacy agreement is accepted: before that it hands over
 * to PrivacyActivity (which opens this screen again after "Start") and closes. While it lives the
 * screen is registered on the default EventBus, so the subclass's @Subscribe methods get events.
 */
public abstract class PrivacyGuardActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        if (PrivacyAgreement.isPrivacyAgreed()) {
            initView();
            loadContent();
        } else {
            startActivity(new Intent(this, PrivacyActivity.class));
            finish();
        }
    }

    /**
     * Sets the content view and binds it.
     */
    protected abstract void initView();

    /**
     * Runs right after initView.
     */
    protected abstract void loadContent();

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
