/*
 * Runs the first-run privacy consent screen. Its views fade and slide in, the policy and
 * user-experience texts open UserProtocolActivity, and the start button records consent through a
 * PrivacyCallbacks presenter. On start, it stores the join choice and the agreement, posts an
 * update event and detaches the presenter. It then starts ad loading if the application is not yet
 * marked started, and opens either a guide screen picked from the drawer config or MainActivity
 * before finishing. The application is flagged as showing the privacy screen while this activity
 * is created.
 */
package com.my.file.free.function.privacy;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.file.free.BaseActivity;
import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.function.applock.activity.AppLockPreActivity;
import com.my.file.free.function.trash.CleanTrashActivity;
import com.my.file.free.home.MainActivity;
import com.my.file.free.home.guideanalyze.GuideAnalyzeActivity;
import com.my.file.free.util.ColorUtils;

import unnamed.AdLoader;
import unnamed.AdManager;
import unnamed.BezierInterpolator;
import unnamed.ABConfigManager;
import unnamed.DrawerConfig;
import unnamed.PreferenceCache;

public class PrivacyActivity extends BaseActivity implements View.OnClickListener, PrivacyCallbacks.PrivacyView {
    /**
     * Built at the end of onCreate and used by the click, back and destroy handlers; after detach
     * it still serves the agreement calls and postUpdateEvent, which need neither the view nor the
     * URL provider.
     */
    private PrivacyCallbacks.PrivacyPresenter presenter;

    private TextView policyText;
    private TextView startButton;
    private View iconView;
    private View iconNameView;
    private View iconDetailView;
    private TextView declarationText;
    private View joinUepContainer;
    private ImageView policyCheckBox;
    private CheckBox joinUepCheckBox;
    private TextView joinUepText;

