/*
 * Presents a card about the package named by the "packageName" extra: its requested permissions
 * are summarised with one permission name highlighted plus a count, and its icon is loaded from
 * the package manager. The card and ad view are sized as fractions of the screen. The manager
 * button locks the package through LockManager when it has a launcher activity, otherwise opens
 * the inner locker; both it and the close button finish the activity. All content is built in
 * onCreate from the intent present then.
 */
package com.my.file.free.function.tip.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.file.free.BaseActivity;
import com.my.file.free.R;
import com.my.file.free.TheApplication;
import com.my.file.free.ad.view.AbsAdView;
import com.my.file.free.ad.view.AdConfig;
import com.my.file.free.ad.view.adview.OuterNativeAdView;
import com.my.file.free.function.applock.manager.AppLockManager2;
import com.my.file.free.function.applock.manager.LockerController;
import com.my.file.free.function.applock.model.bean.LockerItem;
import com.my.file.free.function.noad.NoAdDialogManager;
import com.my.file.free.util.ScreenUtils;
import com.my.file.free.util.ToastUtils;

import java.util.List;

import unnamed.LockManager;
import unnamed.PermissionManager;

public class AppInstallActivity extends BaseActivity {

    /**
     * Permissions the package requests; when null or empty the src text keeps its layout default.
     */
    private String[] pame;
    private PermissionManager manager;
    private ImageView icon;
    private TextView src;
    private String packageName;
    private OuterNativeAdView adView;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes getIntent() return the newest intent instead of the one that created the activity.
        setIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.activity_app_install);
        manager = new PermissionManager();
        CardView card = findViewById(R.id.card_view);
        icon = findViewById(R.id.loss_icon);
        src = findViewById(R.id.src);
        packageName = getIntent().getStringExtra("packageName");
        pame = manager.getRequestedPermissions(packageName);
        if (pame != null && pame.length > 0) {
            // Prefers the list from getSortedKnownPermissions: its first entry is named and the
            // count is the list size. Example: three entries with the first named Camera give the
            // argument "Camera 3".
            List<String> list = manager.getSortedKnownPermissions(pame);
            if (list != null && list.size() > 0) {
                String f = getString(manager.getPermissionNameRes(list.get(0)));
                String string = getString(R.string.app_install_src, f + " " + list.size());
                // indexOf finds the first place the permission name appears in the formatted text,
                // and the span covers exactly its length.
                int s = string.indexOf(f);
                int e = s + f.length();
                SpannableStringBuilder builder = new SpannableStringBuilder(string);
                builder.setSpan(new ForegroundColorSpan(0xffff3737), s, e, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                src.setText(builder);
            } else {
                // Fallback when that list is null or empty: names the first raw requested
                // permission and counts all requested ones.
                String f = getString(manager.getPermissionNameRes(pame[0]));
                String string = getString(R.string.app_install_src, f + " " + pame.length);
                int s = string.indexOf(f);
                int e = s + f.length();
                SpannableStringBuilder builder = new SpannableStringBuilder(string);
                builder.setSpan(new ForegroundColorSpan(0xffff3737), s, e, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                src.setText(builder);
            }
        }
        // Stays null if the package is not found, so the default icon is shown.
        PackageInfo info = null;
        try {
            info = getApplicationContext().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (info == null) {
            icon.setImageResource(R.drawable.default_icon);
        } else {
            icon.setImageDrawable(info.applicationInfo.loadIcon(getPackageManager()));
        }
        final ViewGroup.LayoutParams lp = card.getLayoutParams();
        // Example on a 1080x1920 screen: 0.86*1080 truncates to 928 wide and 0.35*1920 to 672
        // high.
        lp.width = (int) (0.86f * ScreenUtils.getScreenWidth());
        lp.height = (int) (0.35f * ScreenUtils.getScreenHeight());
        card.setLayoutParams(lp);

        adView = findViewById(R.id.ad_view);
        if(TheApplication.adsRemoved && adView != null)
        {
            adView.setVisibility(View.GONE);
        }
        AdConfig config = adView.getAdSupporter();
        // The ad type and action listener are set only when the view supplies a config.
        if (config != null) {
            config.setAdType(124);
            adView.setAdActionListener(new AbsAdView.AdActionListener() {
                @Override
                public void onAdTypeSelected(int adType) {
                    // Once an ad type is picked the ad view is resized; on 1080x1920 that is 928
                    // by 412 (0.215*1920 = 412.8, truncated).
                    ViewGroup.LayoutParams lp = adView.getLayoutParams();
                    lp.width = (int) (0.86f * ScreenUtils.getScreenWidth());
                    lp.height = (int) (0.215f * ScreenUtils.getScreenHeight());
                    adView.setLayoutParams(lp);
                }

                @Override
                public void onAdClicked() {
                    // An ad click may be followed by the no-ad dialog, as NoAdDialogManager
                    // decides.
                    new NoAdDialogManager().showDialogIfNeeded(activity);
                }
            });
        }
        findViewById(R.id.manager).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set when a launcher activity of the package is found.
                boolean s = false;
                LockerItem item = new LockerItem();
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setPackage(packageName);
                List<ResolveInfo> list = ScreenUtils.getLauncherActivities(TheApplication.getInstance());
                // lock the newly installed app if it has a launcher entry
                for (ResolveInfo info : list) {
                    // Only the first matching launcher entry is used, since break stops the scan.
                    // AppLockManager2.update runs after the lock is stored, and the toast names
                    // the item's label.
                    if (info.activityInfo.packageName.equals(packageName)) {
                        item.fromResolveInfo(info);
                        item.setResolveInfo(info);
                        s = true;
                        LockManager.getInstance().lockItems(new LockerItem[]{item});
                        AppLockManager2.getInstance().update();
                        ToastUtils.show(TheApplication.getInstance().getString(R.string.app_lock_app_lock_tip, item.getLabel()));
                        break;
                    }
                }
                if (!s) {
                    // No launcher entry matched, so the inner locker is shown instead of locking
                    // anything.
                    LockerController.getInstance().showInnerLocker();
                }
                finish();
            }
        });
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