    /**
     * Guards the start button against repeat taps: the first tap clears it, so a second tap
     * returns before the agreement is written again or another screen is launched.
     */
    boolean startAllowed = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);

        TheApplication.getInstance().setPrivacyShowing(true);

        policyText = (TextView) findViewById(R.id.private_policy_tv);
        startButton = (TextView) findViewById(R.id.start_btn);
        iconView = findViewById(R.id.icon);
        iconNameView = findViewById(R.id.icon_name);
        iconDetailView = findViewById(R.id.icon_detail);
        declarationText = (TextView) findViewById(R.id.declaration);
        joinUepContainer = findViewById(R.id.join_uep_container);
        policyCheckBox = (ImageView) findViewById(R.id.private_policy_cb);
        // policyCheckBox is an ImageView used as a tappable link; tapping it opens the privacy
        // policy, the same page the policy text opens.
        policyCheckBox.setOnClickListener(this);

        joinUepCheckBox = (CheckBox) findViewById(R.id.join_uep_cb);

        // The user-experience box starts checked, so joining is the default unless the user
        // unticks it; its state is read only when start is tapped.
        if (joinUepCheckBox != null) {
            joinUepCheckBox.setChecked(true);
        }

        joinUepText = (TextView) findViewById(R.id.join_uep_tv);
        if (joinUepText != null) {
            joinUepText.setOnClickListener(this);
        }

        policyText.setOnClickListener(this);
        startButton.setOnClickListener(this);
        // Start is enabled from the outset and the policy text is marked selected.
        setStartEnabled(true);

        // On Lollipop and later, the views are revealed by animateViewsIn 400 ms after creation;
        // older versions show them at once without animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            TheApplication.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animateViewsIn(true);
                }
            }, 400L);

        } else {
            policyText.setVisibility(View.VISIBLE);
            startButton.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.VISIBLE);
            iconNameView.setVisibility(View.VISIBLE);
            iconDetailView.setVisibility(View.VISIBLE);
            declarationText.setVisibility(View.VISIBLE);
            joinUepContainer.setVisibility(View.VISIBLE);
            policyCheckBox.setVisibility(View.VISIBLE);
            joinUepCheckBox.setVisibility(View.VISIBLE);
            joinUepText.setVisibility(View.VISIBLE);
        }

        setupTexts();

        // This activity is the view, so showPolicy forwards the provider's URL to showPolicyUrl
        // below.
        presenter = new PrivacyPresenterImpl(this, new PolicyUrlProvider());
        presenter.showPolicy();
    }


    @Override
    public void onClick(View view) {
        // clickFilter comes from the base class; when it is set, clicks it blocks for this view id
        // are dropped before any handling.
        if (clickFilter != null) {
            if (clickFilter.isBlocked(view.getId())) {
                return;
            }
        }
        // The two ifs are separate, but the views differ, so a tap on the policy text launches a
        // single page.
        if (view.equals(policyText)) {
            UserProtocolActivity.startPrivacyPolicy(this, true);
        }

        if (view.equals(policyCheckBox)) {
            UserProtocolActivity.startPrivacyPolicy(this, true);
        } else if (view.equals(joinUepText)) {
            UserProtocolActivity.startUserExperienceProtocol(this, true);
        } else if (view.equals(startButton)) {
            if (!startAllowed) return;

            // Order matters: the join choice and the agreement are stored first, then the update
            // event is posted and the presenter detached, all before the ad work and navigation.
            startAllowed = false;
            presenter.setJoinUserExperience(joinUepCheckBox.isChecked());
            presenter.acceptPrivacy();
            presenter.postUpdateEvent();
            presenter.detach();

            // Ad work runs only while the application is not yet marked started. Premium users and
            // users with ads removed skip loadAd, but preloadAds still runs for them.
            if (!TheApplication.getInstance().isStarted()) {
                TheApplication.getInstance().markStarted();
                if (!TheApplication.getInstance().isPremiumUser() && !TheApplication.getInstance().isAdRemoved()) {
                    AdManager.getInstance().loadAd((AdLoader.AdListener) null);
                }
                AdManager.getInstance().preloadAds();
            }
            openNextScreen();
        }
    }

    /**
     * Picks the next screen. If the "first_guide_show16" preference is false and the drawer config
     * enables any guide, one guide opens in fixed priority (trash clean, then app lock, then
     * analysis) with "form_guide" set to true; otherwise MainActivity opens. Both paths apply the
     * same transition and finish this activity. For example, with a null config, MainActivity
     * opens.
     */
    private void openNextScreen() {
        boolean firstGuideShown = PreferenceCache.getInstance(getApplicationContext()).getBoolean("first_guide_show16", false);
        DrawerConfig abCofig = ABConfigManager.getInstance().getDrawerConfig();
        if (!firstGuideShown && abCofig != null && (abCofig.isGuideSwitch() || abCofig.isLockGuideSwitch() || abCofig.isAnalysisGuideSwitch())) {
            if (abCofig.isGuideSwitch()) {
                Intent intent = new Intent(PrivacyActivity.this, CleanTrashActivity.class);
                intent.putExtra("form_guide", true);
                startActivity(intent);
            } else if (abCofig.isLockGuideSwitch()) {
                Intent intent = new Intent(PrivacyActivity.this, AppLockPreActivity.class);
                intent.putExtra("form_guide", true);
                startActivity(intent);
            } else if (abCofig.isAnalysisGuideSwitch()) {
                Intent singleIntent = new Intent(PrivacyActivity.this, GuideAnalyzeActivity.class);
                singleIntent.putExtra("form_guide", true);
                startActivity(singleIntent);
            }
            overridePendingTransition(R.anim.aty_enter, R.anim.aty_exit);
            finish();
        } else {
            startActivity(new Intent(PrivacyActivity.this, MainActivity.class));
            overridePendingTransition(R.anim.aty_enter, R.anim.aty_exit);
            finish();
        }
    }

    /**
     * Must run after the views are looked up, since it writes to all four text views; the policy
     * and join texts pass through ColorUtils.format before display.
     */
    public void setupTexts() {
        declarationText.setText(R.string.about_copyright);
        startButton.setText(R.string.private_start);
        policyText.setText(ColorUtils.format(getString(R.string.privacy_start_by_agree_policy)));
        joinUepText.setText(ColorUtils.format(getString(R.string.private_join_uep)));
    }

    @Override
    protected void onPause() {
        super.onPause();

        TheApplication.onActivityPaused();
    }

    @Override
    protected void onDestroy() {
        // Posts an update event on every destroy, so a start tap leads to two posts: one from
        // onClick and one here.
        presenter.postUpdateEvent();
        super.onDestroy();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    @Override
    public void onBackPressed() {
        // Back leaves the screen only once the agreement is stored; before that it is swallowed.
        // Either way, an update event is posted and the presenter is detached.
        if (presenter.isPrivacyAccepted()) {
            super.onBackPressed();
        }
        presenter.postUpdateEvent();
        presenter.detach();
    }


    private void setStartEnabled(boolean enabled) {
        policyText.setSelected(enabled);
        startButton.setEnabled(enabled);
    }

    @Override
    public void showPolicyUrl(String p_url) {

    }


    /**
     * Builds one entrance animation: the view slides up from one parent height below its place
     * while fading from transparent to opaque, both over 1500 ms, and fillAfter holds the end
     * state. Each view needs its own set because each gets its own start offset and listener.
     */
    private AnimationSet createAnimationSet() {
        AnimationSet animationSet = new AnimationSet(getApplicationContext(), null);

        Animation translateAnimation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 1f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0f
        );
        translateAnimation.setDuration(1500);

        Animation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(1500);

        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);

        animationSet.setInterpolator(new BezierInterpolator(0, 1, 0, 1));
        animationSet.setFillAfter(true);

        return animationSet;
    }

    /**
     * With p_show true, each view is made visible and given its own entrance animation, delayed by
     * 60 ms per array position. For example, iconView starts at once and declarationText, eighth,
     * starts at 420 ms. With false, running animations are cleared. onCreate calls it with true.
     */
    private void animateViewsIn(boolean p_show) {
        final View[] views = {iconView, iconNameView, iconDetailView, startButton, joinUepContainer, joinUepText, policyText, declarationText};
        for (int i = 0; i < views.length; i++) {
            final View a = views[i];
            if (p_show) {
                a.setVisibility(View.VISIBLE);
                AnimationSet animationSet = createAnimationSet();
                animationSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Re-asserts visibility when the delayed animation actually begins.
                        a.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                animationSet.setStartOffset(60 * i);
                a.startAnimation(animationSet);
            } else {
                a.clearAnimation();
            }
        }
    }

}
